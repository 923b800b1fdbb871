/*
 * Adds a final seat number and a gender type to VagonYerlesim through three constructors that fill
 * fewer and fewer fields. Only the full constructor sets koltukCinsiyetTipi; with the other two it
 * stays 0.
 */
package tr.gov.sylevo.tasimacilik.model;

public class VagonYerlesimKoltuk extends VagonYerlesim {

    private final String koltukNo;
    private int koltukCinsiyetTipi;

    public VagonYerlesimKoltuk(long id, long vagonId, long yerlesimId, int satirNo, int sutunNo, boolean geciciBos, String koltukNo, int koltukCinsiyetTipi , boolean ekBos) {
        super(id, vagonId, yerlesimId, satirNo, sutunNo, geciciBos , ekBos);
        this.koltukNo = koltukNo;
        this.koltukCinsiyetTipi = koltukCinsiyetTipi;
    }

    public VagonYerlesimKoltuk(int satiriNo, int sutunNo, String koltukNo, boolean geciciBos) {
        super(satiriNo, sutunNo, geciciBos);
        this.koltukNo = koltukNo;
    }

    /**
     * With no explicit super call, Java runs VagonYerlesim's no-argument constructor, so the base
     * fields keep whatever that constructor gives them.
     */
    public VagonYerlesimKoltuk(String koltukNo) {
        this.koltukNo = koltukNo;
    }

    public String getKoltukNo() {
        return koltukNo;
    }

    public int getKoltukCinsiyetTipi() {
        return koltukCinsiyetTipi;
    }
}
