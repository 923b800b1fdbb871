package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Public fields with no validation. Dates are plain strings, and donusTarih stays null unless set.
 */
public class SeferSorgulamaKriterWSDVO implements Serializable {
    public String binisIstasyonu;
    public long binisIstasyonId;
    public String inisIstasyonu;
    public long inisIstasyonId;
    public String gidisTarih;
    /**
     * Bolgesel trenlerin gelmesi icin kullanilir.
     */
    public boolean bolgeselGelsin;
    /**
     * Aktarmali yolculugun gelmesi icin kullanilir.
     */
    public boolean aktarmalarGelsin;
    /**
     * Seyahat turu.
     */
    public int seyahatTuru;
    /**
     * Starts at 0. No lower bound is enforced.
     */
    public int yolcuSayisi;
    /**
     * Islem turu istek kodu.
     */
    public int islemTipi;
    public String donusTarih;
    public int satisKanali;
}
