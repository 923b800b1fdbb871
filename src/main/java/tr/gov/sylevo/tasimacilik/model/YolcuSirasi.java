/*
 * Passenger order entry: the constructor fixes status, gender order and index, which have no
 * setters, while the name is the one field that can change later.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Yolcunun sira bilgisini tutar.
 *
 */
public class YolcuSirasi implements Serializable {
    private int durum;
    /**
     * Cinsiyet sirasi.
     */
    private int cinsiyetSira;
    /**
     * Yolcunun indeksi.
     */
    private int index;

    public YolcuSirasi(int durum, int cinsiyetSira, int index) {
        this.durum = durum;
        this.cinsiyetSira = cinsiyetSira;
        this.index = index;
    }

    public int getDurum() {
        return durum;
    }

    public int getCinsiyetSira() {
        return cinsiyetSira;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Yolcu adi soyadi.
     */
    private String adSoyad;

    public String getAdSoyad() {
        return adSoyad;
    }

    /**
     * adSoyad is not a constructor argument, so it stays null until this is called.
     */
    public void setAdSoyad(String adSoyad) {
        this.adSoyad = adSoyad;
    }
}
