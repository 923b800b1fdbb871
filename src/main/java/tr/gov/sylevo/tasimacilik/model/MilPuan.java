/*
 * Holds a mile point account: total points, points used, and the card number, CVC and expiry it is
 * tied to.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Mil puan bilgilerini tutan sınıf
 */
public class MilPuan implements Serializable {

    private final double toplamPuan;
    private final String kartNumarasi;
    private final int cvc;
    /**
     * sonKullanmaTarihi is kept as an int, not as a date type.
     */
    private final int sonKullanmaTarihi;
    /**
     * Only kullanilan is mutable; the total and card fields are final and fixed at construction,
     * so updating the used amount never changes toplamPuan.
     */
    private double kullanilan;

    public MilPuan(double toplamPuan, double kullanilan, String kartNumarasi, int cvc, int sonKullanmaTarihi) {
        this.toplamPuan = toplamPuan;
        this.kullanilan = kullanilan;
        this.kartNumarasi = kartNumarasi;
        this.cvc = cvc;
        this.sonKullanmaTarihi = sonKullanmaTarihi;
    }

    public double getToplamPuan() {
        return toplamPuan;
    }

    public double getKullanilan() {
        return kullanilan;
    }

    public String getKartNumarasi() {
        return kartNumarasi;
    }

    public int getCvc() {
        return cvc;
    }

    public int getSonKullanmaTarihi() {
        return sonKullanmaTarihi;
    }

    public void setKullanilan(double kullanilan) {
        this.kullanilan = kullanilan;
    }
}
