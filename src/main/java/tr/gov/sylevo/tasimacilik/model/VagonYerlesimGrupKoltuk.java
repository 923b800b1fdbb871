/*
 * Extends the seat layout cell with two fixed group values, koltukGrupTipi and koltukGrupNo. Each
 * of the three constructors sets them once and hands everything else to the matching
 * VagonYerlesimKoltuk constructor, and the getters read them back.
 */
package tr.gov.sylevo.tasimacilik.model;

public class VagonYerlesimGrupKoltuk extends VagonYerlesimKoltuk {

    private final int koltukGrupTipi;
    private final int koltukGrupNo;

    public VagonYerlesimGrupKoltuk(long id, long vagonId, long yerlesimId, int satirNo, int sutunNo, boolean geciciBos, String koltukNo, int koltukGrupTipi, int koltukGrupNo, int koltukCinsiyetTipi, boolean ekBos) {
        super(id, vagonId, yerlesimId, satirNo, sutunNo, geciciBos, koltukNo, koltukCinsiyetTipi, ekBos);
        this.koltukGrupTipi = koltukGrupTipi;
        this.koltukGrupNo = koltukGrupNo;
    }

    /**
     * Only position, seat number and geciciBos go up, so the ids, ekBos and koltukCinsiyetTipi
     * keep what the parent's shorter constructor leaves, which for the gender type is 0.
     */
    public VagonYerlesimGrupKoltuk(int satiriNo, int sutunNo, String koltukNo, int koltukGrupTipi, int koltukGrupNo, boolean geciciBos) {
        super(satiriNo, sutunNo, koltukNo, geciciBos);
        this.koltukGrupTipi = koltukGrupTipi;
        this.koltukGrupNo = koltukGrupNo;
    }

    /**
     * Besides the two group values, only koltukNo is set; every other field is left to
     * VagonYerlesimKoltuk(String).
     */
    public VagonYerlesimGrupKoltuk(String koltukNo, int koltukGrupTipi, int koltukGrupNo) {
        super(koltukNo);
        this.koltukGrupTipi = koltukGrupTipi;
        this.koltukGrupNo = koltukGrupNo;
    }

    public int getKoltukGrupTipi() {
        return koltukGrupTipi;
    }

    public int getKoltukGrupNo() {
        return koltukGrupNo;
    }
}
