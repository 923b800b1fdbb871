/*
 * Holds one station's identity, location, contact details and accessibility flags, and builds them
 * from JSON. jsonArrayToList walks a JSON array and hands each element to jsonToObject, which
 * fills a fresh object through its setters key by key. Apart from fax, every key it reads is
 * required, and istasyonSehir is never read from JSON at all.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * İstasyonlar ile ilgili bilgileri tutan sınıf
 */
public class IstasyonBilgisi implements Serializable {

    private long istasyonId;
    private String istasyonKodu;
    private String istasyonAdi;
    private String enlem;
    private String boylam;
    private String rakim;
    private String telefon;
    private String fax;
    private String eposta;
    /**
     * Boolean fields default to false, which is also what both constructors leave them as until
     * jsonToObject or a setter changes them.
     */
    private boolean istasyonDurumu;
    private boolean engelliRampasi;
    private boolean tasimaPlatformu;
    private boolean tekerlekliSandalye;
    private boolean haritaGosterimi;
    private boolean satisSorgudaGelsin;
    /**
     * Not filled by jsonToObject, so stations built from JSON keep null here until the setter is
     * used.
     */
    private String istasyonSehir;
    private String bolgeKodu;

    public IstasyonBilgisi() {
    }

    /**
     * Sets only the code and name; the other strings stay null, the id stays 0 and every flag
     * stays false.
     */
    public IstasyonBilgisi(String istasyonKodu, String istasyonAdi) {
        this.istasyonKodu = istasyonKodu;
        this.istasyonAdi = istasyonAdi;
    }

    /**
     * Keeps the array order, and an empty array gives an empty list. Each element is cast to
     * JSONObject, so a non-object element throws ClassCastException, and the first element that
     * jsonToObject rejects aborts the whole list with that exception.
     */
    public static List<IstasyonBilgisi> jsonArrayToList(JSONArray jsonArray) throws JSONException {

        List<IstasyonBilgisi> istasyonBilgisiList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            istasyonBilgisiList.add(jsonToObject((JSONObject) jsonArray.get(i)));
        }

        return istasyonBilgisiList;
    }

    public static IstasyonBilgisi jsonToObject(JSONObject jsonObject) throws JSONException {

        IstasyonBilgisi istasyonBilgisi = new IstasyonBilgisi();

        // Each getLong, getString and getBoolean call throws JSONException when its key is missing
        // or its value cannot be converted, so a station with any required key absent is not built
        // at all.
        istasyonBilgisi.setIstasyonId(jsonObject.getLong("istasyonId"));
        istasyonBilgisi.setIstasyonKodu(jsonObject.getString("istasyonKodu"));
        istasyonBilgisi.setIstasyonAdi(jsonObject.getString("istasyonAdi"));
        // enlem, boylam and rakim are kept as the strings sent, with no parsing into numbers, so
        // any numeric use must parse them first.
        istasyonBilgisi.setEnlem(jsonObject.getString("enlem"));
        istasyonBilgisi.setBoylam(jsonObject.getString("boylam"));
        istasyonBilgisi.setRakim(jsonObject.getString("rakim"));
        istasyonBilgisi.setTelefon(jsonObject.getString("telefon"));

        // fax is the only optional key; when it is absent the field stays null, which callers of
        // getFax must handle.
        if (jsonObject.has("fax"))
            istasyonBilgisi.setFax(jsonObject.getString("fax"));

        istasyonBilgisi.setEposta(jsonObject.getString("eposta"));
        // The flags come straight from JSON; org.json getBoolean also accepts the strings "true"
        // and "false".
        istasyonBilgisi.setIstasyonDurumu(jsonObject.getBoolean("istasyonDurumu"));
        istasyonBilgisi.setEngelliRampasi(jsonObject.getBoolean("engelliRampasi"));
        istasyonBilgisi.setTasimaPlatformu(jsonObject.getBoolean("tasimaPlatformu"));
        istasyonBilgisi.setTekerlekliSandalye(jsonObject.getBoolean("tekerlekliSandalye"));
        istasyonBilgisi.setHaritaGosterimi(jsonObject.getBoolean("haritaGosterimi"));
        istasyonBilgisi.setSatisSorgudaGelsin(jsonObject.getBoolean("satisSorgudaGelsin"));
        istasyonBilgisi.setBolgeKodu(jsonObject.getString("bolgeKodu"));

        return istasyonBilgisi;
    }

    public long getIstasyonId() {
        return istasyonId;
    }

    public void setIstasyonId(long istasyonId) {
        this.istasyonId = istasyonId;
    }

    public String getIstasyonKodu() {
        return istasyonKodu;
    }

    public void setIstasyonKodu(String istasyonKodu) {
        this.istasyonKodu = istasyonKodu;
    }

    public String getIstasyonAdi() {
        return istasyonAdi;
    }

    public void setIstasyonAdi(String istasyonAdi) {
        this.istasyonAdi = istasyonAdi;
    }

    public String getEnlem() {
        return enlem;
    }

    public void setEnlem(String enlem) {
        this.enlem = enlem;
    }

    public String getBoylam() {
        return boylam;
    }

    public void setBoylam(String boylam) {
        this.boylam = boylam;
    }

    public String getRakim() {
        return rakim;
    }

    public void setRakim(String rakim) {
        this.rakim = rakim;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEposta() {
        return eposta;
    }

    public void setEposta(String eposta) {
        this.eposta = eposta;
    }

    public boolean isIstasyonDurumu() {
        return istasyonDurumu;
    }

    public void setIstasyonDurumu(boolean istasyonDurumu) {
        this.istasyonDurumu = istasyonDurumu;
    }

    public boolean isEngelliRampasi() {
        return engelliRampasi;
    }

    public void setEngelliRampasi(boolean engelliRampasi) {
        this.engelliRampasi = engelliRampasi;
    }

    public boolean isTasimaPlatformu() {
        return tasimaPlatformu;
    }

    public void setTasimaPlatformu(boolean tasimaPlatformu) {
        this.tasimaPlatformu = tasimaPlatformu;
    }

    public boolean isTekerlekliSandalye() {
        return tekerlekliSandalye;
    }

    public void setTekerlekliSandalye(boolean tekerlekliSandalye) {
        this.tekerlekliSandalye = tekerlekliSandalye;
    }

    public boolean isHaritaGosterimi() {
        return haritaGosterimi;
    }

    public void setHaritaGosterimi(boolean haritaGosterimi) {
        this.haritaGosterimi = haritaGosterimi;
    }

    public boolean isSatisSorgudaGelsin() {
        return satisSorgudaGelsin;
    }

    public void setSatisSorgudaGelsin(boolean satisSorgudaGelsin) {
        this.satisSorgudaGelsin = satisSorgudaGelsin;
    }

    public String getIstasyonSehir() {
        return istasyonSehir;
    }

    public void setIstasyonSehir(String istasyonSehir) {
        this.istasyonSehir = istasyonSehir;
    }

    public String getBolgeKodu() {
        return bolgeKodu;
    }

    public void setBolgeKodu(String bolgeKodu) {
        this.bolgeKodu = bolgeKodu;
    }
}
