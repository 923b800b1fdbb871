/*
 * Holds one duyuru/reklam item and turns a JSON array into a filtered list of them.
 * getDuyuruReklamList reads each array element into an instance through the six-argument
 * constructor. It keeps only items whose tur equals the requested type and whose mobilDuyuru flag
 * is true. gosterildi is not read from JSON; it starts false and changes only through
 * setGosterildi.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuyuruReklam implements Serializable {

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private long duyuruReklamId = 0;
    private int tur;
    private String baslik;
    private String text;
    private boolean mobilDuyuru;
    private boolean etDuyuru;
    private boolean gosterildi;

    public DuyuruReklam() {
    }

    public DuyuruReklam(long duyuruReklamId, int tur, String baslik, String text, boolean mobilDuyuru, boolean etDuyuru) {
        this.duyuruReklamId = duyuruReklamId;
        this.tur = tur;
        this.baslik = baslik;
        this.text = text;
        this.mobilDuyuru = mobilDuyuru;
        this.etDuyuru = etDuyuru;
        this.gosterildi = false;
    }

    public long getDuyuruReklamId() {
        return duyuruReklamId;
    }

    public void setDuyuruReklamId(long duyuruReklamId) {
        this.duyuruReklamId = duyuruReklamId;
    }

    public int getTur() {
        return tur;
    }

    public void setTur(int tur) {
        this.tur = tur;
    }

    public String getBaslik() {
        return baslik;
    }

    public void setBaslik(String baslik) {
        this.baslik = baslik;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isMobilDuyuru() {
        return mobilDuyuru;
    }

    public void setMobilDuyuru(boolean mobilDuyuru) {
        this.mobilDuyuru = mobilDuyuru;
    }

    public boolean isEtDuyuru() {
        return etDuyuru;
    }

    public void setEtDuyuru(boolean etDuyuru) {
        this.etDuyuru = etDuyuru;
    }

    public boolean isGosterildi() {
        return gosterildi;
    }

    public void setGosterildi(boolean gosterildi) {
        this.gosterildi = gosterildi;
    }

    public static List<DuyuruReklam> getDuyuruReklamList(JSONArray duyuruReklamArray, int type) {
        List<DuyuruReklam> duyuruReklamList = new ArrayList<>();
        // Elements are handled one at a time, so one bad element does not stop the rest. A
        // JSONException from a non-object entry or a missing or mistyped key is caught below, and
        // that element is skipped. A null array throws NullPointerException here, and that is not
        // caught.
        for (int i = 0; i < duyuruReklamArray.length(); i++) {
            try {
                JSONObject duyuruReklamObject = duyuruReklamArray.getJSONObject(i);
                DuyuruReklam duyuruReklam = new DuyuruReklam(duyuruReklamObject.getLong("duyuruReklamId"),
                        duyuruReklamObject.getInt("tur"), duyuruReklamObject.getString("baslik"), duyuruReklamObject.getString("text"),
                        duyuruReklamObject.getBoolean("mobilDuyuru"), duyuruReklamObject.getBoolean("etDuyuru"));
                // Example: with elements (tur 1, mobile true), (tur 1, mobile false) and (tur 2,
                // mobile true) and type 1, only the first is kept. etDuyuru is read but plays no
                // part in the filter, and kept items keep their array order.
                if (duyuruReklam.getTur() == type && duyuruReklam.isMobilDuyuru())
                    duyuruReklamList.add(duyuruReklam);
            } catch (JSONException e) {
                // The failure is only printed, so the caller gets a shorter list with no sign that
                // an element was dropped.
                e.printStackTrace();
            }
        }
        // The result is never null; an empty or fully filtered array gives an empty list.
        return duyuruReklamList;
    }
}
