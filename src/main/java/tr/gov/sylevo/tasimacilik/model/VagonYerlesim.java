/*
 * Places one item on a carriage grid by row and column, with an item identifier and two flags.
 * VagonHaritasiIcerikDVO keeps a list of these in a transient field, so Java serialization skips
 * that list.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class VagonYerlesim implements Serializable {

    private long nesneTanimId;
    private int satirNo;
    private int sutunNo;
    private boolean engelliUyarisi;
    private boolean tekKoltuk;

    public VagonYerlesim(long vagonYerlesimId, long vagonBaslikId, long nesneTanimId, int satirNo, int sutunNo, boolean engelliUyarisi, boolean tekKoltuk) {
        this.nesneTanimId = nesneTanimId;
        this.satirNo = satirNo;
        this.sutunNo = sutunNo;
        this.engelliUyarisi = engelliUyarisi;
        this.tekKoltuk = tekKoltuk;
    }

    /**
     * Leaves nesneTanimId at 0 and engelliUyarisi false; the no-argument constructor also leaves
     * the row and column at 0.
     */
    public VagonYerlesim(int satirNo, int sutunNo, boolean tekKoltuk) {
        this.satirNo = satirNo;
        this.sutunNo = sutunNo;
        this.tekKoltuk = tekKoltuk;
    }

    public VagonYerlesim() {
    }

    public long getNesneTanimId() {
        return nesneTanimId;
    }

    public int getSatirNo() {
        return satirNo;
    }

    public int getSutunNo() {
        return sutunNo;
    }

    public boolean isEngelliUyarisi() {
        return engelliUyarisi;
    }

    public boolean isTekKoltuk() {
        return tekKoltuk;
    }

    public void setTekKoltuk(boolean tekKoltuk) {
        this.tekKoltuk = tekKoltuk;
    }
}
