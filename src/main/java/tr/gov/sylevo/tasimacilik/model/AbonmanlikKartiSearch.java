/*
 * Holds search or display values for a subscription card as public string fields only, with no
 * methods, so every value, dates and counts included, is plain text and may be null.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class AbonmanlikKartiSearch implements Serializable {
    public String urunTipi;

    public String trenTurleri;

    public String kalkisIstasyon;
    public String varisIstasyon;
    public String baslangicTarihi;
    public String bitisTarihi;
    public String biletTipi;
    public String mevki;
    public String kalanBiletSayisi;
    public String mevkiFarkiDurumu;
    public String tarife;
    public String durum;
    public String ayniGuneVeYoneLimit;
    public String pnrNo;
    public String urunAdi;

}
