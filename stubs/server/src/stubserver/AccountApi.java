/* Part of the stand-in server (see StubServer): member account: register, password, profile, cards, permits. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("crmSifremiUnuttum", AccountApi::sifremiUnuttum);
        ops.put("crmUyeKayit", AccountApi::uyeKayit);
        ops.put("crmSifreDegistir", AccountApi::sifreDegistir);
        ops.put("kartBilgiOku", AccountApi::kartBilgiOku);
        ops.put("searchAkilliKart", AccountApi::searchAkilliKart);
        ops.put("permiSorgula", req -> Data.ok(new JSONObject()
                .put("permiList", filter("uyePermileri", "sicilNo", req.optString("sicilNo")))));
    }

    /** The member's train card (akilliKartlar, by musteriId), or null; crmOturumAc sends it with the member. */
    static JSONObject kart(Object musteriId) throws Exception {
        return Data.find("akilliKartlar", "musteriId", musteriId);
    }

    /** A known e-mail gets the new password by mail; an unknown one is refused. */
    private static JSONObject sifremiUnuttum(JSONObject req) throws Exception {
        if (Data.find("uyeler", "eposta", req.optString("ePosta")) == null) {
            return Data.fail("101", "Bu e-posta adresiyle kayıtlı üye bulunamadı.");
        }
        return ok(new JSONObject(), "Yeni şifreniz " + req.optString("ePosta") + " adresine gönderildi.");
    }

    /** Without musteriId a new member (its e-mail not yet taken); with it, that member's profile is updated. */
    private static JSONObject uyeKayit(JSONObject req) throws Exception {
        JSONObject dvo = req.getJSONObject("crmMusteriDVO");
        long musteriId = dvo.optLong("musteriId");
        boolean guncelleme = musteriId > 0;
        JSONObject ayni = Data.find("uyeler", "eposta", dvo.optString("eposta"));
        if (ayni != null && ayni.getLong("musteriId") != musteriId) {
            return Data.fail("102", "Bu e-posta adresiyle kayıtlı bir üyelik var.");
        }
        JSONObject uye;
        if (guncelleme) {
            uye = Data.find("uyeler", "musteriId", musteriId);
            if (uye == null) {
                return Data.fail("104", "Üye bulunamadı.");
            }
        } else {
            musteriId = Data.nextId("uyeler", "musteriId");
            uye = new JSONObject().put("musteriId", musteriId).put("musteriNo", "M" + musteriId)
                    .put("sifre", dvo.getString("sifre")).put("kayitTur", dvo.optInt("kayitTur", 1))
                    .put("durum", dvo.optInt("durum", 1));
            Data.list("uyeler").put(uye);
        }
        String uyrukKod = dvo.getJSONArray("uyrukList").getJSONObject(0).getString("uyrukKod");
        for (String alan : new String[]{"ad", "soyad", "cepTelNo", "adres", "cinsiyet", "eposta", "dogumTar"}) {
            uye.put(alan, dvo.optString(alan));
        }
        uye.put("adSoyad", dvo.optString("ad") + " " + dvo.optString("soyad"))
                .put("uyrukBilgisi", uyrukKod)
                .put("uyrukList", new JSONArray().put(new JSONObject().put("musteriId", musteriId)
                        .put("uyrukWSDVO", new JSONObject().put("uyrukKod", uyrukKod))))
                .put("tckn", dvo.optString("tckn"))
                .put("pasaportNo", dvo.optString("pasaportNo"));
        if (guncelleme) {
            JSONObject wsdvo = new JSONObject();
            for (String alan : new String[]{"ad", "soyad", "cepTelNo", "adres", "cinsiyet", "eposta", "uyrukList",
                    "uyrukBilgisi", "tckn", "pasaportNo", "dogumTar"}) {
                wsdvo.put(alan, uye.get(alan));
            }
            return ok(new JSONObject().put("crmMusteriWSDVO", wsdvo), "Bilgileriniz güncellendi.");
        }
        return Data.ok();
    }

    /** The old password must be the member's; then the new one replaces it. */
    private static JSONObject sifreDegistir(JSONObject req) throws Exception {
        JSONObject uye = Data.find("uyeler", "eposta", req.optString("ePosta"));
        if (uye == null || !uye.getString("sifre").equals(req.optString("eskiSfire"))) {
            return Data.fail("103", "Eski şifreniz hatalı.");
        }
        uye.put("sifre", req.getString("yeniSifre"));
        return ok(new JSONObject(), "Şifreniz değiştirildi.");
    }

    /** The barcode and name on the member's train card; no musteriBarkodWSData when the member has no card. */
    private static JSONObject kartBilgiOku(JSONObject req) throws Exception {
        JSONObject kart = kart(req.optLong("musteriId"));
        JSONObject uye = Data.find("uyeler", "musteriId", req.optLong("musteriId"));
        if (kart == null || uye == null) {
            return Data.ok();
        }
        return Data.ok(new JSONObject().put("musteriBarkodWSData", new JSONObject()
                .put("barkodCode", kart.getString("barkodCode")).put("ad", uye.getString("ad")).put("soyad", uye.getString("soyad"))));
    }

    /** The member's subscriptions and discount cards. */
    private static JSONObject searchAkilliKart(JSONObject req) throws Exception {
        String musteriId = String.valueOf(req.optLong("musteriId"));
        return Data.ok(new JSONObject().put("uyelikBilgileriWSData", new JSONObject()
                .put("abonmanBilgiDatas", filter("abonmanBilgileri", "musteriId", musteriId))
                .put("indirimBilgiDatas", filter("indirimBilgileri", "musteriId", musteriId))));
    }

    /** Data.ok with the message the screen shows. */
    private static JSONObject ok(JSONObject answer, String msj) throws Exception {
        Data.ok(answer).getJSONObject("cevapBilgileri").put("cevapMsj", msj);
        return answer;
    }

    /** The elements of a list whose key has the value (compared as text). */
    private static JSONArray filter(String name, String key, String value) throws Exception {
        JSONArray all = Data.list(name);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(String.valueOf(all.getJSONObject(i).opt(key)))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }
}
