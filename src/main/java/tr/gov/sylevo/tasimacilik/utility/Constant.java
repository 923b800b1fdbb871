/*
 * Holds the values shared with the server: the web-service addresses, the picker JSON for
 * application types and the enums whose ordinals or names are sent as codes. Because several enums
 * travel by ordinal, the order of their constants is part of what the server reads, and inserting
 * or reordering constants changes the codes sent.
 */
package tr.gov.sylevo.tasimacilik.utility;

public class Constant {

    /** Result code of BuyTicketActivity and AracKiralaActivity when they hand a fragment tag back to MenuActivity. */
    public static final int EXIT_BUY_TICKET = 2;

    /**
     * Every endpoint constant below is this base plus an operation name, so changing the host or
     * path here moves all of them together.
     */
    private static final String URL_BASE = "https://tickets.example/WebServisWeb/rest/EybisRestApplication/";

    public static final String URL_Oturum_Ac = URL_BASE + "crmOturumAc";
    public static final String URL_CrmSifremiUnuttum = URL_BASE + "crmSifremiUnuttum";
    public static final String URL_Change_Password = URL_BASE + "crmSifreDegistir";
    public static final String URL_Uye_Ol = URL_BASE + "crmUyeKayit";
    public static final String URL_PermiSorgula = URL_BASE + "permiSorgula";
    public static final String URL_Istasyon_Tren_Sorgula = URL_BASE + "istasyonTrenSorgula";
    public static final String URL_SeferDetay_Sorgula = URL_BASE + "seferDetaySorgula";
    public static final String URL_Sefer_Sorgula = URL_BASE + "seferSorgula";
    public static final String URL_Vagon_Harita = URL_BASE + "vagonHaritasiOku";
    public static final String URL_Koltuk_Sec = URL_BASE + "koltukSec";
    public static final String URL_Bolgesel_Bolge_Oku = URL_BASE + "bolgeselBolgeOku";
    public static final String URL_BolgeselDetay_Oku = URL_BASE + "bolgeselDetayOku";
    public static final String URL_TC_No_Mernis_Dogrula = URL_BASE + "tcNoMernisDogrula";
    public static final String URL_Hes_Code_Check = URL_BASE + "hesKoduKontrol";
    public static final String URL_Satisa_Cevir_Abonman_Kontrol = URL_BASE + "satisaCevirAbonmanKontrol";
    public static final String URL_Satisa_Cevir_Kontrol = URL_BASE + "satisaCevirKontrol";
    public static final String URL_Bilet_Rez = URL_BASE + "biletRezListele";
    public static final String URL_Bilet_Rez_Sorgula = URL_BASE + "biletRezSorgula";
    public static final String URL_Bilet_Rez_SorgulaAll = URL_BASE + "biletRezSorgulaAll";
    public static final String URL_Barkod_Uret = URL_BASE + "barkodUret";
    public static final String URL_Bilet_Rez_IadeKont = URL_BASE + "biletRezIadeKontrol";
    public static final String URL_BiletRezIade = URL_BASE + "biletRezIade";
    public static final String URL_BiletDegKont = URL_BASE + "biletDegisiklikKontrol";
    public static final String URL_BiletDegKesOranBul = URL_BASE + "biletDegisiklikKesintiOraniBul";
    public static final String URL_BiletDegistir = URL_BASE + "biletDegistir";
    public static final String URL_Acik_Bilete_Cevir = URL_BASE + "acikBileteCevir";
    public static final String URL_Acik_Bilet_Sorgula = URL_BASE + "acikBiletSorgula";
    public static final String URL_Acik_Bilet_SorgulaAll = URL_BASE + "acikBiletSorgulaAll";
    public static final String URL_Bilet_Satis_Odeme = URL_BASE + "biletSatisOdeme";
    public static final String URL_VBEnroll = URL_BASE + "vbEnroll";

    /** Application types offered by BasvuruEkle (SpinnerModel: id, type, value). */
    public static final String basvuruTurJSON = "["
            + "{\"id\":\"1\",\"type\":\"sikayet\",\"value\":\"Şikayet\"},"
            + "{\"id\":\"2\",\"type\":\"talep\",\"value\":\"Talep\"},"
            + "{\"id\":\"3\",\"type\":\"oneri\",\"value\":\"Öneri\"},"
            + "{\"id\":\"4\",\"type\":\"tesekkur\",\"value\":\"Teşekkür\"}]";
    /**
     * Same ids, types and order as basvuruTurJSON with English shown text, so a choice keeps its
     * id and type whichever language list was parsed.
     */
    public static final String basvuruTurJSON_EN = "["
            + "{\"id\":\"1\",\"type\":\"sikayet\",\"value\":\"Complaint\"},"
            + "{\"id\":\"2\",\"type\":\"talep\",\"value\":\"Request\"},"
            + "{\"id\":\"3\",\"type\":\"oneri\",\"value\":\"Suggestion\"},"
            + "{\"id\":\"4\",\"type\":\"tesekkur\",\"value\":\"Thanks\"}]";

    /** Ordinal goes to the server as islemTipi: 0 tickets, 1 reservations. */
    public enum IslemTipi { SATIS, REZERVASYON }

    /** Ordinal goes to the server as biletTipi. */
    public enum FiyatTipi { HESAPLI, STANDART, ESNEK }

    /** Ordinal is the ticket status code of the server. */
    public enum BiletDurum { GECERLI, IADE_EDILDI, DEGISTIRILDI, ACIK_BILETE_CEVRILDI, KONTROL_EDILDI, KURUMDAN_KAYNAKLI_IADE }

    /** Ordinal is the reservation status code of the server. */
    public enum RezervasyonDurum { GECERLI, IADE_EDILDI, DEGISTIRILDI, SATISA_CEVRILDI, OPSIYON_SURESI_DOLDU, IPTAL_EDILDI, KURUMDAN_KAYNAKLI_IADE }

    /**
     * Together with SeyahatTuru, picks the seyahatTur code in Util.getSeyahatTur: only DONUS gives
     * 1 on a round trip.
     */
    public enum SeyahatYonu { GIDIS, DONUS }

    /**
     * TEK_YON overrides the direction in Util.getSeyahatTur, giving 2 for either SeyahatYonu.
     */
    public enum SeyahatTuru { TEK_YON, GIDIS_DONUS }

    /** Names as the server sends them in trenTipi. */
    public enum TrenTipi { YHT, ANAHAT, BOLGESEL }

    public enum Cinsiyet { ERKEK, KADIN }

    /** How a ticket change pays back the difference (degGeriOdemeTipi). */
    public enum OdemeTipi {
        /**
         * Index 0 is NONE, which is also the fallback of getOdemeTipi.
         */
        NONE, NAKIT, ACIK_BILET;

        public static OdemeTipi getOdemeTipi(int kod) {
            // Only 1 and 2 index into values(); 0, negatives and codes from 3 up give NONE, so 2
            // gives ACIK_BILET and 5 gives NONE instead of an out-of-range index.
            return kod > 0 && kod < values().length ? values()[kod] : NONE;
        }
    }
}
