/*
 * Holds a seat's lock id, start and end station ids, trip id, end time, seat number, gender and
 * car order, exposed only through getters.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Koltukla ilgili bilgileri tutan sınıf
 */
public class Koltuklarim implements Serializable {

    /**
     * The class has no setters and only the implicit constructor, so its own methods never change
     * these fields from 0 or null.
     */
    private long koltukLockId;
    private long IstasyonIdBas;
    private long IstasyonIdBit;
    private long seferBaslikId;
    private String bitisZamani;
    private String koltukNo;
    private String cinsiyet;
    private int vagonSiraNo;

    public long getKoltukLockId() {
        return koltukLockId;
    }

    public long getIstasyonIdBas() {
        return IstasyonIdBas;
    }

    public long getIstasyonIdBit() {
        return IstasyonIdBit;
    }

    public long getSeferBaslikId() {
        return seferBaslikId;
    }

    public String getBitisZamani() {
        return bitisZamani;
    }

    public String getKoltukNo() {
        return koltukNo;
    }

    public String getCinsiyet() {
        return cinsiyet;
    }

    public int getVagonSiraNo() {
        return vagonSiraNo;
    }
}
