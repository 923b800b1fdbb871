/*
 * Holds one stop entry of a journey. getHareketSaati reformats the stored time text through
 * DateTimeController instead of returning it as it was set.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.Locale;

import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class SeferDetay implements Serializable {

    private long istasyonId;
    private int seyahatGunSayisi;
    private int istSiraNo;
    private int mesafe;
    private Long orerId;
    private Long orerDetayId;
    private String istasyonAdi;
    private String istasyonNo;
    private String hareketSaati;
    private String durum;
    private boolean biletSatilir;

    public SeferDetay() {
    }

    /**
     * Parses the stored text with the US-locale pattern MMM dd, yyyy hh:mm:ss aaa and returns only
     * a 24-hour HH:mm part, so a stored 01:30:00 PM comes back as 13:30. The value passed to the
     * setter is never returned unchanged.
     */
    public String getHareketSaati() {
        return DateTimeController.getDateText(DateTimeController.getDateLocale(hareketSaati, "MMM dd, yyyy hh:mm:ss aaa", Locale.US), "HH:mm");
    }

    public long getIstasyonId() {
        return istasyonId;
    }

    public String getIstasyonAdi() {
        return istasyonAdi;
    }

    public void setIstasyonId(long istasyonId) {
        this.istasyonId = istasyonId;
    }

    public void setIstasyonAdi(String istasyonAdi) {
        this.istasyonAdi = istasyonAdi;
    }

    public void setHareketSaati(String hareketSaati) {
        this.hareketSaati = hareketSaati;
    }
}
