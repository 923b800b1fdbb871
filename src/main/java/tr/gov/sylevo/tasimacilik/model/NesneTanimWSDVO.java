/*
 * Holds one object definition: its ids, grid size in rows and columns, name, file name and mime
 * type, three flags, and optional image bytes. jsonToObject reads these from a JSON object,
 * turning the resimDosyasi JSON array into bytes through Util.getImageByte only when that key
 * exists.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Nesne tanımı ve resim dosyası ile ilgili bilgileri tutan sınıf
 */
public class NesneTanimWSDVO implements Serializable {

    private long nesneTanimId;
    private int nesneNo;
    /**
     * sizeInBytes is taken as sent and is not checked against the length of resimDosyasi.
     */
    private int sizeInBytes;
    private int satirSayisi;
    private int sutunSayisi;
    private String dosyaAdi;
    private String mimetype;
    private String nesneAdi;
    private boolean satilabilir;
    private boolean kompartman;
    private boolean masa;
    /**
     * May be null: jsonToObject leaves it null when the JSON has no resimDosyasi key, and the
     * no-argument constructor never sets it.
     */
    private byte[] resimDosyasi;

    /**
     * Stores the given byte array reference as is, so later changes to that array by the caller
     * show through getResimDosyasi.
     */
    public NesneTanimWSDVO(long nesneTanimId, int nesneNo, int sizeInBytes, int satirSayisi, int sutunSayisi, String dosyaAdi, String mimetype, String nesneAdi, boolean satilabilir, boolean kompartman, boolean masa, byte[] resimDosyasi) {
        this.nesneTanimId = nesneTanimId;
        this.nesneNo = nesneNo;
        this.sizeInBytes = sizeInBytes;
        this.satirSayisi = satirSayisi;
        this.sutunSayisi = sutunSayisi;
        this.dosyaAdi = dosyaAdi;
        this.mimetype = mimetype;
        this.nesneAdi = nesneAdi;
        this.satilabilir = satilabilir;
        this.kompartman = kompartman;
        this.masa = masa;
        this.resimDosyasi = resimDosyasi;
    }

    public NesneTanimWSDVO() {
    }

    static public NesneTanimWSDVO jsonToObject(JSONObject jsonObject) throws JSONException {

        // Starts as null so that a JSON object without resimDosyasi yields an object without image
        // bytes rather than failing.
        byte[] resimByte = null;
        if (jsonObject.has("resimDosyasi")) {
            resimByte = Util.getImageByte(jsonObject.getJSONArray("resimDosyasi"));

        }

        // Every key except resimDosyasi is required; a missing or wrongly typed one throws
        // JSONException and no object is returned. Keys are read in constructor argument order, so
        // any change to the constructor's parameters must be mirrored here.
        return new NesneTanimWSDVO(
                jsonObject.getLong("nesneTanimId"),
                jsonObject.getInt("nesneNo"),
                jsonObject.getInt("sizeInBytes"),
                jsonObject.getInt("satirSayisi"),
                jsonObject.getInt("sutunSayisi"),
                jsonObject.getString("dosyaAdi"),
                jsonObject.getString("mimetype"),
                jsonObject.getString("nesneAdi"),
                jsonObject.getBoolean("satilabilir"),
                jsonObject.getBoolean("kompartman"),
                jsonObject.getBoolean("masa"),
                resimByte
        );
    }

    public long getNesneTanimId() {
        return nesneTanimId;
    }

    public void setNesneTanimId(long nesneTanimId) {
        this.nesneTanimId = nesneTanimId;
    }

    public int getNesneNo() {
        return nesneNo;
    }

    public void setNesneNo(int nesneNo) {
        this.nesneNo = nesneNo;
    }

    public int getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(int sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public int getSatirSayisi() {
        return satirSayisi;
    }

    public void setSatirSayisi(int satirSayisi) {
        this.satirSayisi = satirSayisi;
    }

    public int getSutunSayisi() {
        return sutunSayisi;
    }

    public void setSutunSayisi(int sutunSayisi) {
        this.sutunSayisi = sutunSayisi;
    }

    public String getDosyaAdi() {
        return dosyaAdi;
    }

    public void setDosyaAdi(String dosyaAdi) {
        this.dosyaAdi = dosyaAdi;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getNesneAdi() {
        return nesneAdi;
    }

    public void setNesneAdi(String nesneAdi) {
        this.nesneAdi = nesneAdi;
    }

    public boolean isSatilabilir() {
        return satilabilir;
    }

    public void setSatilabilir(boolean satilabilir) {
        this.satilabilir = satilabilir;
    }

    public boolean isKompartman() {
        return kompartman;
    }

    public void setKompartman(boolean kompartman) {
        this.kompartman = kompartman;
    }

    public boolean isMasa() {
        return masa;
    }

    public void setMasa(boolean masa) {
        this.masa = masa;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it alters this object's image.
     */
    public byte[] getResimDosyasi() {
        return resimDosyasi;
    }

    public void setResimDosyasi(byte[] resimDosyasi) {
        this.resimDosyasi = resimDosyasi;
    }
}
