/*
 * Keeps a carriage's identifier, order number and free-place count, and converts them to and from
 * a compact JSON-like text.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VagonBosYer implements Serializable {
    private final long vagonBaslikId;
    private final int vagonSiraNo;
    private int bosYer;

    public VagonBosYer(long vagonBaslikId, int vagonSiraNo, int bosYer) {
        this.vagonBaslikId = vagonBaslikId;
        this.vagonSiraNo = vagonSiraNo;
        this.bosYer = bosYer;
    }

    /**
     * Keys are unquoted: for example, ids 12 and 3 with a count of 40 give {vagonBaslikId:12,
     * vagonSiraNo:3, bosYer:40}.
     */
    public String toString() {
        return "{" +
                "vagonBaslikId:" + vagonBaslikId +
                ", vagonSiraNo:" + vagonSiraNo +
                ", bosYer:" + bosYer +
                '}';
    }

    /**
     * The org.json parser accepts those unquoted keys, so toString output parses back to the same
     * three values. A missing key or malformed text is caught, its stack trace is printed and null
     * is returned, so callers must check for null.
     */
    public static VagonBosYer stringToObject(String str) {
        VagonBosYer vb = null;
        try {
            final JSONObject json = new JSONObject(str);
            vb = new VagonBosYer(json.getLong("vagonBaslikId"), json.getInt("vagonSiraNo"), json.getInt("bosYer"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vb;
    }

    public int getVagonSiraNo() {
        return vagonSiraNo;
    }

    public long getVagonBaslikId() {
        return vagonBaslikId;
    }

    public int getBosYer() {
        return bosYer;
    }

    public void setBosYer(int bosYer) {
        this.bosYer = bosYer;
    }
}
