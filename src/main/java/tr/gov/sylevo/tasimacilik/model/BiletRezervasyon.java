/*
 * Carries one booking record as a serializable bean of private fields with getter and setter
 * pairs. It is the base class for BiletWSDVO, which adds biletId, and for BiletRez's
 * RezervasyonWSDVO, which adds rezId and opsiyonTarihSaat, so any field added here appears in
 * both. No method validates, converts or links values; each setter stores what it is given.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class BiletRezervasyon implements Serializable {

    /**
     * No field has an initializer: String fields start null, int and long fields 0 and ucret 0.0,
     * so a getter cannot tell an unset numeric field from a real zero.
     */
    private String pnrNo;
    /**
     * statu, seyahatTur and biletTipi are plain ints; no constant set or range is enforced here,
     * so any int is accepted.
     */
    private int statu;
    private String ad;
    private String soyad;
    private String dogumTar;
    private String cinsiyet;
    private String trenAdi;
    /**
     * vagonSiraNo, aktarmaSiraNo and yolcuSiraNo are independent numbers; no method keeps them
     * consistent with one another or with koltukNo.
     */
    private int vagonSiraNo;
    private String koltukNo;
    private int aktarmaSiraNo;
    /**
     * ucret is a double, so sums carry binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double ucret;
    private String tarifeAdi;
    private int seyahatTur;
    private String iletisimEposta;
    private String iletisimCepTel;
    /**
     * hareketTarihi and varisTarihi are free-form strings that nothing here parses, and sureDK is
     * stored separately rather than computed from them.
     */
    private String hareketTarihi;
    private long tarifeId;
    /**
     * tckn is a String, so leading zeros and any non-digit characters are kept exactly as given.
     */
    private String tckn;
    /**
     * Each station is held twice, as an id (binisIstasyonId, inisIstasyonId) and as a name
     * (binisIstAd, inisIstAd); the setters are separate, so changing one does not change the
     * other.
     */
    private long inisIstasyonId;
    private long binisIstasyonId;
    private String varisTarihi;
    private long seferBaslikId;
    private int biletTipi;
    private int sureDK;
    private String binisIstAd;
    private String inisIstAd;
    private String no;
    private int yolcuSiraNo;
    private int vagonTipi;
    private String trenNO;
    private String hesCode;
    private String maliyeNo;

    /**
     * Besides the defaults above, the no-argument constructor does nothing; BiletWSDVO and
     * RezervasyonWSDVO reach it through the implicit super() call in their own constructors.
     */
    public BiletRezervasyon() {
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

    public String getDogumTar() {
        return dogumTar;
    }

    public void setDogumTar(String dogumTar) {
        this.dogumTar = dogumTar;
    }

    public String getCinsiyet() {
        return cinsiyet;
    }

    public void setCinsiyet(String cinsiyet) {
        this.cinsiyet = cinsiyet;
    }

    public String getPnrNo() {
        return pnrNo;
    }

    public void setPnrNo(String pnrNo) {
        this.pnrNo = pnrNo;
    }

    public String getTarifeAdi() {
        return tarifeAdi;
    }

    public void setTarifeAdi(String tarifeAdi) {
        this.tarifeAdi = tarifeAdi;
    }

    public String getBinisIstAd() {
        return binisIstAd;
    }

    public void setBinisIstAd(String binisIstAd) {
        this.binisIstAd = binisIstAd;
    }

    public String getInisIstAd() {
        return inisIstAd;
    }

    public void setInisIstAd(String inisIstAd) {
        this.inisIstAd = inisIstAd;
    }

    public String getTrenAdi() {
        return trenAdi;
    }

    public void setTrenAdi(String trenAdi) {
        this.trenAdi = trenAdi;
    }

    public int getVagonSiraNo() {
        return vagonSiraNo;
    }

    public void setVagonSiraNo(int vagonSiraNo) {
        this.vagonSiraNo = vagonSiraNo;
    }

    public String getKoltukNo() {
        return koltukNo;
    }

    public void setKoltukNo(String koltukNo) {
        this.koltukNo = koltukNo;
    }

    public int getAktarmaSiraNo() {
        return aktarmaSiraNo;
    }

    public void setAktarmaSiraNo(int aktarmaSiraNo) {
        this.aktarmaSiraNo = aktarmaSiraNo;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public double getUcret() {
        return ucret;
    }

    public void setUcret(double ucret) {
        this.ucret = ucret;
    }

    public int getSeyahatTur() {
        return seyahatTur;
    }

    public void setSeyahatTur(int seyahatTur) {
        this.seyahatTur = seyahatTur;
    }

    public String getHareketTarihi() {
        return hareketTarihi;
    }

    public void setHareketTarihi(String hareketTarihi) {
        this.hareketTarihi = hareketTarihi;
    }

    public String getIletisimEposta() {
        return iletisimEposta;
    }

    public void setIletisimEposta(String iletisimEposta) {
        this.iletisimEposta = iletisimEposta;
    }

    public String getIletisimCepTel() {
        return iletisimCepTel;
    }

    public void setIletisimCepTel(String iletisimCepTel) {
        this.iletisimCepTel = iletisimCepTel;
    }

    public int getYolcuSiraNo() {
        return yolcuSiraNo;
    }

    public void setYolcuSiraNo(int yolcuSiraNo) {
        this.yolcuSiraNo = yolcuSiraNo;
    }

    public long getTarifeId() {
        return tarifeId;
    }

    public void setTarifeId(long tarifeId) {
        this.tarifeId = tarifeId;
    }

    public String getTckn() {
        return tckn;
    }

    public void setTckn(String tckn) {
        this.tckn = tckn;
    }

    public long getInisIstasyonId() {
        return inisIstasyonId;
    }

    public void setInisIstasyonId(long inisIstasyonId) {
        this.inisIstasyonId = inisIstasyonId;
    }

    public long getBinisIstasyonId() {
        return binisIstasyonId;
    }

    public void setBinisIstasyonId(long binisIstasyonId) {
        this.binisIstasyonId = binisIstasyonId;
    }

    public String getVarisTarihi() {
        return varisTarihi;
    }

    public void setVarisTarihi(String varisTarihi) {
        this.varisTarihi = varisTarihi;
    }

    public long getSeferBaslikId() {
        return seferBaslikId;
    }

    public void setSeferBaslikId(long seferBaslikId) {
        this.seferBaslikId = seferBaslikId;
    }

    public int getBiletTipi() {
        return biletTipi;
    }

    public void setBiletTipi(int biletTipi) {
        this.biletTipi = biletTipi;
    }

    public int getSureDK() {
        return sureDK;
    }

    public void setSureDK(int sureDK) {
        this.sureDK = sureDK;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getVagonTipi() {
        return vagonTipi;
    }

    public String getTrenNO() {
        return trenNO;
    }

    public void setTrenNO(String trenNO) {
        this.trenNO = trenNO;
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
}
