/*
 * Groups, for one carriage type, its remaining counts, three ticket prices, a code and its list of
 * Vagon objects. Every field except gosterimArtiUcret is final and set only by the constructor.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

public class VagonTipleriBosYerUcret implements Serializable {
    private final long vagonTipId;
    private final String vagonTip;
    private final int mevkiNo;
    private final int kalanSayi;
    private final double hesapliBiletFiyati;
    private final double standartBiletFiyati;
    private final double esnekBiletFiyati;
    private final int ubsKodu;
    /**
     * The list is kept as the reference passed in, and getVagonListesi returns that same list, so
     * changes made by the caller or by a reader show up here.
     */
    private final List<Vagon> vagonListesi;
    private double gosterimArtiUcret;
    private final int kalanEngelliKoltukSayisi;

    /**
     * Arguments are positional and several share a type, so the three consecutive price doubles
     * can be swapped without a compile error. kalanSayi and kalanEngelliKoltukSayisi are not
     * checked against each other or against the bosYer values in vagonListesi.
     */
    public VagonTipleriBosYerUcret(long vagonTipId, String vagonTip, int mevkiNo, int kalanSayi, double hesapliBiletFiyati, double standartBiletFiyati, double esnekBiletFiyati, int ubsKodu, List<Vagon> vagonListesi, double gosterimArtiUcret, int kalanEngelliKoltukSayisi) {
        this.vagonTipId = vagonTipId;
        this.vagonTip = vagonTip;
        this.mevkiNo = mevkiNo;
        this.kalanSayi = kalanSayi;
        this.hesapliBiletFiyati = hesapliBiletFiyati;
        this.standartBiletFiyati = standartBiletFiyati;
        this.esnekBiletFiyati = esnekBiletFiyati;
        this.ubsKodu = ubsKodu;
        this.vagonListesi = vagonListesi;
        this.gosterimArtiUcret = gosterimArtiUcret;
        this.kalanEngelliKoltukSayisi = kalanEngelliKoltukSayisi;
    }

    public long getVagonTipId() {
        return vagonTipId;
    }

    public String getVagonTip() {
        return vagonTip;
    }

    public int getMevkiNo() {
        return mevkiNo;
    }

    public int getKalanSayi() {
        return kalanSayi;
    }

    public double getHesapliBiletFiyati() {
        return hesapliBiletFiyati;
    }

    public double getStandartBiletFiyati() {
        return standartBiletFiyati;
    }

    public double getEsnekBiletFiyati() {
        return esnekBiletFiyati;
    }

    public int getUbsKodu() {
        return ubsKodu;
    }

    public List<Vagon> getVagonListesi() {
        return vagonListesi;
    }

    public double getGosterimArtiUcret() {
        return gosterimArtiUcret;
    }

    public int getKalanEngelliKoltukSayisi() {
        return kalanEngelliKoltukSayisi;
    }

    /**
     * This is the only value that can be replaced after construction; the prices and counts stay
     * as the constructor set them.
     */
    public void setGosterimArtiUcret(double gosterimArtiUcret) {
        this.gosterimArtiUcret = gosterimArtiUcret;
    }
}
