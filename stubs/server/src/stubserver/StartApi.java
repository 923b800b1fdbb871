/* Part of the stand-in server (see StubServer): the start-up calls (version, reference lists, log-in, announcements). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Map;

final class StartApi {

    private StartApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("mobilVersOku", req -> Data.ok(new JSONObject().put("mobilWSDVO", Data.db.getJSONObject("mobilVersiyon"))));
        ops.put("satisVeriYukle", StartApi::satisVeriYukle);
        ops.put("istasyonYukle", req -> Data.ok(new JSONObject().put("istasyonBilgileriList", Data.list("istasyonlar"))));
        ops.put("crmOturumAc", StartApi::oturumAc);
        ops.put("duyuruReklamSorgula", StartApi::duyurular);
    }

    /**
     * The reference lists, only what changed after the date sent ("guncelleme" of each item), but the parameters whole:
     * the app replaces its stored parameter list with what comes. "tarih" is now.
     */
    private static JSONObject satisVeriYukle(JSONObject req) throws Exception {
        Date since;
        try {
            since = Data.date(req.getString("tarih"));
        } catch (java.text.ParseException e) {
            return Data.fail("999", "Tarih okunamadı: " + req.getString("tarih"));
        }
        return Data.ok(new JSONObject()
                .put("istasyonBilgileriList", changedSince("istasyonlar", since))
                .put("ekHizmetList", changedSince("ekHizmetler", since))
                .put("tarifeList", changedSince("tarifeler", since))
                .put("paramDetayList", Data.list("parametreler"))
                .put("nesneTanimWSDVO", changedSince("nesneTanimlari", since))
                .put("tarih", Data.date(new Date())));
    }

    private static JSONArray changedSince(String name, Date since) throws Exception {
        JSONArray all = Data.list(name);
        JSONArray changed = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (Data.date(item.getString("guncelleme")).after(since)) {
                changed.put(item);
            }
        }
        return changed;
    }

    /** crmOturumSonuc 1 with the member (and the member's train card, if any) when the e-mail and password match, else 0. */
    private static JSONObject oturumAc(JSONObject req) throws Exception {
        JSONObject uye = Data.find("uyeler", "eposta", req.optString("email"));
        if (uye == null || !uye.getString("sifre").equals(req.optString("sifre"))) {
            return Data.ok(new JSONObject().put("crmOturumSonuc", 0));
        }
        return Data.ok(new JSONObject().put("crmOturumSonuc", 1).put("crmMusteriDVO", uye)
                .put("akilliKartWSDVO", AccountApi.kart(uye.get("musteriId"))));
    }

    /** The announcements of the type asked for that are valid at the date sent. */
    private static JSONObject duyurular(JSONObject req) throws Exception {
        Date now = Data.date(req.getString("tarih"));
        JSONArray all = Data.list("duyurular");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (String.valueOf(d.getInt("tur")).equals(req.optString("tur", "0"))
                    && !Data.date(d.getString("baslangic")).after(now) && !Data.date(d.getString("bitis")).before(now)) {
                list.put(d);
            }
        }
        return Data.ok(new JSONObject().put("duyuruReklamList", list));
    }
}
