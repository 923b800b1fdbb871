/*
 * Carries one trip's data as a Serializable value object with no logic beyond getters and setters.
 * Two constructors set the core fields, the longer one also setting captcha and gunNotu; all other
 * fields start at Java defaults and are filled through setters. Nine fields have no setter, so
 * after the no-argument constructor they stay null, zero or default.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.utility.Constant;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding or
 * removing fields changes it and older serialized forms will not load.
 */
public class Trip implements Serializable {

	private String aktarmaNo;
    private String aktarmaSiraNo;
    private String trenAdi;
    private Constant.TrenTipi trenTipi;
    /**
     * Date is mutable, and getBinisTarih and getInisTarih return this same object, so changing a
     * returned Date changes this Trip.
     */
    private Date binisTarih;
    private Date inisTarih;
    /**
     * The constructors store the caller's list reference as is. Serializing a Trip also serializes
     * this list and its elements, so they must be serializable for that to succeed.
     */
    private List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretList;
    private String binisIstasyonu;
    private String inisIstasyonu;
    /**
     * Only the constructors set these ids; they are 0 after the no-argument constructor.
     */
    private long binisIstasyonuId;
    private long inisIstasyonuId;
    private Constant.SeyahatYonu seyahatYonu;
    private long trenId;
    private String trenKodu;
    private String trenTuruTktId;
    private String seferAdi;
    private long seferId;
    private String satisDurum;
    private String rezDurum;
    private String vagonHaritasindanKoltukSecimi;
    /**
     * Kept as text; nothing in this class parses it.
     */
    private String rezUcretOrani;
    private String rezUcretTutari;
    private boolean bolgeselTren;

    /**
     * All boolean flags start false and change only through their setters.
     */
    private boolean hesapliBiletIade;
    private boolean hesapliBiletDegisiklik;
    private boolean standartBiletIade;
    private boolean standartBiletDegisiklik;
    private boolean esnekBiletIade;
    private boolean esnekBiletDegisiklik;
    private boolean tersTren;
    private boolean hesapliBiletAcigaCevirme;
    private boolean standartBiletAcigaCevirme;
    private boolean esnekBiletAcigaCevirme;
    /**
     * Starts at 0.0 until set.
     */
    private double minimumTasimaUcreti;
    /**
     * These counts start at 0 until set.
     */
    private int hesapliBiletDegisiklikHakki;
    private int standartBiletDegisiklikHakki;
    private int esnekBiletDegisiklikHakki;
    /**
     * The eleven-argument constructor leaves this false and gunNotu null.
     */
    private boolean captcha;
    private String gunNotu;

    /**
     * Every field starts at its default. Only setters fill it afterwards, and aktarmaNo, trenAdi,
     * trenTipi, both dates, the list, inisIstasyonu and both ids cannot be set this way.
     */
    public Trip() {
    }

    /**
     * Sets the core route fields. seyahatYonu, trenId, the price and rule fields, captcha and
     * gunNotu stay at defaults.
     */
    public Trip(String aktarmaNo, String aktarmaSiraNo, String trenAdi,
            Constant.TrenTipi trenTipi, Date binisTarih, Date inisTarih,
            List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretList,
                String binisIstasyonu, String inisIstasyonu, long binisIstasyonuId, long inisIstasyonuId) {
        this.aktarmaNo = aktarmaNo;
        this.aktarmaSiraNo = aktarmaSiraNo;
        this.trenAdi = trenAdi;
        this.trenTipi = trenTipi;
        this.binisTarih = binisTarih;
        this.inisTarih = inisTarih;
        this.vagonTipleriBosYerUcretList = vagonTipleriBosYerUcretList;
        this.binisIstasyonu = binisIstasyonu;
        this.inisIstasyonu = inisIstasyonu;
        this.binisIstasyonuId = binisIstasyonuId;
        this.inisIstasyonuId = inisIstasyonuId;
    }

