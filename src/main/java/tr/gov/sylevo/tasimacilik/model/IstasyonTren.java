package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * No setters: every field is assigned only in the constructor.
 */
public class IstasyonTren implements Serializable {
    /**
     * Trenin numarası.
     */
    private int trainNo;
    /**
     * Trenin sefer adı.
     */
    private String seferNoTanim;
    /**
     * İlk istasyon çıkış.
     */
    private String ilkIstCikis;
    /**
     * İstasyona geliş.
     */
    private String istasyonaGelis;
    /**
     * Son istasyon varış.
     */
    private String sonIstVaris;
    /**
     * İlk istasyon adı.
     */
    private String ilkIst;
    /**
     * Son istasyon adı.
     */
    private String sonIst;
    /**
     * Tren türü.
     */
    private String trenTuru;
    /**
     * Sefer başlık id'si.
     */
    private long seferBaslikId;
    /**
     * Orer id'si.
     */
    private long orerId;
    /**
     * Tip.
     */
    private int type;

    /**
     * @param trainNo         Trenin numarası.
     * @param seferNoTanim    Trenin sefer adı.
     * @param firstStationOut İlk istasyon çıkış.
     * @param stationIn       İstasyona geliş.
     * @param lastStationIn   Son istasyon varış.
     * @param firstStation    İlk istasyon adı.
     * @param lastStation     Son istasyon adı.
     * @param trainType       Tren türü.
     * @param seferBaslikId   Sefer başlık id'si.
     * @param orerId          Orer id'si.
     * @param type            Tip.
     */
    public IstasyonTren(int trainNo,
                        String seferNoTanim,
                        String firstStationOut,
                        String stationIn,
                        String lastStationIn,
                        String firstStation,
                        String lastStation,
                        String trainType,
                        long seferBaslikId,
                        long orerId,
                        int type) {
        // Seven String parameters come in a row, so swapping two of them still compiles. Check the
        // order at call sites. Times are kept as unparsed strings.
        this.trainNo = trainNo;
        this.seferNoTanim = seferNoTanim;
        // Parameters map to fields as follows: firstStationOut to ilkIstCikis, stationIn to
        // istasyonaGelis, lastStationIn to sonIstVaris, firstStation to ilkIst, lastStation to
        // sonIst, trainType to trenTuru.
        ilkIstCikis = firstStationOut;
        istasyonaGelis = stationIn;
        sonIstVaris = lastStationIn;
        ilkIst = firstStation;
        sonIst = lastStation;
        trenTuru = trainType;
        // seferBaslikId and orerId are both long, so swapping them also compiles silently.
        this.seferBaslikId = seferBaslikId;
        this.orerId = orerId;
        this.type = type;
    }

    public int getTrainNo() {
        return trainNo;
    }

    public String getSeferNoTanim() {
        return seferNoTanim;
    }

    public String getIlkIstCikis() {
        return ilkIstCikis;
    }

    public String getIstasyonaGelis() {
        return istasyonaGelis;
    }

    public String getSonIstVaris() {
        return sonIstVaris;
    }

    public String getIlkIst() {
        return ilkIst;
    }

    public String getSonIst() {
        return sonIst;
    }

    public String getTrenTuru() {
        return trenTuru;
    }

    public long getSeferBaslikId() {
        return seferBaslikId;
    }

    public long getOrerId() {
        return orerId;
    }

    /**
     * No range check is made on type.
     */
    public int getType() {
        return type;
    }
}
