package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * There are no accessors or constructor. Fields can be filled or read only through reflection or
 * Java serialization.
 */
public class DegisiklikSonucWSDVO implements Serializable {
    /**
     * Amounts are double, so sums and differences can carry binary rounding error.
     */
    private double degisenBiletMiktar;//Degisikligi yapilan biletin ilgili kismin miktari
    private int degisiklikYapSonucKod;//değişiklik yapıldıktan sonraki sonuç kodu
    private int degisiklikYapilabilirMiSonucKod;//değişiklik yapabilir mi sonuç kodu
    private double sonucOdenecekMiktar;//Degisiklik sonucu degisiklik yapan kisinin odemesi gereken tutar
    /**
     * Plain int code with no range check. It reads 0 until filled.
     */
    private int degGeriOdemeTipi;//Degisiklik sonucu degisimi yapan kisinin eger odemesi gerekiyor ise odemesi istenen metod
    private boolean posIade;
    private boolean posIptal;
    private boolean fazlaOdemePuanOlarakYapilabilir;//Degisiklik sonucu daha dusuk ucretli bilet secilir ise puan olarak odeme yapilmak istenir ise sistemin cevap olarak donecegi flag
    private boolean fazlaOdemePuanOlarakYapilsin;//Degisiklik sonucu daha dusuk ucretli bilet secilir ise puan olarak yapilacagina iliskin degiskenin set edilecegi flag
    /**
     * Iade edilecek miktar.
     */
    private double iadeEdilecekMiktar;
    /**
     * Nakit iadenin kupon olarak yapilip yapilmayacagini belirtir.
     */
    private boolean nakitIadeKuponuOde;
    /**
     * Fazla odemenin iade kuponu olarak yapilip yapilamayacagini belirtir.
     */
    private boolean fazlaOdemeIadeKuponuOlarakYapilabilir;
    /**
     * Toplam kesinti miktari.
     */
    private double toplamKesinti;
}