    /**
     * Same as the eleven-argument constructor, plus captcha and gunNotu.
     */
    public Trip(String aktarmaNo, String aktarmaSiraNo, String trenAdi,
                Constant.TrenTipi trenTipi, Date binisTarih, Date inisTarih,
                List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretList,
                String binisIstasyonu, String inisIstasyonu, long binisIstasyonuId, long inisIstasyonuId,
                boolean captcha, String gunNotu) {
        this.aktarmaNo = aktarmaNo;
        this.aktarmaSiraNo = aktarmaSiraNo;
        this.trenAdi = trenAdi;
        this.trenTipi = trenTipi;
        this.binisTarih = binisTarih;
        this.inisTarih = inisTarih;
        this.vagonTipleriBosYerUcretList = vagonTipleriBosYerUcretList;
        this.binisIstasyonu = binisIstasyonu;
        this.inisIstasyonu = inisIstasyonu;
        this.binisIstasyonuId = binisIstasyonuId;
        this.inisIstasyonuId = inisIstasyonuId;
        this.captcha = captcha;
        this.gunNotu = gunNotu;
    }

    public String getTrenAdi() {
        return trenAdi;
    }

    public String getAktarmaNo() {
        return aktarmaNo;
    }

    public Constant.TrenTipi getTrenTipi() {
        return trenTipi;
    }

    public Date getBinisTarih() {
        return binisTarih;
    }

