/*
 * Holds one seat's number, status code and car order, plus the fare, the permi details attached to
 * it and its row and column inside the car. Fields are filled through the four-argument
 * constructor or the setters, and nothing here checks that hasPermi agrees with permiItem.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Koltukların durumu ve koltuk ile ilgili bilgileri tutan sınıf
 */
public class KoltukDurumu implements Serializable {

    private String koltukNo;
    /**
     * durum is an int code whose meaning is set by callers; this class only stores it.
     */
    private int durum;
    private int vagonSiraNo;

    /**
     * Koltukta permi olup olmadığını tutar
     */
    private boolean hasPermi = false;

    /**
     * Koltuğun permi yakınlık açıklamasını tutar
     */
    private String permiYakinlikAck = "";

    /**
     * Bu koltuktaki permi bilgisini tutar
     */
    private PermiItem permiItem;

    private Tarife tarife;

    /**
     * Koltuğun vagon içindeki satır ve sütun numarası
     */
    private int vagonSatirNo;
    /**
     * Column position paired with vagonSatirNo; both stay 0 after either constructor until their
     * setters are called.
     */
    private int vagonSutunNo;

    /**
     * Sets the seat, status, car order and fare; the permi fields keep their defaults of false, an
     * empty description and a null item.
     */
    public KoltukDurumu(String koltukNo, int durum, int vagonSiraNo, Tarife tarife) {
        this.koltukNo = koltukNo;
        this.durum = durum;
        this.vagonSiraNo = vagonSiraNo;
        this.tarife = tarife;
    }

    /**
     * Leaves every field at its default, so getKoltukNo and getTarife return null until set.
     */
    public KoltukDurumu() {
    }

    public String getKoltukNo() {
        return koltukNo;
    }

    public int getDurum() {
        return durum;
    }

    public int getVagonSiraNo() {
        return vagonSiraNo;
    }

    public void setDurum(int durum) {
        this.durum = durum;
    }

    public void setKoltukNo(String koltukNo) {
        this.koltukNo = koltukNo;
    }

    public void setVagonSiraNo(int vagonSiraNo) {
        this.vagonSiraNo = vagonSiraNo;
    }

    public Tarife getTarife() {
        return tarife;
    }

    public void setTarife(Tarife tarife) {
        this.tarife = tarife;
    }

    public PermiItem getPermiItem() {
        return permiItem;
    }

    public void setPermiItem(PermiItem permiItem) {
        this.permiItem = permiItem;
    }

    public boolean isHasPermi() {
        return hasPermi;
    }

    public void setHasPermi(boolean hasPermi) {
        this.hasPermi = hasPermi;
    }

    public String getPermiYakinlikAck() {
        return permiYakinlikAck;
    }

    public void setPermiYakinlikAck(String permiYakinlikAck) {
        this.permiYakinlikAck = permiYakinlikAck;
    }



    public int getVagonSutunNo() {
        return vagonSutunNo;
    }

    public void setVagonSutunNo(int vagonSutunNo) {
        this.vagonSutunNo = vagonSutunNo;
    }

    public int getVagonSatirNo() {
        return vagonSatirNo;
    }

    public void setVagonSatirNo(int vagonSatirNo) {
        this.vagonSatirNo = vagonSatirNo;
    }
}
