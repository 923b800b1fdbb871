/*
 * Holds one tariff's settings as a serializable bean with getters and setters, plus a copy
 * constructor that makes a separate object with the same field values. Text fields other than
 * dogumTarihi start as null, while dogumTarihi starts as the empty string. Numbers start at 0 and
 * flags start at false.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Tarife Sınıfı
 */

public class Tarife implements Serializable {

    private long tariffId;
    private String trainTypeBits;
    private String tariffName;
    private String detail;
    private String ticketTypes;
    /**
     * This is the only text field with a non-null default, so getDogumTarihi returns "" on a fresh
     * instance.
     */
    private String dogumTarihi = "";
    /**
     * discount is a float while ekUcret is a double, so arithmetic that mixes the two promotes
     * discount to double.
     */
    private float discount;
    private double ekUcret;
    private int tarifetipi;
    private int satisKanali;
    private int ordering;
    /**
     * ageMonthMin and ageMonthMax are stored as given, with no check that the minimum does not
     * exceed the maximum.
     */
    private int ageMonthMin;
    private int ageMonthMax;
    private boolean active;
    private boolean cinsiyetKontroluYok;
    private boolean kartZorunlu;

    public Tarife() {
    }

    /**
     * Copies all sixteen fields through the source's getters; the String fields are shared
     * references, which does no harm because strings are immutable. Any new field must also be
     * copied here, or copies will silently keep its default value. Passing null throws
     * NullPointerException on the first getter call.
     */
    public Tarife(Tarife tarife) {
        this.tariffId = tarife.getTariffId();
        this.tariffName = tarife.getTariffName();
        this.detail = tarife.getDetail();
        this.discount = tarife.getDiscount();
        this.tarifetipi = tarife.getTarifetipi();
        this.ticketTypes = tarife.getTicketTypes();
        this.kartZorunlu = tarife.isKartZorunlu();
        this.satisKanali = tarife.getSatisKanali();
        this.ordering = tarife.getOrdering();
        this.active = tarife.isActive();
        this.ekUcret = tarife.getEkUcret();
        this.trainTypeBits = tarife.getTrainTypeBits();
        this.cinsiyetKontroluYok = tarife.isCinsiyetKontroluYok();
        this.ageMonthMin = tarife.getAgeMonthMin();
        this.ageMonthMax = tarife.getAgeMonthMax();
        this.dogumTarihi = tarife.getDogumTarihi();
    }

    /**
     * Requires tariffName to be set: on a fresh instance it is null and trim() throws
     * NullPointerException. Surrounding spaces are removed, so "  Standard  " prints as
     * "Standard".
     */
    @Override
    public String toString() {
        return tariffName.trim();
    }

    public long getTariffId() {
        return tariffId;
    }

    public void setTariffId(long tariffId) {
        this.tariffId = tariffId;
    }

    public String getTariffName() {
        return tariffName;
    }

    public void setTariffName(String tariffName) {
        this.tariffName = tariffName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public int getTarifetipi() {
        return tarifetipi;
    }

    public void setTarifetipi(int tarifetipi) {
        this.tarifetipi = tarifetipi;
    }

    public String getTicketTypes() {
        return ticketTypes;
    }

    public void setTicketTypes(String ticketTypes) {
        this.ticketTypes = ticketTypes;
    }

    public boolean isKartZorunlu() {
        return kartZorunlu;
    }

    public void setKartZorunlu(boolean kartZorunlu) {
        this.kartZorunlu = kartZorunlu;
    }

    public int getSatisKanali() {
        return satisKanali;
    }

    public void setSatisKanali(int satisKanali) {
        this.satisKanali = satisKanali;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getEkUcret() {
        return ekUcret;
    }

    public void setEkUcret(double ekUcret) {
        this.ekUcret = ekUcret;
    }

    public String getTrainTypeBits() {
        return trainTypeBits;
    }

    public void setTrainTypeBits(String trainTypeBits) {
        this.trainTypeBits = trainTypeBits;
    }

    public boolean isCinsiyetKontroluYok() {
        return cinsiyetKontroluYok;
    }

    public void setCinsiyetKontroluYok(boolean cinsiyetKontroluYok) {
        this.cinsiyetKontroluYok = cinsiyetKontroluYok;
    }

    public int getAgeMonthMin() {
        return ageMonthMin;
    }

    public void setAgeMonthMin(int ageMonthMin) {
        this.ageMonthMin = ageMonthMin;
    }

    public int getAgeMonthMax() {
        return ageMonthMax;
    }

    public void setAgeMonthMax(int ageMonthMax) {
        this.ageMonthMax = ageMonthMax;
    }

    public String getDogumTarihi() {
        return dogumTarihi;
    }

    public void setDogumTarihi(String dogumTarihi) {
        this.dogumTarihi = dogumTarihi;
    }
}
