package tr.gov.sylevo.tasimacilik.model;

/**
 * Vagon yerleşimi üzerindeki koltuk bilgilerini tutan sınıf
 */
public class KoltukYerlesim extends VagonYerlesimKoltuk {
    /**
     * End row and end column are final. With the start cell held by the parent, they mark the span
     * the seat covers. The constructor accepts any values, so callers must pass an end cell that
     * is not before the start cell.
     */
    private final int bitisSatirNo, bitisSutunNo;

    /**
     * @param baslangicSatirNo Vagon üzerindeki başlangıç satır numarası
     * @param baslangicSutunNo Vagon üzerindeki başlangıç sütun numarası
     * @param koltukNo  Koltuk numarası
     * @param bitisSatirNo Vagon üzerindeki bitiş satır numarası
     * @param bitisSutunNo Vagon üzerindeki bitiş sütun numarası
     */
    public KoltukYerlesim(int baslangicSatirNo, int baslangicSutunNo, String koltukNo, int bitisSatirNo, int bitisSutunNo, boolean engelli) {
        super(baslangicSatirNo, baslangicSutunNo, koltukNo, engelli);
        this.bitisSatirNo = bitisSatirNo;
        this.bitisSutunNo = bitisSutunNo;
    }

    /**
     * Bitiş satır numarası döner
     * @return Bitiş satır numarası
     */
    public int getBitisSatirNo() {
        return bitisSatirNo;
    }

    /**
     * Bitiş sütun numarası döner.
     * @return Bitiş sütun numarası
     */
    public int getBitisSutunNo() {
        return bitisSutunNo;
    }
}
