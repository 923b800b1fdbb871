/*
 * Holds a saved discount card as public string fields with no methods.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Kayıtlı indirim kartları ile ilgili bilgileri tutan sınıf
 */
public class IndirimKarti implements Serializable {
    public String pnrNo;
    public String indirimAdi;
    public String trenTurleri;
    /**
     * Rates, counts and dates are all kept as text here, so callers must parse them before any
     * arithmetic.
     */
    public String indirimOrani;
    public String mevki;
    public String biletTipi;
    public String baslangicTarihi;
    public String bitisTarihi;
    public String extraBiletSayisi;
    public String yatakDurumu;
    public String kusetDurumu;
    public String mevkiFarki;
    public String kisiBasiGunlukBiletSayisi;
}
