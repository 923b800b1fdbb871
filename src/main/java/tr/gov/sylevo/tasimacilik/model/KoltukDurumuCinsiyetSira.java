package tr.gov.sylevo.tasimacilik.model;

/**
 * Koltukların durumu ve koltuk ile ilgili bilgileri ve bulundugu kompartmandaki erkek/kadın bilgisini tutan sınıf
 */
public class KoltukDurumuCinsiyetSira extends KoltukDurumu {

    public KoltukDurumuCinsiyetSira(String koltukNo, int durum, int vagonSiraNo, Tarife tarife) {
        super(koltukNo, durum, vagonSiraNo, tarife);
    }

    public KoltukDurumuCinsiyetSira() {
    }

    public int getCinsiyetSira() {
        return cinsiyetSira;
    }

    public void setCinsiyetSira(int cinsiyetSira) {
        this.cinsiyetSira = cinsiyetSira;
    }

    /**
     * Defaults to 0. Neither constructor assigns it; only setCinsiyetSira does.
     */
    private int cinsiyetSira;


}
