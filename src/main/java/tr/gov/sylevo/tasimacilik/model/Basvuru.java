/*
 * Holds four strings, identity, tracking, konu and adres, set through the full constructor or the
 * setters. No value is validated or formatted.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class Basvuru implements Serializable {
    private String identity, tracking, konu, adres;

    /**
     * Leaves all four fields null, so code can build the object first and then call the setters.
     */
    public Basvuru() {
    }

    public Basvuru(String identity, String tracking, String konu, String adres) {
        this.identity = identity;
        this.tracking = tracking;
        this.konu = konu;
        this.adres = adres;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getTracking() {
        return tracking;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public String getKonu() {
        return konu;
    }

    public void setKonu(String konu) {
        this.konu = konu;
    }

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }
}
