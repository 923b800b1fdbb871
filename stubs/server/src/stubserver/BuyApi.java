/* Part of the stand-in server (see StubServer): trip search, seat maps and locks, passenger checks, prices, promotions, reservation and sale. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BuyApi {

    private BuyApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("seferSorgula", BuyApi::seferSorgula);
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
                list.put(bacak(sefer, i, j, gun, seyahatTuru, list.length() + 1, 1));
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
                list.put(bacak(sefer, i, ilkInis, gun, seyahatTuru, aktarmaNo, 1));
                list.put(bacak(ikinci, ikinciBinis, ikinciInis, gun, seyahatTuru, aktarmaNo, 2));
            }
        }
    }

    /** Runs on that day of the week (gunler: 1 Monday .. 7 Sunday); regional runs only if asked for. */
    private static boolean isGunde(JSONObject sefer, Date gun, JSONObject kriter) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(gun);
        int gunNo = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return sefer.getString("gunler").contains(String.valueOf(gunNo))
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
    static int dakika(JSONObject sefer, int i, String alan) throws Exception {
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

    /** One leg of a run, from stop i to stop j, as BuyTicketActivity.setTrips reads it. */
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
                .put("binisIstasyonu", istasyonAdi(duraklar.getJSONObject(i).getLong("istasyonId")))
                .put("inisIstasyonu", istasyonAdi(duraklar.getJSONObject(j).getLong("istasyonId")))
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
                Set<String> alinan = new HashSet<>();
                JSONArray alinanlar = alinanKoltuklar(koltukAnahtari(sefer.getLong("seferId"), gun, siraNo));
                for (int k = 0; k < alinanlar.length(); k++) {
                    alinan.add(alinanlar.getString(k));
                }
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
                        .put("baslangicIstasyonAdi", istasyonAdi(bas))
                        .put("bitisIstasyonAdi", istasyonAdi(bit))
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

    static String istasyonAdi(long istasyonId) throws Exception {
        return Data.find("istasyonlar", "istasyonId", istasyonId).getString("istasyonAdi");
    }

    /** A wagon of a run on a day: yyyyMMdd * 100 + vagonSiraNo (so the day travels with the wagon to later calls). */
    static int vagonBaslikId(Date gun, int vagonSiraNo) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(gun)) * 100 + vagonSiraNo;
    }

    /** Key of the seat store: "<seferId>|<yyyy-MM-dd of the run>|<vagonSiraNo>". */
    static String koltukAnahtari(long seferId, Date gun, int vagonSiraNo) {
        return seferId + "|" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(gun) + "|" + vagonSiraNo;
    }

    /** The seat numbers taken (sold, reserved or locked) in one wagon of a run on a day; the list is live. */
    static JSONArray alinanKoltuklar(String anahtar) throws Exception {
        JSONObject store = Data.db.getJSONObject("alinanKoltuklar");
        if (!store.has(anahtar)) {
            store.put(anahtar, new JSONArray());
        }
        return store.getJSONArray(anahtar);
    }
}
