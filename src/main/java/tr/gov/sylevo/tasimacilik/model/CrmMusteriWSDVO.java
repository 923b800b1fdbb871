/*
 * Serializable customer record: identity, contact, birth and address data, nationality, gender,
 * registration and status codes, activation data, loyalty and notification flags, a tax number and
 * an email. Every field is set and read through plain accessors that store the given value without
 * checks or conversions, so nothing is derived or validated here. Unset object fields read as
 * null, numbers as 0 and flags as false.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

import tr.gov.sylevo.tasimacilik.utility.Constant;

/**
 * Crm müşteri modelimiz.
 *
 */
public class CrmMusteriWSDVO implements Serializable {
    /**
     * Müşteri id'si.
     */
    private long musteriId;
    /**
     * Müşteri numarası.
     */
    private long musteriNo;
    /**
     * Cep telefonu numarası.
     */
    private String cepTelNo;
    /**
     * Müşteri adı.
     */
    private String ad;
    /**
     * Müşteri soyadı.
     */
    private String soyad;
    /**
     * Müşteri adı ve soyadı.
     */
    private String adSoyad;
    /**
     * Müşteri doğum tarihi.
     */
    private String dogumTar;
    /**
     * Müşteri adresi.
     */
    private String adres;
    /**
     * Müşteri uyruk bilgisi.
     */
    private String uyrukBilgisi;
    /**
     * Müşteri cinsiyeti.
     */
    private Constant.Cinsiyet cinsiyet;
    /**
     * Kayıt tipi.
     */
    private int kayitTur;
    /**
     * Müşteri durumu.
     */
    private int durum;
    /**
     * Aktivasyon kodu.
     */
    private String aktKod;
    /**
     * Aktivasyon tarihi.
     */
    private String aktTar;
    /**
     * Sadakat var mı.
     */
    private boolean sadakatVarMi;
    /**
     * Müşteri bilgilendir.
     */
    private boolean bilgilendir;
    /**
     * Aktivasyon OK
     */
    private boolean AKT_OK;
    /**
     * Sadakat talebi var mı.
     */
    private boolean sadakatTalepVarMi;
    /**
     * Maliye numarası.
     */
    private String maliyeNo;
    /**
     * Müşteri eposta adresi.
     */
    private String eposta;

    /**
     * Element type is the Uyruk class nested in CrmMusteriDVO; this list is not linked to
     * uyrukBilgisi, and the setter keeps the caller's list reference.
     */
    private List<CrmMusteriDVO.Uyruk> uyrukList;

    public long getMusteriId() {
        return musteriId;
    }

    public void setMusteriId(long musteriId) {
        this.musteriId = musteriId;
    }

    public long getMusteriNo() {
        return musteriNo;
    }

    public void setMusteriNo(long musteriNo) {
        this.musteriNo = musteriNo;
    }

    public String getCepTelNo() {
        return cepTelNo;
    }

    public void setCepTelNo(String cepTelNo) {
        this.cepTelNo = cepTelNo;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getSoyad() {
        return soyad;
    }

    public void setSoyad(String soyad) {
        this.soyad = soyad;
    }

    public String getAdSoyad() {
        return adSoyad;
    }

    /**
     * adSoyad is stored on its own; setAd and setSoyad do not update it, so a caller that changes
     * either must also set this if the three are to agree.
     */
    public void setAdSoyad(String adSoyad) {
        this.adSoyad = adSoyad;
    }

    public String getDogumTar() {
        return dogumTar;
    }

    /**
     * Birth date is kept as a String, so its format is whatever the caller supplies; nothing
     * parses or checks it.
     */
    public void setDogumTar(String dogumTar) {
        this.dogumTar = dogumTar;
    }

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    private String tckn;

    public String getTckn() {
        return tckn;
    }

    /**
     * tckn is declared here among the accessors rather than with the other fields, but it behaves
     * like them.
     */
    public void setTckn(String tckn) {
        this.tckn = tckn;
    }

    public String getEposta() {
        return eposta;
    }

    public void setEposta(String eposta) {
        this.eposta = eposta;
    }

    public String getUyrukBilgisi() {
        return uyrukBilgisi;
    }

    public void setUyrukBilgisi(String uyrukBilgisi) {
        this.uyrukBilgisi = uyrukBilgisi;
    }

    public Constant.Cinsiyet getCinsiyet() {
        return cinsiyet;
    }

    /**
     * Takes a Constant.Cinsiyet value; null is accepted and stays null.
     */
    public void setCinsiyet(Constant.Cinsiyet cinsiyet) {
        this.cinsiyet = cinsiyet;
    }

    public int getKayitTur() {
        return kayitTur;
    }

    /**
     * kayitTur and durum are plain int codes; any value is accepted, including 0 when they are
     * never set.
     */
    public void setKayitTur(int kayitTur) {
        this.kayitTur = kayitTur;
    }

    public int getDurum() {
        return durum;
    }

    public void setDurum(int durum) {
        this.durum = durum;
    }

    public String getAktKod() {
        return aktKod;
    }

    public void setAktKod(String aktKod) {
        this.aktKod = aktKod;
    }

    public String getAktTar() {
        return aktTar;
    }

    public void setAktTar(String aktTar) {
        this.aktTar = aktTar;
    }

    public boolean isSadakatVarMi() {
        return sadakatVarMi;
    }

    public void setSadakatVarMi(boolean sadakatVarMi) {
        this.sadakatVarMi = sadakatVarMi;
    }

    public boolean isBilgilendir() {
        return bilgilendir;
    }

    public void setBilgilendir(boolean bilgilendir) {
        this.bilgilendir = bilgilendir;
    }

    /**
     * Activation flag kept apart from aktKod and aktTar; setting an activation code or date does
     * not change it.
     */
    public boolean isAKT_OK() {
        return AKT_OK;
    }

    public void setAKT_OK(boolean AKT_OK) {
        this.AKT_OK = AKT_OK;
    }

    public boolean isSadakatTalepVarMi() {
        return sadakatTalepVarMi;
    }

    /**
     * Loyalty request flag, independent of sadakatVarMi; the two can be true or false in any
     * combination.
     */
    public void setSadakatTalepVarMi(boolean sadakatTalepVarMi) {
        this.sadakatTalepVarMi = sadakatTalepVarMi;
    }

    public String getMaliyeNo() {
        return maliyeNo;
    }

    /**
     * maliyeNo is a String, so any leading zeros are kept exactly as supplied.
     */
    public void setMaliyeNo(String maliyeNo) {
        this.maliyeNo = maliyeNo;
    }

    public List<CrmMusteriDVO.Uyruk> getUyrukList() {
        return uyrukList;
    }

    public void setUyrukList(List<CrmMusteriDVO.Uyruk> uyrukList) {
        this.uyrukList = uyrukList;
    }
}
