/*
 * Holds an extra service as an id and a name, built either directly, empty, or from a JSON object
 * through jsonToObject.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ek hizmet ile ilgili bilgileri tutan sınıf
 */
public class EkHizmet implements Serializable {

    private long ekHizmetId;
    private String hizmetAdi;

    public EkHizmet(long ekHizmetId, String hizmetAdi) {
        this.ekHizmetId = ekHizmetId;
        this.hizmetAdi = hizmetAdi;
    }

    public EkHizmet() {
    }

    /**
     * Reads both keys with org.json getters, so a missing ekHizmetId or hizmetAdi, or an id that
     * is not a number, throws JSONException instead of leaving a default.
     */
    public static EkHizmet jsonToObject(JSONObject jsonObject) throws JSONException {

        return new EkHizmet(jsonObject.getLong("ekHizmetId"),
                jsonObject.getString("hizmetAdi"));
    }

    public long getEkHizmetId() {
        return ekHizmetId;
    }

    public void setEkHizmetId(long ekHizmetId) {
        this.ekHizmetId = ekHizmetId;
    }

    public String getHizmetAdi() {
        return hizmetAdi;
    }

    public void setHizmetAdi(String hizmetAdi) {
        this.hizmetAdi = hizmetAdi;
    }
}
