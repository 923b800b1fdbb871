/*
 * Stores an open ticket's dates, fare, coupon number, used flag, used portion and raw ticket data,
 * all fixed at construction. Only the first and last name can change, through setters, and
 * getAdSoyad joins them for display.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.Date;

import tr.gov.sylevo.tasimacilik.utility.Util;

@SuppressWarnings("unused")
public class AcikBilet implements Serializable {
    /**
     * Both names start as empty strings rather than null, so getAdSoyad returns "" until setAd
     * supplies a first name.
     */
    private String ad = "", soyad = "";
    private final Date acigaAlmaTarihi, sonKullanmaTarihi;
    private final double ucret;
    private final String acikBiletKuponNo;
    private final boolean kullanildiMi;
    private final double kullanilanKisim;
    private final String biletData;

    public AcikBilet(Date acigaAlmaTarihi, Date sonKullanmaTarihi, double ucret, String acikBiletKuponNo, boolean kullanildiMi, double kullanilanKisim, String biletData) {
        this.acigaAlmaTarihi = acigaAlmaTarihi;
        this.sonKullanmaTarihi = sonKullanmaTarihi;
        this.ucret = ucret;
        this.acikBiletKuponNo = acikBiletKuponNo;
        this.kullanildiMi = kullanildiMi;
        this.kullanilanKisim = kullanilanKisim;
        this.biletData = biletData;
    }

    public String getAcikBiletKuponNo() {
        return acikBiletKuponNo;
    }

    /**
     * Returns "" whenever Util.isEmptyString says the first name is empty, even if a surname was
     * set. Otherwise it joins the two names with one space, so ad "Ali" with the default soyad ""
     * gives "Ali ".
     */
    public String getAdSoyad() {
        if (Util.isEmptyString(ad)) {
            return "";
        }

        return ad + " " + soyad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setSoyad(String soyad) {
        this.soyad = soyad;
    }

    public double getUcret() {
        return ucret;
    }

    public Date getSonKullanmaTarihi() {
        return sonKullanmaTarihi;
    }

    public boolean isKullanildiMi() {
        return kullanildiMi;
    }

    public String getBiletData() {
        return biletData;
    }
}
