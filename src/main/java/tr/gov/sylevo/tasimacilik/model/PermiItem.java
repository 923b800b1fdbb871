/*
 * Holds one record of flat values as a serializable bean: integer codes, long identifiers, text
 * fields and one boolean flag. Each value is read and written through a plain getter and setter
 * pair with no checks, conversions or links between fields. Nothing is computed here, so whoever
 * fills the object must keep related fields in agreement, such as a code and its accompanying
 * text. With no serialVersionUID declared, Java derives one from the class shape, so adding or
 * removing a member changes it and older serialized copies will no longer read back.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

public class PermiItem implements Serializable {

    /**
     * Integer codes start at 0 until set, so a caller cannot tell an unset code from a real code
     * of 0.
     */
    private int bagliKurum;
    private int bolge;
    private int calisanGrubu;
    private int kkyClient;
    private int tip;
    private int yon;
    /**
     * The six long identifiers likewise start at 0, with the same problem of telling unset from
     * zero.
     */
    private long binisIstId;
    private long durak1IstId;
    private long durak2IstId;
    private long inisIstId;
    private long seferBaslikId;
    private long varisIstId;

    /**
     * Every text field starts as the empty string rather than null, so getters return a non-null
     * value on a fresh object. A setter called with null does replace that value, since none of
     * the setters checks its argument.
     */
    private String permiId = "";
    private String permiNo = "";
    private String sicilNo = "";
    /**
     * The validity start and end are kept as raw text in whatever format the filler used. Nothing
     * here parses them or checks that the start comes before the end.
     */
    private String gecerlilikBasTar = "";
    private String gecerlilikBitTar = "";
    private String tipAck = "";
    private String yonAck = "";
    private String kalkisIstKod = "";
    private String kalkisIstAd = "";
    /**
     * kalkisIstId is text while the matching varisIstId is a long, so comparing or pairing the two
     * needs an explicit conversion by the caller.
     */
    private String kalkisIstId = "";
    private String varisIstKod = "";
    private String varisIstAd = "";
    private String durak1Kod = "";
    private String durak1IstAd = "";
    private String durak2Kod = "";
    private String durak2IstAd = "";
    private String yakinlikAck = "";
    private String yolcuAd = "";
    private String yolcuSoyad = "";
    private String bolgeAck = "";
    private String kkyClientAck = "";
    private String calisanGrubuAck = "";
    private String unite = "";
    private String persa = "";

    /**
     * gecerliMi is stored separately from the validity dates above; setting one never updates the
     * other.
     */
    private boolean gecerliMi;

    /**
     * A fresh instance relies only on the field initializers: empty text, zeros and false.
     */
    public PermiItem() {
    }

    public String getPermiId() {
        return permiId;
    }

    public void setPermiId(String permiId) {
        this.permiId = permiId;
    }

    public String getPermiNo() {
        return permiNo;
    }

    public void setPermiNo(String permiNo) {
        this.permiNo = permiNo;
    }

    public String getSicilNo() {
        return sicilNo;
    }

    public void setSicilNo(String sicilNo) {
        this.sicilNo = sicilNo;
    }

    public String getGecerlilikBasTar() {
        return gecerlilikBasTar;
    }

    public void setGecerlilikBasTar(String gecerlilikBasTar) {
        this.gecerlilikBasTar = gecerlilikBasTar;
    }

    public String getGecerlilikBitTar() {
        return gecerlilikBitTar;
    }

    public void setGecerlilikBitTar(String gecerlilikBitTar) {
        this.gecerlilikBitTar = gecerlilikBitTar;
    }

    public int getTip() {
        return tip;
    }

    /**
     * Setting tip leaves tipAck unchanged. The same holds for yon, bolge, kkyClient and
     * calisanGrubu and their Ack texts, so update both fields of a pair together.
     */
    public void setTip(int tip) {
        this.tip = tip;
    }

    public String getTipAck() {
        return tipAck;
    }

    public void setTipAck(String tipAck) {
        this.tipAck = tipAck;
    }

    public int getYon() {
        return yon;
    }

    public void setYon(int yon) {
        this.yon = yon;
    }

    public String getYonAck() {
        return yonAck;
    }

    public void setYonAck(String yonAck) {
        this.yonAck = yonAck;
    }

    public String getKalkisIstKod() {
        return kalkisIstKod;
    }

    public void setKalkisIstKod(String kalkisIstKod) {
        this.kalkisIstKod = kalkisIstKod;
    }

    public String getKalkisIstAd() {
        return kalkisIstAd;
    }

    public void setKalkisIstAd(String kalkisIstAd) {
        this.kalkisIstAd = kalkisIstAd;
    }

    public String getKalkisIstId() {
        return kalkisIstId;
    }

    public void setKalkisIstId(String kalkisIstId) {
        this.kalkisIstId = kalkisIstId;
    }

    public String getVarisIstKod() {
        return varisIstKod;
    }

    public void setVarisIstKod(String varisIstKod) {
        this.varisIstKod = varisIstKod;
    }

    public String getVarisIstAd() {
        return varisIstAd;
    }

    public void setVarisIstAd(String varisIstAd) {
        this.varisIstAd = varisIstAd;
    }

    public long getVarisIstId() {
        return varisIstId;
    }

    public void setVarisIstId(long varisIstId) {
        this.varisIstId = varisIstId;
    }

    public String getDurak1Kod() {
        return durak1Kod;
    }

    public void setDurak1Kod(String durak1Kod) {
        this.durak1Kod = durak1Kod;
    }

    public String getDurak2Kod() {
        return durak2Kod;
    }

    public void setDurak2Kod(String durak2Kod) {
        this.durak2Kod = durak2Kod;
    }

    public String getYakinlikAck() {
        return yakinlikAck;
    }

    public void setYakinlikAck(String yakinlikAck) {
        this.yakinlikAck = yakinlikAck;
    }

    public String getYolcuAd() {
        return yolcuAd;
    }

    public void setYolcuAd(String yolcuAd) {
        this.yolcuAd = yolcuAd;
    }

    public String getYolcuSoyad() {
        return yolcuSoyad;
    }

    public void setYolcuSoyad(String yolcuSoyad) {
        this.yolcuSoyad = yolcuSoyad;
    }

    /**
     * Returns the stored flag only; it does not compare the validity dates with the current time.
     */
    public boolean isGecerliMi() {
        return gecerliMi;
    }

    public void setGecerliMi(boolean gecerliMi) {
        this.gecerliMi = gecerliMi;
    }

    public int getBolge() {
        return bolge;
    }

    public void setBolge(int bolge) {
        this.bolge = bolge;
    }

    public String getBolgeAck() {
        return bolgeAck;
    }

    public void setBolgeAck(String bolgeAck) {
        this.bolgeAck = bolgeAck;
    }

    public int getKkyClient() {
        return kkyClient;
    }

    public void setKkyClient(int kkyClient) {
        this.kkyClient = kkyClient;
    }

    public String getKkyClientAck() {
        return kkyClientAck;
    }

    public void setKkyClientAck(String kkyClientAck) {
        this.kkyClientAck = kkyClientAck;
    }

    public int getBagliKurum() {
        return bagliKurum;
    }

    public void setBagliKurum(int bagliKurum) {
        this.bagliKurum = bagliKurum;
    }

    public int getCalisanGrubu() {
        return calisanGrubu;
    }

    public void setCalisanGrubu(int calisanGrubu) {
        this.calisanGrubu = calisanGrubu;
    }

    public String getCalisanGrubuAck() {
        return calisanGrubuAck;
    }

    public void setCalisanGrubuAck(String calisanGrubuAck) {
        this.calisanGrubuAck = calisanGrubuAck;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }

    public String getPersa() {
        return persa;
    }

    public void setPersa(String persa) {
        this.persa = persa;
    }

    /**
     * binisIstId and inisIstId are kept apart from the kalkis and varis fields, and the class has
     * no rule tying them together.
     */
    public long getBinisIstId() {
        return binisIstId;
    }

    public void setBinisIstId(long binisIstId) {
        this.binisIstId = binisIstId;
    }

    public long getInisIstId() {
        return inisIstId;
    }

    public void setInisIstId(long inisIstId) {
        this.inisIstId = inisIstId;
    }

    public long getSeferBaslikId() {
        return seferBaslikId;
    }

    public void setSeferBaslikId(long seferBaslikId) {
        this.seferBaslikId = seferBaslikId;
    }

    public String getDurak1IstAd() {
        return durak1IstAd;
    }

    public void setDurak1IstAd(String durak1IstAd) {
        this.durak1IstAd = durak1IstAd;
    }

    /**
     * Each stop has three values (code, name and id), and each is set on its own. A stop that is
     * only partly filled keeps "" or 0 in the values that were not set.
     */
    public long getDurak1IstId() {
        return durak1IstId;
    }

    public void setDurak1IstId(long durak1IstId) {
        this.durak1IstId = durak1IstId;
    }

    public String getDurak2IstAd() {
        return durak2IstAd;
    }

    public void setDurak2IstAd(String durak2IstAd) {
        this.durak2IstAd = durak2IstAd;
    }

    public long getDurak2IstId() {
        return durak2IstId;
    }

    public void setDurak2IstId(long durak2IstId) {
        this.durak2IstId = durak2IstId;
    }

}
