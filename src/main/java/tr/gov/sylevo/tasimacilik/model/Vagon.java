/*
 * Extends VagonBosYer with trip and station data that are fixed at construction. Only bosYer can
 * change afterwards, through the inherited setter.
 */
package tr.gov.sylevo.tasimacilik.model;

/**
 * The inherited toString prints only the three parent fields, and VagonBosYer.stringToObject
 * builds a plain VagonBosYer, so a round trip through text drops every field added here.
 */
public class Vagon extends VagonBosYer {
    private final int seferTeskilatId;
    private final int seferBaslikId;
    private final int baslangicIstasyonId;
    private final int bitisIstasyonId;
    private final boolean aktif;
    private final String baslangicIstasyonAdi;
    private final String bitisIstasyonAdi;

    /**
     * vagonBaslikId arrives as an int and is widened to the parent's long field.
     */
    public Vagon(int vagonBaslikId, int seferTeskilatId, int seferBaslikId, int vagonSiraNo, int baslangicIstasyonId, int bitisIstasyonId, boolean aktif, String baslangicIstasyonAdi, String bitisIstasyonAdi, int bosYer) {
        super(vagonBaslikId, vagonSiraNo, bosYer);
        this.seferTeskilatId = seferTeskilatId;
        this.seferBaslikId = seferBaslikId;
        this.baslangicIstasyonId = baslangicIstasyonId;
        this.bitisIstasyonId = bitisIstasyonId;
        this.aktif = aktif;
        this.baslangicIstasyonAdi = baslangicIstasyonAdi;
        this.bitisIstasyonAdi = bitisIstasyonAdi;
    }

    public int getSeferTeskilatId() {
        return seferTeskilatId;
    }

    public int getSeferBaslikId() {
        return seferBaslikId;
    }

    public int getBaslangicIstasyonId() {
        return baslangicIstasyonId;
    }

    public int getBitisIstasyonId() {
        return bitisIstasyonId;
    }

    public boolean isAktif() {
        return aktif;
    }

    public String getBaslangicIstasyonAdi() {
        return baslangicIstasyonAdi;
    }

    public String getBitisIstasyonAdi() {
        return bitisIstasyonAdi;
    }
}
