/*
 * Holds one customer record as a serializable bean, with a list of Uyruk objects, each of which
 * wraps a UyrukWSDVO. Almost every accessor stores or returns its field unchanged. The exception
 * is getCepTelNo, which strips non-digits on read, so the raw value given to setCepTelNo is kept
 * but never returned. Uyruk and UyrukWSDVO are non-static inner classes, so building the chain
 * needs an outer object at each level, as in dvo.new Uyruk() and then uyruk.new UyrukWSDVO(...).
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

public class CrmMusteriDVO implements Serializable {

    /**
     * Primitive fields have no initializer, so a fresh instance reads 0, 0.0 or false for them.
     */
    private long musteriId;
    private String musteriNo;
    private String ad;
    private String soyad;
    /**
     * adSoyad is a separate field. setAd and setSoyad do not change it, and setAdSoyad does not
     * fill ad or soyad, so each one must be set on its own.
     */
    private String adSoyad;
    private String tckn;
    private String pasaportNo;
    private String maliyeNo;
    private String eposta;
    private String sifre;
    private String adres;
    private int durum;
    private String aktKod;
    private String aktTar;
    private String dogumTar;
    private int kayitTur;
    private boolean sadakatVarMi;
    private boolean sadakatTalepVarMi;
    private boolean bilgilendir;
    /**
     * aktKod, aktTar and AKT_OK are set independently; nothing here derives the flag from the
     * other two.
     */
    private boolean AKT_OK;
    private String telNo;
    private String cepTelNo;
    private String vergiNo;
    private String faks;
    private double kullanilabilirPuan;
    private String vergiDairesi;
    /**
     * uyrukBilgisi is a single string kept apart from uyrukList; neither setter updates the other.
     */
    private String uyrukBilgisi;
    private String prmSicilNo;
    /**
     * cinsiyet is the only field with an initializer, so it reads "E" until setCinsiyet is called.
     */
    private String cinsiyet = "E";
    /**
     * The list reference is stored and returned as passed, not copied, so changes made through
     * either reference are visible to both; it stays null until setUyrukList is called.
     */
    private List<Uyruk> uyrukList;

    public CrmMusteriDVO() {
    }

    /**
     * Removes every run of non-digit characters, for example "0 (555) 000-0000" gives
     * "05550000000". A null field gives "" instead of null, and the stored field itself is left
     * unchanged.
     */
    public String getCepTelNo() {
        if (cepTelNo != null)
            return this.cepTelNo.replaceAll("\\D+", "");
        return "";
    }

    public void setCepTelNo(String cepTelNo) {
        this.cepTelNo = cepTelNo;
    }

    public String getTckn() {
        return tckn;
    }

    public void setTckn(String tckn) {
        this.tckn = tckn;
    }

    public String getSifre() {
        return sifre;
    }

    public void setSifre(String sifre) {
        this.sifre = sifre;
    }

    public String getDogumTar() {
        return dogumTar;
    }

    public void setDogumTar(String dogumTar) {
        this.dogumTar = dogumTar;
    }

    public String getUyrukBilgisi() {
        return uyrukBilgisi;
    }

    public void setUyrukBilgisi(String uyrukBilgisi) {
        this.uyrukBilgisi = uyrukBilgisi;
    }

    public String getPasaportNo() {
        return pasaportNo;
    }

    public void setPasaportNo(String pasaportNo) {
        this.pasaportNo = pasaportNo;
    }

    public String getCinsiyet() {
        return cinsiyet;
    }

    public void setCinsiyet(String cinsiyet) {
        this.cinsiyet = cinsiyet;
    }

    public String getEposta() {
        return eposta;
    }

    public void setEposta(String eposta) {
        this.eposta = eposta;
    }

    public int getKayitTur() {
        return kayitTur;
    }

    public void setKayitTur(int kayitTur) {
        this.kayitTur = kayitTur;
    }

    public int getDurum() {
        return durum;
    }

    public void setDurum(int durum) {
        this.durum = durum;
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

    public boolean isAKT_OK() {
        return AKT_OK;
    }

    public void setAKT_OK(boolean AKT_OK) {
        this.AKT_OK = AKT_OK;
    }

    public boolean isSadakatTalepVarMi() {
        return sadakatTalepVarMi;
    }

    public void setSadakatTalepVarMi(boolean sadakatTalepVarMi) {
        this.sadakatTalepVarMi = sadakatTalepVarMi;
    }

    public void setUyrukList(List<Uyruk> uyrukList) {
        this.uyrukList = uyrukList;
    }


    public long getMusteriId() {
        return musteriId;
    }

    public String getMusteriNo() {
        return musteriNo;
    }

    public String getAktKod() {
        return aktKod;
    }

    public String getAktTar() {
        return aktTar;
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

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    public List<Uyruk> getUyrukList() {
        return uyrukList;
    }

    public void setMusteriId(long musteriId) {
        this.musteriId = musteriId;
    }

    public void setMusteriNo(String musteriNo) {
        this.musteriNo = musteriNo;
    }

    public void setAktKod(String aktKod) {
        this.aktKod = aktKod;
    }

    public void setAktTar(String aktTar) {
        this.aktTar = aktTar;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getVergiNo() {
        return vergiNo;
    }

    public void setVergiNo(String vergiNo) {
        this.vergiNo = vergiNo;
    }

    public String getFaks() {
        return faks;
    }

    public void setFaks(String faks) {
        this.faks = faks;
    }

    public String getAdSoyad() {
        return adSoyad;
    }

    public void setAdSoyad(String adSoyad) {
        this.adSoyad = adSoyad;
    }

    public double getKullanilabilirPuan() {
        return kullanilabilirPuan;
    }

    public void setKullanilabilirPuan(double kullanilabilirPuan) {
        this.kullanilabilirPuan = kullanilabilirPuan;
    }

    public String getVergiDairesi() {
        return vergiDairesi;
    }

    public void setVergiDairesi(String vergiDairesi) {
        this.vergiDairesi = vergiDairesi;
    }

    public String getPrmSicilNo() {
        return prmSicilNo;
    }

    public void setPrmSicilNo(String prmSicilNo) {
        this.prmSicilNo = prmSicilNo;
    }

    public String getMaliyeNo() {
        return maliyeNo;
    }

    public void setMaliyeNo(String maliyeNo) {
        this.maliyeNo = maliyeNo;
    }

    /**
     * Each Uyruk keeps a hidden reference to the CrmMusteriDVO that created it, so serializing one
     * also writes that customer object. Its own musteriId is not filled from the outer object's
     * musteriId.
     */
    public class Uyruk implements Serializable {
        private long musteriId;
        /**
         * This uyrukId and the one inside uyrukWSDVO are separate fields; setting one leaves the
         * other as it was.
         */
        private int uyrukId;
        private UyrukWSDVO uyrukWSDVO;

        public Uyruk() {
        }

        public long getMusteriId() {
            return musteriId;
        }

        public void setMusteriId(long musteriId) {
            this.musteriId = musteriId;
        }

        public int getUyrukId() {
            return uyrukId;
        }

        public void setUyrukId(int uyrukId) {
            this.uyrukId = uyrukId;
        }

        public UyrukWSDVO getUyrukWSDVO() {
            return uyrukWSDVO;
        }

        public void setUyrukWSDVO(UyrukWSDVO uyrukWSDVO) {
            this.uyrukWSDVO = uyrukWSDVO;
        }

        /**
         * Nested one level deeper, it needs an Uyruk instance to be created. The three-argument
         * constructor fills every field at once, while the empty one leaves uyrukId 0 and both
         * strings null.
         */
        public class UyrukWSDVO implements Serializable {
            private String uyrukAck;
            private String uyrukKod;
            private int uyrukId;

            public UyrukWSDVO() {
            }

            public UyrukWSDVO(int uyrukId, String uyrukKod, String uyrukAck) {
                this.uyrukId = uyrukId;
                this.uyrukKod = uyrukKod;
                this.uyrukAck = uyrukAck;
            }

            public int getUyrukId() {
                return uyrukId;
            }

            public String getUyrukKod() {
                return uyrukKod;
            }

            public String getUyrukAck() {
                return uyrukAck;
            }

            public void setUyrukId(int uyrukId) {
                this.uyrukId = uyrukId;
            }

            public void setUyrukKod(String uyrukKod) {
                this.uyrukKod = uyrukKod;
            }

            public void setUyrukAck(String uyrukAck) {
                this.uyrukAck = uyrukAck;
            }
        }
    }

}
