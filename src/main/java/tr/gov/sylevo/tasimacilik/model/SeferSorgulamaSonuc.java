/*
 * Serializable result of a trip search: fares, train and trip ids, change, refund and open-ticket
 * permissions per ticket class, stations and times, stops, and availability and price by wagon
 * type. Only the wagon-type list has accessors; every other field is declared here without a
 * getter or setter.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

/**
 * Sefer sorgulama sonuç.
 */
public class SeferSorgulamaSonuc implements Serializable {
    private double minimumTasimaUcreti;
    private int seferId;
    private int trenId;
    private int rezUcretTutari;
    private int rezUcretOrani;
    private boolean standartBiletAcigaCevirme;
    private boolean standartBiletIade;
    private boolean esnekBiletDegisiklik;
    private boolean esnekBiletIade;
    private boolean esnekBiletAcigaCevirme;
    private boolean standartBiletDegisiklik;
    private boolean hesapliBiletIade;
    private boolean hesapliBiletDegisiklik;
    private boolean hesapliBiletAcigaCevirme;
    private boolean bolgeselTren;
    private boolean tersTren;
    private int vagonHaritasindanKoltukSecimi;
    private int seyahatTuru;
    private String inisTarih;
    private String binisTarih;
    private String inisIstasyonu;
    private String binisIstasyonu;
    private int esnekBiletDegisiklikHakki;
    private int standartBiletDegisiklikHakki;
    private int hesapliBiletDegisiklikHakki;
    private int aktarmaNo;
    private int aktarmaSiraNo;
    /**
     * Durus, like KirilimOrtakVagonlarDVO and SeferGosterimDVO below, is a package-private
     * Serializable class that declares no fields.
     */
    private List<Durus> durusTablosu;
    private int rezDurum;
    private int satisDurum;
    private List<KirilimOrtakVagonlarDVO> kirilimOrtakVagonlarDVOs;
    private SeferGosterimDVO seferGosterimDVO;
    private int trenTuruTktId;
    private List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretListesi;
    private String trenKodu;
    private String trenTipi;
    private String trenAdi;
    private String seferAdi;

    /**
     * Returns the stored list itself, which is null until the setter is called.
     */
    public List<VagonTipleriBosYerUcret> getVagonTipleriBosYerUcretListesi() {
        return vagonTipleriBosYerUcretListesi;
    }

    /**
     * Keeps the caller's reference, so later changes to that list show here.
     */
    public void setVagonTipleriBosYerUcretListesi(List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretListesi) {
        this.vagonTipleriBosYerUcretListesi = vagonTipleriBosYerUcretListesi;
    }
}
