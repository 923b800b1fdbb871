package tr.gov.sylevo.tasimacilik.model;

/**
 * Koltuklarla ilgili grup tipi bilgisini tutan sınıf
 */
public class KoltukGrupYerlesim extends KoltukYerlesim {
    /**
     * Both group values are final and set only in the constructor, so a placement's group cannot
     * change after creation.
     */
    private final int koltukGrupTipi;
    private final int koltukGrupNo;

    public KoltukGrupYerlesim(int baslangicSatirNo, int baslangicSutunNo, String koltukNo, int bitisSatirNo, int bitisSutunNo, int koltukGrupTipi, int koltukGrupNo, boolean engelli) {
        // The start cell, seat number and engelli flag pass unchanged to the parent.
        super(baslangicSatirNo, baslangicSutunNo, koltukNo, bitisSatirNo, bitisSutunNo, engelli);
        this.koltukGrupTipi = koltukGrupTipi;
        this.koltukGrupNo = koltukGrupNo;
    }

    /**
     * Koltuğun grup tipini döner
     * @return Koltuğun grup tipi
     */
    public int getKoltukGrupTipi() {
        return koltukGrupTipi;
    }

    /**
     * Koltuğun grup numarasını döner
     * @return Koltuğun grup numarası
     */
    public int getKoltukGrupNo() {
        return koltukGrupNo;
    }
}
