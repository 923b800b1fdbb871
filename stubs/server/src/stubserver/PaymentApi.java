/* Part of the stand-in server (see StubServer): card payment with its stand-in bank, reservation to sale, ticket change. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Sales paid by card and open-ticket coupons (biletSatisOdeme), reservations sold (the same call, entries with
 * oncekiRezId) and changes (biletDegistir), over the ticket store of TicketApi and the seat locks of BuyApi. The
 * stand-in bank pays a card only when a test approved it (stub/banka-onay): no billing service is rebuilt, so it
 * declines otherwise. With 3-D Secure (vbEnroll) its page verifies the card and sends the browser to threeDSonuc.
 */
final class PaymentApi {

    private static final String BANKA = "https://tickets.example/banka/3d-dogrulama?threeDId=";
    private static final String SONUC = "https://tickets.example/WebServisWeb/rest/EybisRestApplication/threeDSonuc?threeDId=";
    private static final int ESNEK = 2, DEGISTIRILDI = 2, SATISA_CEVRILDI = 3, NAKIT = 1, ACIK_BILET = 2;

    private PaymentApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("vbEnroll", PaymentApi::vbEnroll);
        ops.put("3d-dogrulama", PaymentApi::bankaSayfasi);
        ops.put("biletSatisOdeme", PaymentApi::satisOdeme);
        ops.put("satisaCevirKontrol", PaymentApi::satisaCevirKontrol);
        ops.put("biletDegisiklikKontrol", PaymentApi::degisiklikKontrol);
        ops.put("biletDegisiklikKesintiOraniBul", req -> {
            JSONObject sonuc = degisiklikSonucu(req, new ArrayList<>());
            return sonuc == null ? Data.fail("999", "Değiştirilecek bilet geçerli değil.")
                    : Data.ok(new JSONObject().put("degisiklikSonucWSDVO", sonuc));
        });
        ops.put("biletDegistir", PaymentApi::degistir);
        // Control call of tests only: the bank approves the payments of this card number from now on.
        ops.put("stub/banka-onay", req -> {
            Data.list("bankaOnayliKartlar").put(req.getString("kartNo"));
            return new JSONObject();
        });
    }

    /** 3-D Secure enrolment: a session for the card and amount (tutar), verified on the bank's page (url). */
    private static JSONObject vbEnroll(JSONObject req) throws Exception {
        String threeDId = "3D" + (100001 + Data.list("threeDOturumlari").length());
        Data.list("threeDOturumlari").put(new JSONObject().put("threeDId", threeDId)
                .put("kartNo", req.getJSONObject("kartBilgileri").getString("kartNo")).put("tutar", req.getDouble("tutar")));
        return Data.ok(new JSONObject().put("url", BANKA + threeDId));
    }

    /** The bank's 3-D page: the session is verified when the bank approves its card; the browser goes on to threeDSonuc. */
    private static JSONObject bankaSayfasi(JSONObject req) throws Exception {
        JSONObject oturum = Data.find("threeDOturumlari", "threeDId", req.optString("threeDId"));
        if (oturum != null) {
            oturum.put("dogrulandi", onayli(oturum.getString("kartNo")));
        }
        return new StubServer.Raw(302, "text/html", new byte[0], SONUC + req.optString("threeDId"));
    }

    private static boolean onayli(String kartNo) throws Exception {
        JSONArray kartlar = Data.list("bankaOnayliKartlar");
        for (int i = 0; i < kartlar.length(); i++) {
            if (kartlar.getString(i).equals(kartNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * biletSatisOdeme: a sale (seats held by its locks) or the reservations of oncekiRezId sold (they become
     * SATISA_CEVRILDI, at what satisaCevirAbonmanKontrol asks for them), paid as ode takes it; the entries are
     * written as tickets as biletSatisRezervasyon does.
     */
    private static JSONObject satisOdeme(JSONObject req) throws Exception {
        JSONArray yerler = req.getJSONArray("biletRezYerBilgileri");
        List<JSONObject> rezervasyonlar = new ArrayList<>();
        double toplam = 0;
        for (int i = 0; i < yerler.length(); i++) {
            JSONObject yer = yerler.getJSONObject(i).getJSONObject("biletWSDVO");
            toplam += yer.getDouble("ucret");
            if (yer.has("oncekiRezId")) {
                JSONObject rez = rezervasyon(yer.getLong("oncekiRezId"));
                if (rez == null) {
                    return Data.fail("999", "Rezervasyon satışa çevrilemez.");
                }
                rezervasyonlar.add(rez);
            }
        }
        if (rezervasyonlar.isEmpty() && !BuyApi.koltuklarTutuluyor(req, false)) {
            return Data.fail("901", "Koltuk ayırma süreniz dolduğu için koltuğunuz başka bir yolcuya verilmiştir.");
        }
        JSONObject red = ode(req, req.getJSONObject("biletRezOdemeBilgileri"),
                rezervasyonlar.isEmpty() ? toplam : BuyApi.satisaCevirTutari(rezervasyonlar));
        if (red != null) {
            return red;
        }
        for (JSONObject rez : rezervasyonlar) {
            rez.put("statu", SATISA_CEVRILDI);
        }
        return Data.ok(new JSONObject().put("biletRezOzetList", BuyApi.biletRezYaz(req, false)));
    }

    /** The valid reservation (its rezervasyonWSDVO) with this rezId, or null. */
    private static JSONObject rezervasyon(long rezId) throws Exception {
        JSONArray satirlar = Data.list("biletRezler");
        for (int i = 0; i < satirlar.length(); i++) {
            JSONObject rez = satirlar.getJSONObject(i).getJSONObject("biletRezYerBilgileri").optJSONObject("rezervasyonWSDVO");
            if (rez != null && rez.getLong("rezId") == rezId && rez.getInt("statu") == 0) {
                return rez;
            }
        }
        return null;
    }

    /**
     * Pays the amount: the coupons of acikBiletKuponNoList first (refused when one is unknown, used or expired; each
     * is used for as much as is still due), the rest by card at the bank. Null when paid (the coupons are then
     * used), else the refusal.
     */
    private static JSONObject ode(JSONObject req, JSONObject odeme, double tutar) throws Exception {
        JSONArray kuponNolari = odeme.optJSONArray("acikBiletKuponNoList");
        List<JSONObject> kuponlar = new ArrayList<>();
        double kalan = tutar;
        for (int i = 0; kuponNolari != null && i < kuponNolari.length(); i++) {
            JSONObject kupon = Data.find("acikBiletler", "acikBiletKuponNo", kuponNolari.getString(i));
            if (kupon == null || kupon.getBoolean("kullanildiMi") || Data.date(kupon.getString("sonKullanmaTarihi")).before(new Date())) {
                return Data.fail("999", kuponNolari.getString(i) + " numaralı açık bilet kullanılamaz.");
            }
            kuponlar.add(kupon);
            kalan -= kupon.getDouble("ucret");
        }
        JSONObject red = banka(req, Math.round(Math.max(0, kalan) * 100) / 100.0);
        if (red != null) {
            return red;
        }
        kalan = tutar;
        for (JSONObject kupon : kuponlar) {
            double kullanilan = Math.min(kupon.getDouble("ucret"), kalan);
            kupon.put("kullanildiMi", true).put("kullanilanKisim", kullanilan);
            kalan -= kullanilan;
        }
        return null;
    }

    /**
     * The bank: nothing to pay needs no card; with threeDId a session verified for this amount pays it (once), else
     * "953"; without 3-D a card (kartBilgileri) the bank approves pays it, else "989". Null when paid.
     */
    private static JSONObject banka(JSONObject req, double tutar) throws Exception {
        if (tutar == 0) {
            return null;
        }
        if (req.has("threeDId")) {
            JSONObject oturum = Data.find("threeDOturumlari", "threeDId", req.getString("threeDId"));
            if (oturum == null || !oturum.optBoolean("dogrulandi") || Math.abs(oturum.getDouble("tutar") - tutar) > 0.005) {
                return Data.fail("953", "3-D Secure doğrulaması başarısız oldu. Ödeme alınamadı.");
            }
            oturum.put("dogrulandi", false);
            return null;
        }
        JSONObject kart = req.optJSONObject("kartBilgileri");
        return kart != null && onayli(kart.getString("kartNo")) ? null : Data.fail("989", "Ödemeniz bankanız tarafından onaylanmadı.");
    }

    /** satisaCevirKontrol: the reservations of rezList (rezNO) may be sold while valid and within their option time. */
    private static JSONObject satisaCevirKontrol(JSONObject req) throws Exception {
        JSONArray rezList = req.getJSONArray("rezList");
        for (int i = 0; i < rezList.length(); i++) {
            JSONObject satir = TicketApi.gecerli(1, rezList.getString(i));
            if (satir == null || Data.date(TicketApi.yer(satir).getString("opsiyonTarihSaat")).before(new Date())) {
                return Data.fail("999", rezList.getString(i) + " numaralı rezervasyon satışa çevrilemez.");
            }
        }
        return Data.ok();
    }

    /** biletDegisiklikKontrol: the tickets (islemTipi 0) or reservations (1) of degBiletRezList may be changed while
     *  valid, a ticket only when its fare type allows it (biletKurallari). */
    private static JSONObject degisiklikKontrol(JSONObject req) throws Exception {
        int islemTipi = req.optInt("islemTipi");
        JSONArray nolar = req.getJSONArray("degBiletRezList");
        for (int i = 0; i < nolar.length(); i++) {
            JSONObject satir = TicketApi.gecerli(islemTipi, nolar.getString(i));
            if (satir == null || islemTipi == 0 && !Data.db.getJSONObject("biletKurallari")
                    .getBoolean(BuyApi.FIYAT_TIPLERI[TicketApi.yer(satir).getInt("biletTipi")] + "BiletDegisiklik")) {
                return Data.fail("999", nolar.getString(i) + (islemTipi == 0 ? " numaralı bilet" : " numaralı rezervasyon") + " değiştirilemez.");
            }
        }
        return Data.ok();
    }

    /**
     * What a change costs: the fares of the new entries (biletRezBilgileriWS) less those of the old rows (degBiletList,
     * put into eskiler); the more is paid (sonucOdenecekMiktar), the less refunded (iadeEdilecekMiktar) in cash when
     * every old ticket is flexible, else as an open ticket (degGeriOdemeTipi: 1 NAKIT, 2 ACIK_BILET). Reservations are
     * unpaid: nothing either way. Null when an old row is not valid.
     */
    private static JSONObject degisiklikSonucu(JSONObject req, List<JSONObject> eskiler) throws Exception {
        JSONObject ws = req.getJSONObject("biletRezBilgileriWS");
        int islemTipi = ws.getInt("islemTipi");
        JSONArray nolar = req.getJSONArray("degBiletList");
        double fark = 0;
        boolean esnek = true;
        for (int i = 0; i < nolar.length(); i++) {
            JSONObject satir = TicketApi.gecerli(islemTipi, nolar.getString(i));
            if (satir == null) {
                return null;
            }
            eskiler.add(satir);
            fark -= TicketApi.yer(satir).getDouble("ucret");
            esnek &= TicketApi.yer(satir).getInt("biletTipi") == ESNEK;
        }
        JSONArray yerler = ws.getJSONArray("biletRezYerBilgileri");
        for (int i = 0; i < yerler.length(); i++) {
            fark += yerler.getJSONObject(i).getJSONObject(islemTipi == 1 ? "rezervasyonWSDVO" : "biletWSDVO").getDouble("ucret");
        }
        fark = islemTipi == 1 ? 0 : Math.round(fark * 100) / 100.0;
        return new JSONObject().put("sonucOdenecekMiktar", Math.max(0, fark)).put("iadeEdilecekMiktar", Math.max(0, -fark))
                .put("degGeriOdemeTipi", fark >= 0 ? 0 : esnek ? NAKIT : ACIK_BILET);
    }

    /**
     * biletDegistir: the change as degisiklikSonucu prices it, the new seats held by their locks and more to pay paid
     * as ode takes it; the old rows become DEGISTIRILDI and give their seats back, the new entries are written as a
     * sale or reservation is, and a refund becomes an open-ticket coupon (acikBiletWSDVO) or a cash refund coupon
     * (iadeKuponuDVO).
     */
    private static JSONObject degistir(JSONObject req) throws Exception {
        List<JSONObject> eskiler = new ArrayList<>();
        JSONObject sonuc = degisiklikSonucu(req, eskiler);
        if (sonuc == null) {
            return Data.fail("999", "Değiştirilecek bilet geçerli değil.");
        }
        JSONObject ws = req.getJSONObject("biletRezBilgileriWS");
        boolean rezervasyon = ws.getInt("islemTipi") == 1;
        if (!BuyApi.koltuklarTutuluyor(ws, rezervasyon)) {
            return Data.fail("901", "Koltuk ayırma süreniz dolduğu için koltuğunuz başka bir yolcuya verilmiştir.");
        }
        JSONObject red = ode(req, ws.getJSONObject("biletRezOdemeBilgileri"), sonuc.getDouble("sonucOdenecekMiktar"));
        if (red != null) {
            return red;
        }
        for (JSONObject eski : eskiler) {
            TicketApi.yer(eski).put("statu", DEGISTIRILDI);
        }
        JSONArray ozetler = BuyApi.biletRezYaz(ws, rezervasyon);
        JSONArray degisiklikOzetList = new JSONArray();
        for (int i = 0; i < ozetler.length(); i++) {
            JSONObject ozet = ozetler.getJSONObject(i);
            degisiklikOzetList.put(new JSONObject().put("yeniPnrNo", ozet.get("pnrNO"))
                    .put("yeniBiletNo", ozet.get(rezervasyon ? "rezNO" : "biletNO"))
                    .put("biletRezId", ozet.get(rezervasyon ? "rezId" : "biletId"))
                    .putOpt("opsiyonTarihSaat", ozet.opt("opsiyonTarihSaat")));
        }
        JSONObject degisiklikSonucWSDVO = new JSONObject();
        double iade = sonuc.getDouble("iadeEdilecekMiktar");
        if (iade > 0 && sonuc.getInt("degGeriOdemeTipi") == ACIK_BILET) {
            degisiklikSonucWSDVO.put("acikBiletWSDVO", TicketApi.kuponYaz(eskiler.get(0), iade, req.optInt("dil")));
        } else if (iade > 0) {
            Calendar gecerlilikSonu = Calendar.getInstance();
            gecerlilikSonu.add(Calendar.YEAR, 1);
            JSONObject iadeKuponu = new JSONObject().put("iadeKuponNo", "IK" + (100001 + Data.list("iadeKuponlari").length()))
                    .put("ucret", iade).put("gecerlilikSonu", Data.date(gecerlilikSonu.getTime()));
            Data.list("iadeKuponlari").put(iadeKuponu);
            degisiklikSonucWSDVO.put("iadeKuponuDVO", iadeKuponu);
        }
        return Data.ok(new JSONObject().put("degisiklikSonucWSDVO", degisiklikSonucWSDVO).put("degisiklikOzetList", degisiklikOzetList));
    }
}
