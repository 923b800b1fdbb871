/*
 * Holds one traveller's entered data as a mutable Serializable bean with plain getters and setters
 * and no checks. Eight of its eleven string fields start as empty strings, but ad, soyad and ulke
 * start null, so readers of those three must allow for null. TC starts true and eskiSiraNo starts
 * -1; the other flags start false and the other ints 0. Tarife is held by reference and replaced
 * only through setTarife.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Java serialization of a Yolcu succeeds only if the Tarife it holds is serializable too, or if
 * tarife is null.
 */
public class Yolcu implements Serializable {

    /**
     * Several names share one declaration, and only those with "= \"\"" start empty; ad, soyad and
     * ulke, declared elsewhere in this class, stay null until set.
     */
    private String ad, soyad, tckn = "", pasaportNo = "", cepTel = "", ePosta = "", dogumTarihi="", kisilerimAdSoyad = "",hesCode="",maliyeNo="";
    private boolean TC = true, iletisimKisi, abonmanKullan, abonmanlikGosterilsin, isRefaketci = false, hasPermi = false;
    private String ulke;
    /**
     * eskiSiraNo starts at -1, so it differs from any siraNo of 0 or more until setEskiSiraNo is
     * called.
     */
    private int cinsiyet, siraNo, eskiSiraNo = -1;
    private Tarife tarife;

    /**
     * siraNo stays 0 here, and since there is no setter for it, only Yolcu(int) gives it another
     * value.
     */
    public Yolcu() {
    }

    public Yolcu(int siraNo) {
        this.siraNo = siraNo;
    }

    public int getSiraNo() {
        return siraNo;
    }

    public String getAd() {
        return ad;
    }

    public String getSoyad() {
        return soyad;
    }

    public boolean isTC() {
        return TC;
    }

    public String getTckn() {
        return tckn;
    }

    public String getUlke() {
        return ulke;
    }

    public String getCepTel() {
        return cepTel;
    }

    public String getePosta() {
        return ePosta;
    }

    public Tarife getTarife() {
        return tarife;
    }

    public boolean isIletisimKisi() {
        return iletisimKisi;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setSoyad(String soyad) {
        this.soyad = soyad;
    }

    /**
     * TC starts true, and setTC(false) is the only way to clear it; nothing in this class ties it
     * to tckn or pasaportNo.
     */
    public void setTC(boolean TC) {
        this.TC = TC;
    }

    public void setTckn(String tckn) {
        this.tckn = tckn;
    }

    public void setUlke(String ulke) {
        this.ulke = ulke;
    }

    public void setCepTel(String cepTel) {
        this.cepTel = cepTel;
    }

    public void setePosta(String ePosta) {
        this.ePosta = ePosta;
    }

    public void setIletisimKisi(boolean iletisimKisi) {
        this.iletisimKisi = iletisimKisi;
    }

    public void setTarife(Tarife tarife) {
        this.tarife = tarife;
    }

    public int getCinsiyet() {
        return cinsiyet;
    }

    public void setCinsiyet(int cinsiyet) {
        this.cinsiyet = cinsiyet;
    }

    public int getEskiSiraNo() {
        return eskiSiraNo;
    }

    public void setEskiSiraNo(int eskiSiraNo) {
        this.eskiSiraNo = eskiSiraNo;
    }

    public boolean isAbonmanlikGosterilsin() {
        return abonmanlikGosterilsin;
    }

    public void setAbonmanlikGosterilsin(boolean abonmanlikGosterilsin) {
        this.abonmanlikGosterilsin = abonmanlikGosterilsin;
    }

    public void setAbonmanKullan(boolean abonmanKullan) {
        this.abonmanKullan = abonmanKullan;
    }

    public boolean isAbonmanKullan() {
        return abonmanKullan;
    }

    public boolean isRefaketci() {
        return isRefaketci;
    }

    /**
     * The parameter is named refaketci but the field written is isRefaketci, which isRefaketci()
     * returns.
     */
    public void setRefaketci(boolean refaketci) {
        isRefaketci = refaketci;
    }

    public String getPasaportNo() {
        return pasaportNo;
    }

    public void setPasaportNo(String pasaportNo) {
        this.pasaportNo = pasaportNo;
    }

    public String getDogumTarihi() {
        return dogumTarihi;
    }

    public void setDogumTarihi(String dogumTarihi) {
        this.dogumTarihi = dogumTarihi;
    }

    public String getKisilerimAdSoyad() {
        return kisilerimAdSoyad;
    }

    public void setKisilerimAdSoyad(String kisilerimAdSoyad) {
        this.kisilerimAdSoyad = kisilerimAdSoyad;
    }

    public String getHesCode() {
        return hesCode;
    }

    public void setHesCode(String hesCode) {
        this.hesCode = hesCode;
    }

    public String getMaliyeNo() {
        return maliyeNo;
    }

    public void setMaliyeNo(String maliyeNo) {
        this.maliyeNo = maliyeNo;
    }

    public boolean isHasPermi() {
        return hasPermi;
    }

    public void setHasPermi(boolean hasPermi) {
        this.hasPermi = hasPermi;
    }
}
