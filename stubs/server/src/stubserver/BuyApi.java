/* Part of the stand-in server (see StubServer): trip search, seat maps and locks, passenger checks, prices, promotions, reservation and sale. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BuyApi {

    /** The fare types by biletTipi (Constant.FiyatTipi order), as the data names their rates and rules. */
    static final String[] FIYAT_TIPLERI = {"hesapli", "standart", "esnek"};

    private BuyApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("seferSorgula", BuyApi::seferSorgula);
        ops.put("vagonHaritasiOku", BuyApi::vagonHaritasi);
        ops.put("koltukSec", BuyApi::koltukSec);
        ops.put("klTimeOut", BuyApi::koltukBirak);
        ops.put("tcNoMernisDogrula", BuyApi::mernis);
        ops.put("hesKoduKontrol", BuyApi::hesKodu);
        ops.put("anahatFiyatSimple", BuyApi::fiyat);
        ops.put("promosyonHesapla", BuyApi::promosyonlar);
        ops.put("satisaCevirAbonmanKontrol", BuyApi::satisaCevirAbonman);
        ops.put("biletSatisRezervasyon", BuyApi::biletSatisRezervasyon);
    }

    /**
     * The journeys from binis to inis on gidisTarih (seyahatTuru "0"), and back on donusTarih for a round trip
     * (request seyahatTuru 0; answer seyahatTuru "1"): direct runs, and with aktarmalarGelsin runs with one change.
     * Regional runs only with bolgeselGelsin. "998" when there is none.
     */
    private static JSONObject seferSorgula(JSONObject req) throws Exception {
        JSONObject kriter = req.getJSONObject("seferSorgulamaKriterWSDVO");
        JSONArray list = new JSONArray();
        yolculuklar(list, kriter, kriter.getLong("binisIstasyonId"), kriter.getLong("inisIstasyonId"), gun(kriter.getString("gidisTarih")), "0");
        if (kriter.optInt("seyahatTuru") == 0 && kriter.has("donusTarih")) {
            yolculuklar(list, kriter, kriter.getLong("inisIstasyonId"), kriter.getLong("binisIstasyonId"), gun(kriter.getString("donusTarih")), "1");
        }
        if (list.length() == 0) {
            return Data.fail("998", "Aradığınız kriterlere uygun sefer bulunamadı.");
        }
        return Data.ok(new JSONObject().put("seferSorgulamaSonucList", list));
    }

    /** The day of a date text "MMM dd, yyyy ..." (only the day part is read). */
    private static Date gun(String text) throws Exception {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).parse(text);
    }

    /**
     * Adds the legs of every journey from a to b on the day: one leg a direct run, two legs a change at a station
     * where the second run leaves at least enAzAktarmaDakika after the first arrives; the first run does not serve b,
     * the second not a, and per first run only the second that arrives first is taken. Legs of one journey share
     * aktarmaNo, numbered through the whole answer.
     */
    private static void yolculuklar(JSONArray list, JSONObject kriter, long a, long b, Date gun, String seyahatTuru) throws Exception {
        JSONArray seferler = Data.list("seferler");
        int enAzAktarma = Data.db.getInt("enAzAktarmaDakika");
        for (int s = 0; s < seferler.length(); s++) {
            JSONObject sefer = seferler.getJSONObject(s);
            int i = durak(sefer, a);
            if (!isGunde(sefer, gun, kriter) || i < 0) {
                continue;
            }
            int j = durak(sefer, b);
            if (j > i) {
                list.put(bacak(sefer, i, j, gun, seyahatTuru, list.length() + 1, 0));
                continue;
            }
            if (j >= 0 || !kriter.optBoolean("aktarmalarGelsin")) {
                continue;
            }
            JSONObject ikinci = null;
            int ilkInis = 0, ikinciBinis = 0, ikinciInis = 0;
            JSONArray duraklar = sefer.getJSONArray("duraklar");
            for (int x = i + 1; x < duraklar.length(); x++) {
                long aktarma = duraklar.getJSONObject(x).getLong("istasyonId");
                for (int t = 0; t < seferler.length(); t++) {
                    JSONObject devam = seferler.getJSONObject(t);
                    int y = durak(devam, aktarma);
                    int z = durak(devam, b);
                    int geri = durak(devam, a);
                    if (!isGunde(devam, gun, kriter) || y < 0 || z <= y || geri >= 0
                            || dakika(devam, y, "kalkis") - dakika(sefer, x, "varis") < enAzAktarma) {
                        continue;
                    }
                    if (ikinci == null || dakika(devam, z, "varis") < dakika(ikinci, ikinciInis, "varis")) {
                        ilkInis = x;
                        ikinci = devam;
                        ikinciBinis = y;
                        ikinciInis = z;
                    }
                }
            }
            if (ikinci != null) {
                int aktarmaNo = list.length() + 1;
                list.put(bacak(sefer, i, ilkInis, gun, seyahatTuru, aktarmaNo, 0));
                list.put(bacak(ikinci, ikinciBinis, ikinciInis, gun, seyahatTuru, aktarmaNo, 1));
            }
        }
    }

    /** Runs on that day; regional runs only if asked for. */
    private static boolean isGunde(JSONObject sefer, Date gun, JSONObject kriter) throws Exception {
        return Data.calisir(sefer, gun)
                && (kriter.optBoolean("bolgeselGelsin") || !sefer.getString("trenTipi").equals("BOLGESEL"));
    }

    /** Index of the station among the run's stops, or -1. */
    private static int durak(JSONObject sefer, long istasyonId) throws Exception {
        JSONArray duraklar = sefer.getJSONArray("duraklar");
        for (int i = 0; i < duraklar.length(); i++) {
            if (duraklar.getJSONObject(i).getLong("istasyonId") == istasyonId) {
                return i;
            }
        }
        return -1;
    }

    /** Minutes from the run day's midnight to the "varis" or "kalkis" time of stop i (a run may pass midnight). */
    private static int dakika(JSONObject sefer, int i, String alan) throws Exception {
        JSONArray duraklar = sefer.getJSONArray("duraklar");
        int gunler = 0, onceki = -1, sonuc = 0;
        for (int j = 0; j <= i; j++) {
            for (String a : new String[]{"varis", "kalkis"}) {
                JSONObject durak = duraklar.getJSONObject(j);
                if (!durak.has(a)) {
                    continue;
                }
                String[] hm = durak.getString(a).split(":");
                int m = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
                if (m < onceki) {
                    gunler++;
                }
                onceki = m;
                if (j == i && a.equals(alan)) {
                    sonuc = gunler * 1440 + m;
                }
            }
        }
        return sonuc;
    }

    /** One leg of a run, from stop i to stop j, as BuyTicketActivity.setTrips reads it; aktarmaSiraNo counts the legs of
     *  a journey from 0, as the tickets made from it do (the ticket lists read it as an index). */
    private static JSONObject bacak(JSONObject sefer, int i, int j, Date gun, String seyahatTuru, int aktarmaNo, int aktarmaSiraNo) throws Exception {
        JSONArray duraklar = sefer.getJSONArray("duraklar");
        JSONObject tip = Data.db.getJSONObject("vagonDizilimleri").getJSONObject(sefer.getString("trenTipi"));
        int binis = dakika(sefer, i, "kalkis"), inis = dakika(sefer, j, "varis");
        String trenAdi = sefer.getString("trenAdi") + " " + sefer.getString("trenNo");
        JSONObject bacak = new JSONObject()
                .put("satisDurum", 1)
                .put("rezDurum", tip.getBoolean("rezervasyon") ? 1 : 0)
                .put("seyahatTuru", seyahatTuru)
                .put("aktarmaNo", String.valueOf(aktarmaNo))
                .put("aktarmaSiraNo", String.valueOf(aktarmaSiraNo))
                .put("binisTarih", Data.date(new Date(gun.getTime() + binis * 60000L)))
                .put("inisTarih", Data.date(new Date(gun.getTime() + inis * 60000L)))
                .put("binisIstasyonu", Data.istasyonAdi(duraklar.getJSONObject(i).getLong("istasyonId")))
                .put("inisIstasyonu", Data.istasyonAdi(duraklar.getJSONObject(j).getLong("istasyonId")))
                .put("trenAdi", trenAdi)
                .put("trenTipi", sefer.getString("trenTipi"))
                .put("trenId", Long.parseLong(sefer.getString("trenNo")))
                .put("trenKodu", sefer.getString("trenNo"))
                .put("trenTuruTktId", tip.getString("trenTuruTktId"))
                .put("vagonHaritasindanKoltukSecimi", "1")
                .put("seferAdi", trenAdi)
                .put("seferId", sefer.getLong("seferId"))
                .put("tersTren", false)
                .put("bolgeselTren", sefer.getString("trenTipi").equals("BOLGESEL"))
                .put("vagonTipleriBosYerUcret", vagonTipleri(sefer, tip, gun, inis - binis));
        JSONObject kurallar = Data.db.getJSONObject("biletKurallari");
        for (Iterator<String> k = kurallar.keys(); k.hasNext(); ) {
            String key = k.next();
            bacak.put(key, kurallar.get(key));
        }
        return bacak;
    }

    /** The run's wagon types with their wagons, free seats (seats less those taken on that run and day) and the
     *  three fares for a leg of that many minutes (whole lira, rounded up; a rate of 0 gives no such fare). */
    private static JSONArray vagonTipleri(JSONObject sefer, JSONObject tip, Date gun, int dakika) throws Exception {
        JSONArray duraklar = sefer.getJSONArray("duraklar");
        long bas = duraklar.getJSONObject(0).getLong("istasyonId");
        long bit = duraklar.getJSONObject(duraklar.length() - 1).getLong("istasyonId");
        JSONArray vagonTipleri = new JSONArray();
        JSONArray tipler = tip.getJSONArray("vagonTipleri");
        for (int t = 0; t < tipler.length(); t++) {
            JSONObject vt = tipler.getJSONObject(t);
            JSONObject ucret = vt.getJSONObject("dakikaUcreti");
            JSONArray vagonListesi = new JSONArray();
            int kalan = 0, kalanEngelli = 0;
            JSONArray vagonlar = vt.getJSONArray("vagonlar");
            for (int v = 0; v < vagonlar.length(); v++) {
                JSONObject vagon = vagonlar.getJSONObject(v);
                int siraNo = vagon.getInt("vagonSiraNo");
                Set<String> alinan = alinanKoltuklar(koltukAnahtari(sefer.getLong("seferId"), gun, siraNo));
                Set<String> engelli = new HashSet<>();
                for (int k = 0; k < vagon.getJSONArray("engelliKoltuklar").length(); k++) {
                    engelli.add(vagon.getJSONArray("engelliKoltuklar").getString(k));
                }
                int bos = 0;
                for (int k = 1; k <= vagon.getInt("koltukSayisi"); k++) {
                    if (!alinan.contains(String.valueOf(k))) {
                        bos++;
                        kalanEngelli += engelli.contains(String.valueOf(k)) ? 1 : 0;
                    }
                }
                kalan += bos;
                vagonListesi.put(new JSONObject()
                        .put("seferTeskilatId", sefer.getInt("seferId"))
                        .put("seferBaslikId", sefer.getInt("seferId"))
                        .put("vagonBaslikId", vagonBaslikId(gun, siraNo))
                        .put("vagonSiraNo", siraNo)
                        .put("baslangicIstasyonId", bas)
                        .put("bitisIstasyonId", bit)
                        .put("aktif", true)
                        .put("baslangicIstasyonAdi", Data.istasyonAdi(bas))
                        .put("bitisIstasyonAdi", Data.istasyonAdi(bit))
                        .put("bosYer", bos));
            }
            vagonTipleri.put(new JSONObject()
                    .put("vagonTipId", vt.getLong("vagonTipId"))
                    .put("vagonTip", vt.getString("vagonTip"))
                    .put("mevkiNo", vt.getInt("mevkiNo"))
                    .put("kalanSayi", kalan)
                    .put("kalanEngelliKoltukSayisi", kalanEngelli)
                    .put("hesapliBiletFiyati", Math.ceil(ucret.getDouble("hesapli") * dakika))
                    .put("standartBiletFiyati", Math.ceil(ucret.getDouble("standart") * dakika))
                    .put("esnekBiletFiyati", Math.ceil(ucret.getDouble("esnek") * dakika))
                    .put("gosterimArtiUcret", 0.0)
                    .put("ubsKodu", vt.getInt("ubsKodu"))
                    .put("vagonListesi", vagonListesi));
        }
        return vagonTipleri;
    }

    /** A wagon of a run on a day: yyyyMMdd * 100 + vagonSiraNo (so the day travels with the wagon to later calls). */
    private static int vagonBaslikId(Date gun, int vagonSiraNo) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(gun)) * 100 + vagonSiraNo;
    }

    /** Key of a wagon of a run on a day: "<seferId>|<yyyy-MM-dd of the run>|<vagonSiraNo>". */
    private static String koltukAnahtari(long seferId, Date gun, int vagonSiraNo) {
        return seferId + "|" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(gun) + "|" + vagonSiraNo;
    }

    /** The seat numbers taken in one wagon of a run on a day: those of the valid (statu 0) tickets and reservations
     *  of the ticket store and those of the locks. */
    private static Set<String> alinanKoltuklar(String anahtar) throws Exception {
        Set<String> alinan = new HashSet<>();
        JSONArray satirlar = Data.list("biletRezler");
        for (int i = 0; i < satirlar.length(); i++) {
            JSONObject yer = TicketApi.yer(satirlar.getJSONObject(i));
            if (yer.getInt("statu") == 0 && anahtar.equals(koltukAnahtari(yer.getLong("seferBaslikId"),
                    gun(yer.getString("hareketTarihi")), yer.getInt("vagonSiraNo")))) {
                alinan.add(yer.getString("koltukNo"));
            }
        }
        JSONArray kilitler = Data.list("koltukKilitleri");
        for (int i = 0; i < kilitler.length(); i++) {
            if (anahtar.equals(kilitler.getJSONObject(i).getString("anahtar"))) {
                alinan.add(kilitler.getJSONObject(i).getString("koltukNo"));
            }
        }
        return alinan;
    }

    /**
     * The seat map of a wagon of a run on a day (vagonBaslikId carries the day): the wagon type's seat columns
     * (koltukSutunlari; the others are the aisle) filled row by row with the seats "1".."koltukSayisi". A seat taken
     * on that run and day (sold, reserved or locked) has durum 1, a free one 0.
     */
    private static JSONObject vagonHaritasi(JSONObject req) throws Exception {
        JSONObject[] tipVagon = vagon(req.getLong("seferBaslikId"), req.getInt("vagonSiraNo"));
        JSONArray sutunlar = tipVagon[0].getJSONArray("koltukSutunlari");
        Set<String> alinan = alinanKoltuklar(anahtar(req));
        JSONArray durumlar = new JSONArray();
        JSONArray yerlesim = new JSONArray();
        int koltukSayisi = tipVagon[1].getInt("koltukSayisi");
        for (int k = 0; k < koltukSayisi; k++) {
            String koltukNo = String.valueOf(k + 1);
            durumlar.put(new JSONObject().put("koltukNo", koltukNo).put("durum", alinan.contains(koltukNo) ? 1 : 0)
                    .put("vagonSiraNo", req.getInt("vagonSiraNo")));
            yerlesim.put(new JSONObject()
                    .put("nesneTanimId", Data.db.getLong("koltukNesneTanimId"))
                    .put("satirNo", k / sutunlar.length() + 1)
                    .put("sutunNo", sutunlar.getInt(k % sutunlar.length()))
                    .put("koltukNo", koltukNo)
                    .put("engelliUyarisi", indexOf(tipVagon[1].getJSONArray("engelliKoltuklar"), koltukNo) >= 0));
        }
        JSONObject baslik = new JSONObject()
                .put("satirSayisi", (koltukSayisi + sutunlar.length() - 1) / sutunlar.length())
                .put("sutunSayisi", sutunlar.getInt(sutunlar.length() - 1))
                .put("vagonBaslikId", req.getLong("vagonBaslikId"))
                .put("vagonTipId", tipVagon[0].getLong("vagonTipId"))
                .put("mevkiNo", tipVagon[0].getInt("mevkiNo"));
        return Data.ok(new JSONObject().put("vagonHaritasiIcerikDVO", new JSONObject()
                .put("vagonBaslikDVO", baslik).put("koltukDurumlari", durumlar).put("vagonYerlesim", yerlesim)));
    }

    /** The wagon type and the wagon with this number in the train type of the run. */
    private static JSONObject[] vagon(long seferId, int vagonSiraNo) throws Exception {
        String trenTipi = Data.find("seferler", "seferId", seferId).getString("trenTipi");
        JSONArray tipler = Data.db.getJSONObject("vagonDizilimleri").getJSONObject(trenTipi).getJSONArray("vagonTipleri");
        for (int t = 0; t < tipler.length(); t++) {
            JSONArray vagonlar = tipler.getJSONObject(t).getJSONArray("vagonlar");
            for (int v = 0; v < vagonlar.length(); v++) {
                if (vagonlar.getJSONObject(v).getInt("vagonSiraNo") == vagonSiraNo) {
                    return new JSONObject[]{tipler.getJSONObject(t), vagonlar.getJSONObject(v)};
                }
            }
        }
        throw new IllegalArgumentException("no wagon " + vagonSiraNo + " in run " + seferId);
    }

    /** The key of the wagon that a request names by seferBaslikId and vagonBaslikId. */
    private static String anahtar(JSONObject req) throws Exception {
        long vagonBaslikId = req.getLong("vagonBaslikId");
        Date gun = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(String.valueOf(vagonBaslikId / 100));
        return koltukAnahtari(req.getLong("seferBaslikId"), gun, (int) (vagonBaslikId % 100));
    }

    /** Position of the value in the list (compared as text), or -1. */
    private static int indexOf(JSONArray list, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.get(i)).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Locks a free seat (refused when it is taken): it stays taken until klTimeOut gives it back or a sale or
     * reservation keeps it. The lock (koltukKilitleri) remembers its wagon's key (koltukAnahtari).
     */
    private static JSONObject koltukSec(JSONObject req) throws Exception {
        String anahtar = anahtar(req);
        if (alinanKoltuklar(anahtar).contains(req.getString("koltukNo"))) {
            return Data.fail("901", "Seçtiğiniz koltuk başka bir yolcu tarafından alınmıştır. Lütfen başka bir koltuk seçiniz.");
        }
        long koltukLockId = Data.db.optLong("sonKoltukLockId") + 1;
        Data.db.put("sonKoltukLockId", koltukLockId);
        JSONObject kilit = new JSONObject()
                .put("koltukLockId", koltukLockId)
                .put("IstasyonIdBas", req.getLong("binisIstasyonId"))
                .put("IstasyonIdBit", req.getLong("inisIstasyonId"))
                .put("seferBaslikId", req.getLong("seferBaslikId"))
                .put("bitisZamani", Data.date(new Date(System.currentTimeMillis() + 10 * 60000L)))
                .put("koltukNo", req.getString("koltukNo"))
                .put("cinsiyet", req.getString("cinsiyet"))
                .put("vagonSiraNo", req.getInt("vagonSiraNo"));
        Data.list("koltukKilitleri").put(new JSONObject(kilit.toString()).put("anahtar", anahtar));
        return Data.ok(new JSONObject().put("koltuklarimListesi", new JSONArray().put(kilit)));
    }

    /** klTimeOut: the locks are given back (their seats are free again unless a sale or reservation kept them). */
    private static JSONObject koltukBirak(JSONObject req) throws Exception {
        JSONArray koltuklar = req.getJSONArray("koltuklarimListesi");
        for (int i = 0; i < koltuklar.length(); i++) {
            kilidiKaldir(koltuklar.getJSONObject(i).getLong("koltukLockId"));
        }
        return Data.ok();
    }

    /** Takes the lock out of the lock list, if it is still there (not given back, nor used by a sale). */
    private static void kilidiKaldir(long koltukLockId) throws Exception {
        JSONArray kilitler = Data.list("koltukKilitleri");
        for (int i = 0; i < kilitler.length(); i++) {
            if (kilitler.getJSONObject(i).getLong("koltukLockId") == koltukLockId) {
                kilitler.remove(i);
                return;
            }
        }
    }

    /** MERNIS: "000" when the people data hold the identity number with this name and birth date, else "936". */
    private static JSONObject mernis(JSONObject req) throws Exception {
        JSONObject kisi = Data.find("kisiler", "tckn", req.optString("tckn"));
        Locale tr = new Locale("tr");
        if (kisi == null || !kisi.getString("ad").equals(req.optString("ad").trim().toUpperCase(tr))
                || !kisi.getString("soyad").equals(req.optString("soyad").trim().toUpperCase(tr))
                || !gun(kisi.getString("dogumTar")).equals(gun(req.getString("dogumTar")))) {
            return Data.fail("936", "Kimlik bilgileri doğrulanamadı.");
        }
        return Data.ok();
    }

    /** HES: resp true when the code is the person's and is valid up to the latest departure sent. */
    private static JSONObject hesKodu(JSONObject req) throws Exception {
        JSONObject kisi = Data.find("kisiler", "tckn", req.optString("tckn"));
        boolean gecerli = kisi != null && kisi.getString("hesKodu").equals(req.optString("hesCode"))
                && !Data.date(kisi.getString("hesGecerlilik")).before(Data.date(req.getString("enBuyukHarTarihi")));
        return Data.ok(new JSONObject().put("resp", gecerli));
    }

    /**
     * anahatFiyatSimple: per passenger and leg the fare of the leg in the seat's wagon type and fare type, less the
     * tariff's discount. With abonmanKullanilacak the member's card decides instead: a subscription that covers the
     * leg makes it 0 (and lists an abonmanBiletTranDVO), else a discount card gives the discount of its tariff. A
     * selected promotion lowers the tickets it maps (boughtTicketId: the tickets counted passenger by passenger). A
     * seat's valid permit (gecerliPermi) covers its share (karsilamaOrani) of the ticket's fare: the ticket's
     * permiDetayDVO with permiUcret, and the total permininKarsiladiğiKisim (the name the app reads).
     */
    private static JSONObject fiyat(JSONObject req) throws Exception {
        JSONObject secilen = req.getJSONObject("anahatFiyatHesKriterWSDVO").optJSONObject("selectedPromotion");
        JSONObject promosyon = secilen == null ? null : Data.find("promosyonlar", "kisaAciklama", secilen.optString("shortExplanation"));
        JSONArray yolcular = req.getJSONArray("yolcuList");
        JSONArray fiyatlar = new JSONArray();
        JSONArray tranlar = new JSONArray();
        double indirimsiz = 0, indirimli = 0, permiToplam = 0;
        int bilet = 0;
        for (int i = 0; i < yolcular.length(); i++) {
            JSONObject yolcu = yolcular.getJSONObject(i);
            JSONObject kart = yolcu.optBoolean("abonmanKullanilacak") ? AccountApi.kart(yolcu.getLong("musteriId")) : null;
            JSONArray koltuklar = yolcu.getJSONArray("seferKoltuk");
            double yolcuToplam = 0;
            for (int j = 0; j < koltuklar.length(); j++, bilet++) {
                JSONObject koltuk = koltuklar.getJSONObject(j);
                double taban = bacakUcreti(koltuk);
                double tarifeli = yuvarla(taban * (1 - indirim(yolcu.getLong("tarifeId"))));
                double ucret = tarifeli;
                JSONObject fiyat = new JSONObject().put("siraNo", yolcu.getInt("siraNo"))
                        .put("seferBaslikId", koltuk.getLong("seferBaslikId")).put("indirimsizUcret", taban).put("roadPrice", taban);
                JSONObject abonman = kart == null ? null : gecerli(kart.getJSONArray("abonmanlikList"), "baslangicTarihi", "bitisTarihi", koltuk);
                JSONObject kartIndirimi = kart == null ? null : gecerli(kart.getJSONArray("indirimList"), "indirimBaslangicTarihi", "indirimBitisTarihi", koltuk);
                if (abonman != null) {
                    ucret = 0;
                    fiyat.put("uyelikSorguSonuc", new JSONObject().put("sonucBulundu", true)
                            .put("uygunAbonmanlik", new JSONObject().put("abonmanId", abonman.getLong("abonmanId")).put("abonmanlikPaketDvo",
                                    new JSONObject().put("urunAd", abonman.getJSONObject("abonmanlikPaketWSDVO").getString("urunAd")))));
                    tranlar.put(new JSONObject().put("yolcuSiraNo", yolcu.getInt("siraNo")).put("seferBaslikId", koltuk.getLong("seferBaslikId"))
                            .put("abonmanId", abonman.getLong("abonmanId")).put("akilliKartId", kart.getLong("akilliKartId"))
                            .put("binisIstId", koltuk.getLong("binisIstasyonId")).put("inisIstId", koltuk.getLong("inisIstasyonId"))
                            .put("hareketTarihi", koltuk.getString("binisTarihi")));
                } else if (kartIndirimi != null) {
                    JSONObject tanim = kartIndirimi.getJSONObject("indirimTanimlamaWSDVO");
                    ucret = yuvarla(taban * (1 - indirim(tanim.getLong("tarifeId"))));
                    fiyat.put("uyelikSorguSonuc", new JSONObject().put("sonucBulundu", true).put("uygunIndirim",
                            new JSONObject().put("indirimTanimlamaDVO", new JSONObject().put("indirimAdi", tanim.getString("indirimAdi")))));
                }
                fiyat.put("abonmanKartinYarattigiToplamIndirim", yuvarla(tarifeli - ucret));
                if (promosyon != null && eslesir(secilen.getJSONArray("simplePromotionMappings"), bilet)) {
                    ucret = yuvarla(ucret * (1 - promosyon.getDouble("indirimOrani")));
                }
                JSONObject permi = koltuk.optJSONObject("permiDetayDVO");
                JSONObject permiKaydi = permi == null ? null : gecerliPermi(permi.get("permid"), koltuk.getString("binisTarihi"),
                        koltuk.getLong("binisIstasyonId"), koltuk.getLong("inisIstasyonId"));
                if (permiKaydi != null) {
                    double permiUcret = yuvarla(ucret * permiKaydi.getDouble("karsilamaOrani"));
                    fiyat.put("permiDetayDVO", new JSONObject(permi.toString()).put("permiUcret", permiUcret).put("permiUcretGosterim", permiUcret));
                    permiToplam += permiUcret;
                }
                fiyatlar.put(fiyat.put("ucret", ucret));
                indirimsiz += taban;
                indirimli += ucret;
                yolcuToplam += ucret;
            }
            for (int k = fiyatlar.length() - koltuklar.length(); k < fiyatlar.length(); k++) {
                fiyatlar.getJSONObject(k).put("yolcuToplamUcret", yuvarla(yolcuToplam));
            }
        }
        return Data.ok(new JSONObject().put("anahatFiyatHesSonucDVO", new JSONObject()
                .put("indirimsizToplamUcret", yuvarla(indirimsiz))
                .put("indirimliToplamUcret", yuvarla(indirimli))
                .put("toplamIndirim", yuvarla(indirimsiz - indirimli))
                .put("permininKarsiladiğiKisim", yuvarla(permiToplam))
                .put("biletBiletFiyatlar", fiyatlar)
                .put("abonmanBiletTranDVOs", tranlar)));
    }

    /** The fare of a leg as seferSorgula gives it: the rate of the fare type (biletTipi 0, 1, 2) in the seat's wagon
     *  type times the minutes from boarding to alighting, rounded up to whole lira. */
    private static double bacakUcreti(JSONObject koltuk) throws Exception {
        JSONObject sefer = Data.find("seferler", "seferId", koltuk.getLong("seferBaslikId"));
        int dakika = dakika(sefer, durak(sefer, koltuk.getLong("inisIstasyonId")), "varis")
                - dakika(sefer, durak(sefer, koltuk.getLong("binisIstasyonId")), "kalkis");
        JSONObject dakikaUcreti = vagon(koltuk.getLong("seferBaslikId"), koltuk.getInt("vagonSiraNo"))[0].getJSONObject("dakikaUcreti");
        return Math.ceil(dakikaUcreti.getDouble(FIYAT_TIPLERI[koltuk.getInt("biletTipi")]) * dakika);
    }

    private static double indirim(long tarifeId) throws Exception {
        return Data.find("tarifeler", "tariffId", tarifeId).getDouble("discount");
    }

    private static double yuvarla(double tutar) {
        return Math.round(tutar * 100) / 100.0;
    }

    /**
     * The first subscription (abonmanlikList) or discount (indirimList) of a card that is not cancelled and is valid
     * on the leg's day (up to the end of its last day); a subscription must also have tickets left and its stations
     * must be the leg's, either way round. Null when there is none.
     */
    private static JSONObject gecerli(JSONArray list, String baslangic, String bitis, JSONObject koltuk) throws Exception {
        Date binis = Data.date(koltuk.getString("binisTarihi"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            boolean rota = !o.has("kalkisIstasyonId") || o.getInt("bilet_sayisi") > 0 && hatta(o.getLong("kalkisIstasyonId"),
                    o.getLong("varisIstasyonId"), koltuk.getLong("binisIstasyonId"), koltuk.getLong("inisIstasyonId"));
            if (rota && !o.getBoolean("iptalEdildi") && donemde(binis, o, baslangic, bitis)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The permit of uyePermileri with this id when it is valid on the day of travel (up to the end of its last day)
     * and its stations are the leg's, either way round; else null.
     */
    private static JSONObject gecerliPermi(Object permiId, String binisTarihi, long binis, long inis) throws Exception {
        JSONObject p = Data.find("uyePermileri", "permiId", permiId);
        if (p == null || !p.getBoolean("gecerliMi")) {
            return null;
        }
        return hatta(p.getLong("kalkisIstId"), p.getLong("varisIstId"), binis, inis)
                && donemde(Data.date(binisTarihi), p, "gecerlilikBasTar", "gecerlilikBitTar") ? p : null;
    }

    /** True when the stations kalkis and varis are the leg's boarding and alighting stations, either way round. */
    private static boolean hatta(long kalkis, long varis, long binis, long inis) {
        return kalkis == binis && varis == inis || kalkis == inis && varis == binis;
    }

    /** True when the day lies between the dates of o's two keys (up to the end of the last day). */
    private static boolean donemde(Date gun, JSONObject o, String baslangic, String bitis) throws Exception {
        return !gun.before(Data.date(o.getString(baslangic)))
                && gun.before(new Date(Data.date(o.getString(bitis)).getTime() + 24 * 3600000L));
    }

    /** True when a promotion mapping names the ticket. */
    private static boolean eslesir(JSONArray eslesmeler, int bilet) throws Exception {
        for (int i = 0; i < eslesmeler.length(); i++) {
            if (eslesmeler.getJSONObject(i).getInt("boughtTicketId") == bilet) {
                return true;
            }
        }
        return false;
    }

    /**
     * promosyonHesapla: every promotion of the data that applies (at least enAzYolcu passengers, tickets of its fare
     * types), with the new price of each ticket it lowers (boughtTicketId: the tickets counted passenger by
     * passenger); "998" when none applies.
     */
    private static JSONObject promosyonlar(JSONObject req) throws Exception {
        JSONArray yolcular = req.getJSONArray("biletWsList");
        JSONArray promosyonlar = Data.list("promosyonlar");
        JSONArray sonuc = new JSONArray();
        for (int p = 0; p < promosyonlar.length(); p++) {
            JSONObject promosyon = promosyonlar.getJSONObject(p);
            JSONArray eslesmeler = new JSONArray();
            double indirim = 0;
            int bilet = 0;
            for (int i = 0; i < yolcular.length() && yolcular.length() >= promosyon.getInt("enAzYolcu"); i++) {
                JSONArray koltuklar = yolcular.getJSONObject(i).getJSONArray("seferKoltuk");
                for (int j = 0; j < koltuklar.length(); j++, bilet++) {
                    JSONObject koltuk = koltuklar.getJSONObject(j);
                    double eski = koltuk.getDouble("ucret");
                    if (eski > 0 && indexOf(promosyon.getJSONArray("biletTipleri"), String.valueOf(koltuk.get("biletTipi"))) >= 0) {
                        double yeni = yuvarla(eski * (1 - promosyon.getDouble("indirimOrani")));
                        indirim += eski - yeni;
                        eslesmeler.put(new JSONObject().put("promotionTicketId", promosyon.getLong("promosyonId") * 1000 + bilet)
                                .put("boughtTicketId", bilet).put("oldPrice", eski).put("newPrice", yeni)
                                .put("explanation", promosyon.getString("kisaAciklama")));
                    }
                }
            }
            if (eslesmeler.length() > 0) {
                sonuc.put(new JSONObject().put("bonus", 0).put("discount", yuvarla(indirim))
                        .put("generalExplanation", promosyon.getString("genelAciklama"))
                        .put("shortExplanation", promosyon.getString("kisaAciklama"))
                        .put("simplePromotionMappings", eslesmeler));
            }
        }
        if (sonuc.length() == 0) {
            return Data.fail("998", "Uygun promosyon bulunamadı.");
        }
        return Data.ok(new JSONObject().put("promotionSelectItemSet", sonuc));
    }

    /** satisaCevirAbonmanKontrol: what selling the reservations of rezList (rezNO) costs (satisaCevirTutari). */
    private static JSONObject satisaCevirAbonman(JSONObject req) throws Exception {
        JSONArray rezList = req.getJSONArray("rezList");
        List<JSONObject> rezervasyonlar = new ArrayList<>();
        JSONArray biletRezler = Data.list("biletRezler");
        for (int i = 0; i < biletRezler.length(); i++) {
            JSONObject biletRez = biletRezler.getJSONObject(i);
            if (indexOf(rezList, biletRez.getJSONObject("biletRezOzeti").optString("rezNO")) >= 0) {
                rezervasyonlar.add(biletRez.getJSONObject("biletRezYerBilgileri").getJSONObject("rezervasyonWSDVO"));
            }
        }
        return Data.ok(new JSONObject().put("anahatFiyatHesSonucDVO", new JSONObject().put("indirimliToplamUcret", satisaCevirTutari(rezervasyonlar))));
    }

    /**
     * The total of the reservations (their rezervasyonWSDVO) when they are sold, each at its price, or 0 when its
     * passenger is a member whose card has a subscription that covers it.
     */
    static double satisaCevirTutari(List<JSONObject> rezervasyonlar) throws Exception {
        double toplam = 0;
        for (JSONObject rez : rezervasyonlar) {
            JSONObject uye = Data.find("uyeler", "tckn", rez.optString("tckn"));
            JSONObject kart = uye == null ? null : AccountApi.kart(uye.get("musteriId"));
            JSONObject koltuk = new JSONObject().put("binisTarihi", rez.getString("hareketTarihi"))
                    .put("binisIstasyonId", rez.getLong("binisIstasyonId")).put("inisIstasyonId", rez.getLong("inisIstasyonId"));
            if (kart == null || gecerli(kart.getJSONArray("abonmanlikList"), "baslangicTarihi", "bitisTarihi", koltuk) == null) {
                toplam += rez.getDouble("ucret");
            }
        }
        return yuvarla(toplam);
    }

    /**
     * biletSatisRezervasyon: islemTipi 1 makes reservations, 0 a sale with nothing to pay makes tickets (a sale with
     * an amount to pay goes through the payment step and is refused here). Refused when a seat is taken and not
     * held by the request's locks, or when a permit of permiDetayList is not the member's (musteriNo) or not valid
     * for its ticket (gecerliPermi).
     */
    private static JSONObject biletSatisRezervasyon(JSONObject req) throws Exception {
        boolean rezervasyon = req.getInt("islemTipi") == 1;
        if (!rezervasyon && req.getJSONObject("biletRezOdemeBilgileri").getDouble("toplamBiletTutari") != 0) {
            return Data.fail("955", "Ödenecek tutarı olan bilet ödeme adımında satılır.");
        }
        if (!koltuklarTutuluyor(req, rezervasyon)) {
            return Data.fail("901", "Koltuk ayırma süreniz dolduğu için koltuğunuz başka bir yolcuya verilmiştir.");
        }
        JSONArray permiler = req.getJSONObject("biletRezOdemeBilgileri").optJSONArray("permiDetayList");
        JSONObject uye = Data.find("uyeler", "musteriNo", req.optString("musteriNo"));
        for (int i = 0; permiler != null && i < permiler.length(); i++) {
            JSONObject permi = permiler.getJSONObject(i);
            JSONObject yer = permininYeri(req.getJSONArray("biletRezYerBilgileri"), permi, rezervasyon);
            JSONObject kayit = yer == null ? null : gecerliPermi(permi.get("permid"), yer.getString("hareketTarihi"),
                    yer.getLong("binisIstasyonId"), yer.getLong("inisIstasyonId"));
            if (kayit == null || uye == null || !kayit.getString("sicilNo").equals(uye.optString("prmSicilNo"))) {
                return Data.fail("999", permi.optString("permiNo") + " numaralı permi bu bilette kullanılamaz.");
            }
        }
        return Data.ok(new JSONObject().put("biletRezOzetList", biletRezYaz(req, rezervasyon)));
    }

    /** The entry (its biletWSDVO or rezervasyonWSDVO) of the permit's passenger and trip, or null. */
    private static JSONObject permininYeri(JSONArray yerler, JSONObject permi, boolean rezervasyon) throws Exception {
        for (int i = 0; i < yerler.length(); i++) {
            JSONObject yer = yerler.getJSONObject(i).getJSONObject(rezervasyon ? "rezervasyonWSDVO" : "biletWSDVO");
            if (yer.getLong("seferBaslikId") == permi.getLong("seferBaslikId") && yer.getInt("yolcuSiraNo") == permi.getInt("yolcuSiraNo")) {
                return yer;
            }
        }
        return null;
    }

    /** True when each seat of the request's entries is free or held by one of its locks (koltukLockIdList). */
    static boolean koltuklarTutuluyor(JSONObject req, boolean rezervasyon) throws Exception {
        Set<String> kilitli = new HashSet<>();
        JSONArray kilitIdleri = req.optJSONArray("koltukLockIdList");
        JSONArray kilitler = Data.list("koltukKilitleri");
        for (int i = 0; kilitIdleri != null && i < kilitler.length(); i++) {
            JSONObject kilit = kilitler.getJSONObject(i);
            if (indexOf(kilitIdleri, String.valueOf(kilit.get("koltukLockId"))) >= 0) {
                kilitli.add(kilit.getString("anahtar") + "|" + kilit.getString("koltukNo"));
            }
        }
        JSONArray yerler = req.getJSONArray("biletRezYerBilgileri");
        for (int i = 0; i < yerler.length(); i++) {
            JSONObject yer = yerler.getJSONObject(i).getJSONObject(rezervasyon ? "rezervasyonWSDVO" : "biletWSDVO");
            String anahtar = koltukAnahtari(yer.getLong("seferBaslikId"), gun(yer.getString("hareketTarihi")), yer.getInt("vagonSiraNo"));
            if (alinanKoltuklar(anahtar).contains(yer.getString("koltukNo")) && !kilitli.contains(anahtar + "|" + yer.getString("koltukNo"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the entries of a sale or reservation request (biletRezYerBilgileri) into the ticket store "biletRezler"
     * in the BiletRez shape, under one new PNR; their seats stay taken and their locks (koltukLockIdList) are used
     * up. Reservations get rezNO, rezId and an option time opsiyonSaati hours on; tickets biletNO and biletId. The
     * answer's biletRezOzetList, one summary per entry in the request's order.
     */
    static JSONArray biletRezYaz(JSONObject req, boolean rezervasyon) throws Exception {
        JSONArray kilitler = req.optJSONArray("koltukLockIdList");
        for (int i = 0; kilitler != null && i < kilitler.length(); i++) {
            kilidiKaldir(kilitler.getLong(i));
        }
        JSONArray biletRezler = Data.list("biletRezler");
        long sira = Data.db.optLong("sonPnr") + 1;
        Data.db.put("sonPnr", sira);
        String pnr = "PN" + Long.toString(36 * 36 * 36 + sira, 36).toUpperCase(Locale.US);
        JSONObject uye = req.has("musteriNo") ? Data.find("uyeler", "musteriNo", req.getString("musteriNo")) : null;
        JSONArray yerler = req.getJSONArray("biletRezYerBilgileri");
        JSONArray ozetler = new JSONArray();
        for (int i = 0; i < yerler.length(); i++) {
            JSONObject yer = yerler.getJSONObject(i).getJSONObject(rezervasyon ? "rezervasyonWSDVO" : "biletWSDVO");
            JSONObject sefer = Data.find("seferler", "seferId", yer.getLong("seferBaslikId"));
            Date hareket = Data.date(yer.getString("hareketTarihi"));
            long id = Data.db.optLong("sonBiletRezId", 1000) + 1;
            Data.db.put("sonBiletRezId", id);
            String no = String.valueOf(rezervasyon ? 7000000000L + id : 9000000000L + id);
            yer.put("pnrNo", pnr)
                    .put("no", no)
                    .put("maliyeNo", String.valueOf(yer.get("maliyeNo")))
                    .put("trenAdi", sefer.getString("trenAdi"))
                    .put("trenNO", sefer.getString("trenNo"))
                    .put("binisIstAd", Data.istasyonAdi(yer.getLong("binisIstasyonId")))
                    .put("inisIstAd", Data.istasyonAdi(yer.getLong("inisIstasyonId")))
                    .put("tarifeAdi", Data.find("tarifeler", "tariffId", yer.getLong("tarifeId")).getString("tariffName"))
                    .put("sureDK", (Data.date(yer.getString("varisTarihi")).getTime() - hareket.getTime()) / 60000);
            JSONObject ozet = new JSONObject().put("pnrNO", pnr);
            JSONObject biletRezOzeti = new JSONObject().put("pnrNO", pnr).put(rezervasyon ? "rezNO" : "biletNO", no).put("yetkiVar", true)
                    .put("vagonBaslikId", vagonBaslikId(gun(yer.getString("hareketTarihi")), yer.getInt("vagonSiraNo")));
            if (rezervasyon) {
                String opsiyon = Data.date(new Date(Math.min(hareket.getTime(), System.currentTimeMillis() + Data.db.getInt("opsiyonSaati") * 3600000L)));
                yer.put("rezId", id).put("opsiyonTarihSaat", opsiyon);
                ozet.put("rezNO", no).put("rezId", id).put("opsiyonTarihSaat", opsiyon);
            } else {
                yer.put("biletId", id);
                ozet.put("biletNO", no).put("biletId", id);
            }
            JSONObject biletRez = new JSONObject().put("biletRezOzeti", biletRezOzeti)
                    .put("biletRezYerBilgileri", new JSONObject().put(rezervasyon ? "rezervasyonWSDVO" : "biletWSDVO", yer));
            biletRezler.put(uye == null ? biletRez : biletRez.put("musteriId", uye.get("musteriId")));
            ozetler.put(ozet);
        }
        return ozetler;
    }
}