    public Date getInisTarih() {
        return inisTarih;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this Trip.
     */
    public List<VagonTipleriBosYerUcret> getVagonTipleriBosYerUcretList() {
        return vagonTipleriBosYerUcretList;
    }

    public void setAktarmaSiraNo(String aktarmaSiraNo) {
        this.aktarmaSiraNo = aktarmaSiraNo;
    }

    public String getAktarmaSiraNo() {
        return aktarmaSiraNo;
    }
	
	public Constant.SeyahatYonu getSeyahatYonu() {
		return seyahatYonu;
	}

	public void setSeyahatYonu(Constant.SeyahatYonu seyahatYonu) {
		this.seyahatYonu = seyahatYonu;
	}

	public long getTrenId() {
		return trenId;
	}

	public void setTrenId(long trenId) {
		this.trenId = trenId;
	}

    public String getTrenKodu() {
        return trenKodu;
    }

    public void setTrenKodu(String trenKodu) {
        this.trenKodu = trenKodu;
    }

    public String getTrenTuruTktId() {
        return trenTuruTktId;
    }

    public void setTrenTuruTktId(String trenTuruTktId) {
        this.trenTuruTktId = trenTuruTktId;
    }

    public String getSeferAdi() {
		return seferAdi;
	}

	public void setSeferAdi(String seferAdi) {
		this.seferAdi = seferAdi;
	}

	public long getSeferId() {
		return seferId;
	}

	public void setSeferId(long seferId) {
		this.seferId = seferId;
	}

	public String getSatisDurum() {
		return satisDurum;
	}

	public void setSatisDurum(String satisDurum) {
		this.satisDurum = satisDurum;
	}

	public String getRezDurum() {
		return rezDurum;
	}

	public void setRezDurum(String rezDurum) {
		this.rezDurum = rezDurum;
	}

    public long getBinisIstasyonuId() {
        return binisIstasyonuId;
    }
    public String getBinisIstasyonu() {
        return binisIstasyonu;
    }

    /**
     * Changes only the name; binisIstasyonuId keeps the value given to the constructor.
     */
    public void setBinisIstasyonu(String binisIstasyonu) {
        this.binisIstasyonu = binisIstasyonu;
    }

    public long getInisIstasyonuId() {
        return inisIstasyonuId;
    }

    public String getInisIstasyonu() {
		return inisIstasyonu;
	}

    public String getVagonHaritasindanKoltukSecimi() {
        return vagonHaritasindanKoltukSecimi;
    }

    public void setVagonHaritasindanKoltukSecimi(String vagonHaritasindanKoltukSecimi) {
        this.vagonHaritasindanKoltukSecimi = vagonHaritasindanKoltukSecimi;
    }

    public String getRezUcretOrani() {
        return rezUcretOrani;
    }

    public void setRezUcretOrani(String rezUcretOrani) {
        this.rezUcretOrani = rezUcretOrani;
    }

    public String getRezUcretTutari() {
        return rezUcretTutari;
    }

    public void setRezUcretTutari(String rezUcretTutari) {
        this.rezUcretTutari = rezUcretTutari;
    }

    public boolean isBolgeselTren() {
        return bolgeselTren;
    }

    public void setBolgeselTren(boolean bolgeselTren) {
        this.bolgeselTren = bolgeselTren;
    }

    public boolean isHesapliBiletIade() {
        return hesapliBiletIade;
    }

    public void setHesapliBiletIade(boolean hesapliBiletIade) {
        this.hesapliBiletIade = hesapliBiletIade;
    }

    public boolean isHesapliBiletDegisiklik() {
        return hesapliBiletDegisiklik;
    }

    public void setHesapliBiletDegisiklik(boolean hesapliBiletDegisiklik) {
        this.hesapliBiletDegisiklik = hesapliBiletDegisiklik;
    }

    public boolean isStandartBiletIade() {
        return standartBiletIade;
    }

    public void setStandartBiletIade(boolean standartBiletIade) {
        this.standartBiletIade = standartBiletIade;
    }

    public boolean isStandartBiletDegisiklik() {
        return standartBiletDegisiklik;
    }

    public void setStandartBiletDegisiklik(boolean standartBiletDegisiklik) {
        this.standartBiletDegisiklik = standartBiletDegisiklik;
    }

    public boolean isEsnekBiletIade() {
        return esnekBiletIade;
    }

    public void setEsnekBiletIade(boolean esnekBiletIade) {
        this.esnekBiletIade = esnekBiletIade;
    }

    public boolean isEsnekBiletDegisiklik() {
        return esnekBiletDegisiklik;
    }

    public void setEsnekBiletDegisiklik(boolean esnekBiletDegisiklik) {
        this.esnekBiletDegisiklik = esnekBiletDegisiklik;
    }

    public boolean isTersTren() {
        return tersTren;
    }

    public void setTersTren(boolean tersTren) {
        this.tersTren = tersTren;
    }

    public boolean isHesapliBiletAcigaCevirme() {
        return hesapliBiletAcigaCevirme;
    }

    public void setHesapliBiletAcigaCevirme(boolean hesapliBiletAcigaCevirme) {
        this.hesapliBiletAcigaCevirme = hesapliBiletAcigaCevirme;
    }

    public boolean isStandartBiletAcigaCevirme() {
        return standartBiletAcigaCevirme;
    }

    public void setStandartBiletAcigaCevirme(boolean standartBiletAcigaCevirme) {
        this.standartBiletAcigaCevirme = standartBiletAcigaCevirme;
    }

    public boolean isEsnekBiletAcigaCevirme() {
        return esnekBiletAcigaCevirme;
    }

    public void setEsnekBiletAcigaCevirme(boolean esnekBiletAcigaCevirme) {
        this.esnekBiletAcigaCevirme = esnekBiletAcigaCevirme;
    }

    public double getMinimumTasimaUcreti() {
        return minimumTasimaUcreti;
    }

    public void setMinimumTasimaUcreti(double minimumTasimaUcreti) {
        this.minimumTasimaUcreti = minimumTasimaUcreti;
    }

    public int getHesapliBiletDegisiklikHakki() {
        return hesapliBiletDegisiklikHakki;
    }

    public void setHesapliBiletDegisiklikHakki(int hesapliBiletDegisiklikHakki) {
        this.hesapliBiletDegisiklikHakki = hesapliBiletDegisiklikHakki;
    }

    public int getStandartBiletDegisiklikHakki() {
        return standartBiletDegisiklikHakki;
    }

    public void setStandartBiletDegisiklikHakki(int standartBiletDegisiklikHakki) {
        this.standartBiletDegisiklikHakki = standartBiletDegisiklikHakki;
    }

    public int getEsnekBiletDegisiklikHakki() {
        return esnekBiletDegisiklikHakki;
    }

    public void setEsnekBiletDegisiklikHakki(int esnekBiletDegisiklikHakki) {
        this.esnekBiletDegisiklikHakki = esnekBiletDegisiklikHakki;
    }

    public boolean isCaptcha() {
        return captcha;
    }

    public void setCaptcha(boolean captcha) {
        this.captcha = captcha;
    }

    public String getGunNotu() {
        return gunNotu;
    }

    public void setGunNotu(String gunNotu) {
        this.gunNotu = gunNotu;
    }
}
