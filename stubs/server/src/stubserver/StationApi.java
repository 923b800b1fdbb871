/* Part of the stand-in server (see StubServer): station search, station trains, train stops and regional timetables. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

final class StationApi {

    private StationApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("istasyonTrenSorgula", StationApi::istasyonTrenleri);
        ops.put("seferDetaySorgula", StationApi::seferDetay);
        ops.put("bolgeselBolgeOku", req -> Data.ok(new JSONObject().put("bolgeselBolgeList", Data.list("bolgeselBolgeler"))));
        ops.put("bolgeselDetayOku", StationApi::bolgeselDetay);
    }

    /** The runs of the day sent (tarih) that stop at the station: its first and last stop, and the time at the
     *  station for a run that passes it; "998" when none. */
    private static JSONObject istasyonTrenleri(JSONObject req) throws Exception {
        JSONObject istasyon = Data.find("istasyonlar", "istasyonAdi", req.optString("stationName"));
        Date gun = Data.date(req.getString("tarih"));
        JSONArray seferler = Data.list("seferler");
        JSONArray list = new JSONArray();
        for (int s = 0; istasyon != null && s < seferler.length(); s++) {
            JSONObject sefer = seferler.getJSONObject(s);
            if (!Data.calisir(sefer, gun)) {
                continue;
            }
            JSONArray duraklar = sefer.getJSONArray("duraklar");
            int son = duraklar.length() - 1;
            for (int i = 0; i <= son; i++) {
                JSONObject durak = duraklar.getJSONObject(i);
                if (durak.getLong("istasyonId") != istasyon.getLong("istasyonId")) {
                    continue;
                }
                JSONObject tren = new JSONObject()
                        .put("trainNo", sefer.getString("trenNo"))
                        .put("seferNoTanim", sefer.getString("trenAdi") + " " + sefer.getString("trenNo"))
                        .put("trenTuru", sefer.getString("trenTipi").equals("BOLGESEL") ? "BÖLGESEL" : sefer.getString("trenTipi"))
                        .put("seferBaslikId", sefer.getLong("seferId"))
                        .put("ilkIst", Data.istasyonAdi(duraklar.getJSONObject(0).getLong("istasyonId")))
                        .put("sonIst", Data.istasyonAdi(duraklar.getJSONObject(son).getLong("istasyonId")))
                        .put("ilkIstCikis", Data.date(saat(gun, duraklar.getJSONObject(0).getString("kalkis"))))
                        .put("sonIstVaris", Data.date(saat(gun, duraklar.getJSONObject(son).getString("varis"))));
                if (i > 0 && i < son) {
                    tren.put("istasyonaGelis", Data.date(saat(gun, durak.getString("varis"))));
                }
                list.put(tren);
            }
        }
        if (list.length() == 0) {
            return Data.fail("998", "Seçilen tarihte bu istasyondan geçen tren bulunamadı.");
        }
        return Data.ok(new JSONObject().put("istasyonTrenList", list));
    }

    /** The stops of one run in order, with their arrival and departure times (the request names no day: today's). */
    private static JSONObject seferDetay(JSONObject req) throws Exception {
        JSONObject sefer = Data.find("seferler", "seferId", req.opt("seferId"));
        if (sefer == null) {
            return Data.fail("998", "Sefer bulunamadı.");
        }
        JSONArray duraklar = sefer.getJSONArray("duraklar");
        JSONArray list = new JSONArray();
        for (int i = 0; i < duraklar.length(); i++) {
            JSONObject durak = duraklar.getJSONObject(i);
            JSONObject detay = new JSONObject()
                    .put("durum", "1")
                    .put("istasyonId", durak.getLong("istasyonId"))
                    .put("istasyonAdi", Data.istasyonAdi(durak.getLong("istasyonId")));
            if (durak.has("varis")) {
                detay.put("varisSaati", Data.date(saat(new Date(), durak.getString("varis"))));
            }
            if (durak.has("kalkis")) {
                detay.put("hareketSaati", Data.date(saat(new Date(), durak.getString("kalkis"))));
            }
            list.put(detay);
        }
        return Data.ok(new JSONObject().put("seferDetaySonucList", list));
    }

    /** A sub-region's timetable on the day of binisZamani: its runs' stations in order of their stops, each with the
     *  time of every run that stops there (departure, or arrival at the last stop) by train number. */
    private static JSONObject bolgeselDetay(JSONObject req) throws Exception {
        JSONObject altBolge = null;
        JSONArray bolgeler = Data.list("bolgeselBolgeler");
        for (int b = 0; b < bolgeler.length(); b++) {
            JSONArray altBolgeler = bolgeler.getJSONObject(b).getJSONArray("altBolgeList");
            for (int a = 0; a < altBolgeler.length(); a++) {
                if (altBolgeler.getJSONObject(a).getLong("altBolgeId") == req.optLong("altBolgeId")) {
                    altBolge = altBolgeler.getJSONObject(a);
                }
            }
        }
        if (altBolge == null) {
            return Data.fail("998", "Bölge bulunamadı.");
        }
        Date gun = Data.date(req.getString("binisZamani"));
        JSONArray trenler = altBolge.getJSONArray("trenList");
        JSONArray list = new JSONArray();
        for (int t = 0; t < trenler.length(); t++) {
            String trenNo = trenler.getJSONObject(t).getString("trenNo");
            JSONObject sefer = Data.find("seferler", "trenNo", trenNo);
            if (sefer == null || !Data.calisir(sefer, gun)) {
                continue;
            }
            JSONArray duraklar = sefer.getJSONArray("duraklar");
            for (int i = 0; i < duraklar.length(); i++) {
                JSONObject durak = duraklar.getJSONObject(i);
                String ad = Data.istasyonAdi(durak.getLong("istasyonId"));
                JSONObject satir = null;
                for (int k = 0; k < list.length(); k++) {
                    if (list.getJSONObject(k).getString("istasyonAdi").equals(ad)) {
                        satir = list.getJSONObject(k);
                    }
                }
                if (satir == null) {
                    satir = new JSONObject().put("istasyonAdi", ad).put("orerSaat", new JSONObject());
                    list.put(satir);
                }
                satir.getJSONObject("orerSaat").put(trenNo, durak.optString("kalkis", durak.optString("varis")) + ":00");
            }
        }
        return Data.ok(new JSONObject().put("bolgeselDetayList", list));
    }

    /** The day's date at the time "HH:mm". */
    private static Date saat(Date gun, String saat) {
        Calendar c = Calendar.getInstance();
        c.setTime(gun);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(saat.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(saat.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }
}
