/* Part of the stand-in server (see StubServer): tickets, reservations, barcodes, refunds, cancellations and open-ticket coupons. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Works on two lists (described in tools/notes/biletRez-store.md): "biletRezler", one element per ticket or
 * reservation in the app's BiletRez shape plus the owner's "musteriId" (members only), and "acikBiletler", the
 * open-ticket coupons. Status codes are the ordinals of the app's BiletDurum / RezervasyonDurum.
 */
final class TicketApi {

    private static final int GECERLI = 0, BILET_IADE_EDILDI = 1, ACIK_BILETE_CEVRILDI = 3, REZ_IPTAL_EDILDI = 5;
    private static final int SATIS = 0, REZERVASYON = 1, IADE = 2, IPTAL = 11;

    private TicketApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("biletRezListele", TicketApi::uyeninListesi);
        ops.put("biletRezSorgulaAll", TicketApi::pnrListesi);
        ops.put("biletRezSorgula", TicketApi::sorgula);
        ops.put("barkodUret", TicketApi::barkod);
        ops.put("biletRezIadeKontrol", TicketApi::iadeKontrol);
        ops.put("biletRezIade", TicketApi::iade);
        ops.put("acikBileteCevir", TicketApi::acikBileteCevir);
        ops.put("acikBiletSorgula", TicketApi::acikBiletSorgula);
        ops.put("acikBiletSorgulaAll", TicketApi::acikBiletSorgulaAll);
    }

    /** A member's tickets (islemTipi 0) or reservations (1), by the member number sent as uyeNo. */
    private static JSONObject uyeninListesi(JSONObject req) throws Exception {
        JSONObject uye = Data.find("uyeler", "musteriNo", req.optString("uyeNo"));
        if (uye == null) {
            return Data.fail("999", "Üye bulunamadı.");
        }
        List<JSONObject> bulunan = new ArrayList<>();
        for (JSONObject satir : satirlar(req.optInt("islemTipi"))) {
            if (satir.optLong("musteriId") == uye.getLong("musteriId")) {
                bulunan.add(satir);
            }
        }
        return liste("biletRezList", bulunan);
    }

    /** Every row of the PNRs sent (guests' PNRs stored on the device). */
    private static JSONObject pnrListesi(JSONObject req) throws Exception {
        JSONArray pnrList = req.getJSONArray("pnrList");
        List<String> pnrler = new ArrayList<>();
        for (int i = 0; i < pnrList.length(); i++) {
            pnrler.add(pnrList.getString(i));
        }
        List<JSONObject> bulunan = new ArrayList<>();
        for (JSONObject satir : satirlar(req.optInt("islemTipi"))) {
            if (pnrler.contains(satir.getJSONObject("biletRezOzeti").getString("pnrNO"))) {
                bulunan.add(satir);
            }
        }
        return liste("biletRezDetayList", bulunan);
    }

    /** By PNR and a passenger's surname, or a member's rows whose departure falls in the travel dates sent. */
    private static JSONObject sorgula(JSONObject req) throws Exception {
        JSONObject kriter = req.getJSONObject("yolcuBiletRezSorgulamaKriterWSDVO");
        List<JSONObject> bulunan = new ArrayList<>();
        if (kriter.has("pnrNo")) {
            List<JSONObject> pnr = new ArrayList<>();
            boolean soyadTutar = false;
            for (JSONObject satir : satirlar(req.optInt("islemTipi"))) {
                if (satir.getJSONObject("biletRezOzeti").getString("pnrNO").equals(kriter.getString("pnrNo"))) {
                    pnr.add(satir);
                    soyadTutar |= buyuk(yer(satir).optString("soyad")).equals(buyuk(kriter.optString("soyad")));
                }
            }
            if (soyadTutar) {
                bulunan = pnr;
            }
        } else {
            JSONObject uye = Data.find("uyeler", "musteriNo", kriter.optString("musteriNo"));
            Date bas = Data.date(kriter.getString("seyahatBaslangicTarihi"));
            Calendar bitis = Calendar.getInstance();
            bitis.setTime(Data.date(kriter.getString("seyahatBitisTarihi")));
            bitis.add(Calendar.DATE, 1);
            for (JSONObject satir : satirlar(req.optInt("islemTipi"))) {
                Date hareket = Data.date(yer(satir).getString("hareketTarihi"));
                if (uye != null && satir.optLong("musteriId") == uye.getLong("musteriId")
                        && !hareket.before(bas) && hareket.before(bitis.getTime())) {
                    bulunan.add(satir);
                }
            }
        }
        return liste("biletRezDetayList", bulunan);
    }

    /** The Aztec text of a ticket: its number, PNR, passenger, trip, seat and date. */
    private static JSONObject barkod(JSONObject req) throws Exception {
        JSONObject bilet = bul(SATIS, req.optString("biletNo"));
        if (bilet == null) {
            return Data.fail("999", "Bilet bulunamadı: " + req.optString("biletNo"));
        }
        JSONObject y = yer(bilet);
        return Data.ok(new JSONObject().put("aztecString", String.join("|", "BLT", req.getString("biletNo"),
                bilet.getJSONObject("biletRezOzeti").getString("pnrNO"), y.optString("ad") + " " + y.optString("soyad"),
                y.optString("trenNO"), y.optString("binisIstasyonId"), y.optString("inisIstasyonId"),
                y.optString("vagonSiraNo"), y.optString("koltukNo"), y.optString("hareketTarihi"))));
    }

    /** What a refund of the tickets sent would pay back, one message a ticket; refused unless every one is valid. */
    private static JSONObject iadeKontrol(JSONObject req) throws Exception {
        JSONArray numaralar = req.getJSONArray("iadeBiletList");
        JSONArray mesajlar = new JSONArray();
        for (int i = 0; i < numaralar.length(); i++) {
            JSONObject bilet = gecerli(SATIS, numaralar.getString(i));
            if (bilet == null) {
                return Data.fail("999", numaralar.getString(i) + " numaralı bilet iade edilemez.");
            }
            mesajlar.put(String.format(Locale.US, "%s numaralı biletiniz için iade tutarı %.2f TL'dir.",
                    numaralar.getString(i), yer(bilet).getDouble("ucret")));
        }
        mesajlar.put("İade işlemini onaylıyor musunuz?");
        return Data.ok(new JSONObject().put("iadeBilgileri", new JSONObject().put("iadeSonuclariMessage", mesajlar)));
    }

    /** islemTipi 2 refunds tickets (biletNO), 11 cancels reservations (rezNO); all or none, and the seats come free. */
    private static JSONObject iade(JSONObject req) throws Exception {
        int islemTipi = req.optInt("islemTipi");
        if (islemTipi != IADE && islemTipi != IPTAL) {
            return Data.fail("999", "Geçersiz işlem tipi: " + islemTipi);
        }
        JSONArray ozetler = req.getJSONArray("biletRezOzetList");
        List<JSONObject> satirlar = new ArrayList<>();
        double toplam = 0;
        for (int i = 0; i < ozetler.length(); i++) {
            String no = ozetler.getJSONObject(i).optString(islemTipi == IADE ? "biletNO" : "rezNO");
            JSONObject satir = gecerli(islemTipi == IADE ? SATIS : REZERVASYON, no);
            if (satir == null) {
                return Data.fail("999", no + (islemTipi == IADE ? " numaralı bilet iade edilemez." : " numaralı rezervasyon iptal edilemez."));
            }
            satirlar.add(satir);
            toplam += yer(satir).getDouble("ucret");
        }
        for (JSONObject satir : satirlar) {
            yer(satir).put("statu", islemTipi == IADE ? BILET_IADE_EDILDI : REZ_IPTAL_EDILDI);
        }
        String reason = islemTipi == IADE
                ? String.format(Locale.US, "%d biletiniz iade edildi. İade tutarı: %.2f TL.", satirlar.size(), toplam)
                : String.format(Locale.US, "%d rezervasyonunuz iptal edildi.", satirlar.size());
        return Data.ok(new JSONObject().put("iadeBilgileri", new JSONObject().put("reason", reason)));
    }

    /** Tickets into open-ticket coupons of the same value, valid for a year: simulasyon true only tells the sum. */
    private static JSONObject acikBileteCevir(JSONObject req) throws Exception {
        JSONArray numaralar = req.getJSONArray("biletList");
        List<JSONObject> biletler = new ArrayList<>();
        double toplam = 0;
        for (int i = 0; i < numaralar.length(); i++) {
            JSONObject bilet = gecerli(SATIS, numaralar.getString(i));
            if (bilet == null) {
                return Data.fail("999", numaralar.getString(i) + " numaralı bilet açık bilete çevrilemez.");
            }
            biletler.add(bilet);
            toplam += yer(bilet).getDouble("ucret");
        }
        if (req.optBoolean("simulasyon")) {
            return Data.ok(new JSONObject().put("acikBileteCevirSonucWSDVO", new JSONObject().put("mesaj", String.format(Locale.US,
                    "%d biletiniz toplam %.2f TL tutarında açık bilete çevrilecektir. Onaylıyor musunuz?", biletler.size(), toplam))));
        }
        JSONArray kuponlar = new JSONArray();
        for (JSONObject bilet : biletler) {
            kuponlar.put(kuponYaz(bilet, yer(bilet).getDouble("ucret"), req.optInt("dil")));
            yer(bilet).put("statu", ACIK_BILETE_CEVRILDI);
        }
        return Data.ok(new JSONObject().put("acikBileteCevirSonucWSDVO", new JSONObject()
                .put("mesaj", String.format(Locale.US, "%d biletiniz açık bilete çevrildi.", biletler.size()))
                .put("acikBiletList", kuponlar)));
    }

    /** A new open-ticket coupon of this value for the ticket (its trip as biletData), valid for a year, kept in
     *  "acikBiletler" (the member's when the ticket was). */
    static JSONObject kuponYaz(JSONObject bilet, double ucret, int dil) throws Exception {
        JSONObject y = yer(bilet);
        Calendar sonKullanma = Calendar.getInstance();
        sonKullanma.add(Calendar.YEAR, 1);
        JSONObject kupon = new JSONObject()
                .put("acikBiletKuponNo", "AB" + (100001 + Data.list("acikBiletler").length()))
                .put("ucret", ucret)
                .put("acigaAlmaTarihi", Data.date(new Date()))
                .put("sonKullanmaTarihi", Data.date(sonKullanma.getTime()))
                .put("kullanildiMi", false)
                .put("kullanilanKisim", 0.0)
                .put("biletData", y.getString("binisIstAd") + " - " + y.getString("inisIstAd") + " "
                        + new SimpleDateFormat("dd MMMM yyyy", dil == 0 ? new Locale("tr", "TR") : Locale.US)
                        .format(Data.date(y.getString("hareketTarihi"))))
                .put("ad", y.optString("ad"))
                .put("soyad", y.optString("soyad"))
                .put("biletNO", bilet.getJSONObject("biletRezOzeti").getString("biletNO"));
        if (bilet.has("musteriId")) {
            kupon.put("musteriId", bilet.getLong("musteriId"));
        }
        Data.list("acikBiletler").put(kupon);
        return kupon;
    }

    /** One coupon by its number (refused when unknown), or a member's coupons by musteriId (used and expired ones too). */
    private static JSONObject acikBiletSorgula(JSONObject req) throws Exception {
        if (req.has("acikBiletKuponNo")) {
            JSONObject kupon = Data.find("acikBiletler", "acikBiletKuponNo", req.getString("acikBiletKuponNo").toUpperCase(Locale.ROOT));
            if (kupon == null) {
                return Data.fail("999", req.getString("acikBiletKuponNo") + " numaralı açık bilet bulunamadı.");
            }
            return Data.ok(new JSONObject().put("acikBiletList", new JSONArray().put(kupon)));
        }
        List<JSONObject> bulunan = new ArrayList<>();
        JSONArray kuponlar = Data.list("acikBiletler");
        for (int i = 0; i < kuponlar.length(); i++) {
            if (kuponlar.getJSONObject(i).optLong("musteriId") == req.optLong("musteriId", -1)) {
                bulunan.add(kuponlar.getJSONObject(i));
            }
        }
        return bulunan.isEmpty() ? Data.fail("998", "Kayıt bulunamadı.") : Data.ok(new JSONObject().put("acikBiletList", new JSONArray(bulunan)));
    }

    /** The coupons of the numbers sent (guests' numbers kept on the device) that exist. */
    private static JSONObject acikBiletSorgulaAll(JSONObject req) throws Exception {
        JSONArray numaralar = req.getJSONArray("kuponList");
        JSONArray bulunan = new JSONArray();
        for (int i = 0; i < numaralar.length(); i++) {
            JSONObject kupon = Data.find("acikBiletler", "acikBiletKuponNo", numaralar.getString(i));
            if (kupon != null) {
                bulunan.put(kupon);
            }
        }
        return bulunan.length() == 0 ? Data.fail("998", "Kayıt bulunamadı.") : Data.ok(new JSONObject().put("acikBiletList", bulunan));
    }

    /** A name in capitals with the dotted and dotless I alike, as devices in other languages capitalise "i" to "I". */
    private static String buyuk(String ad) {
        return ad.trim().toUpperCase(new Locale("tr", "TR")).replace('İ', 'I');
    }

    /** The rows of tickets (islemTipi 0: those with biletWSDVO) or reservations (1: rezervasyonWSDVO). */
    private static List<JSONObject> satirlar(int islemTipi) throws Exception {
        List<JSONObject> secilen = new ArrayList<>();
        JSONArray hepsi = Data.list("biletRezler");
        for (int i = 0; i < hepsi.length(); i++) {
            if (hepsi.getJSONObject(i).getJSONObject("biletRezYerBilgileri").has(islemTipi == SATIS ? "biletWSDVO" : "rezervasyonWSDVO")) {
                secilen.add(hepsi.getJSONObject(i));
            }
        }
        return secilen;
    }

    /** The row's biletWSDVO or rezervasyonWSDVO. */
    static JSONObject yer(JSONObject satir) throws Exception {
        JSONObject yer = satir.getJSONObject("biletRezYerBilgileri");
        return yer.has("biletWSDVO") ? yer.getJSONObject("biletWSDVO") : yer.getJSONObject("rezervasyonWSDVO");
    }

    /** The ticket (biletNO) or reservation (rezNO) with this number, or null. */
    private static JSONObject bul(int islemTipi, String no) throws Exception {
        for (JSONObject satir : satirlar(islemTipi)) {
            if (no.equals(satir.getJSONObject("biletRezOzeti").optString(islemTipi == SATIS ? "biletNO" : "rezNO"))) {
                return satir;
            }
        }
        return null;
    }

    /** The same while it is valid (statu 0), else null. */
    static JSONObject gecerli(int islemTipi, String no) throws Exception {
        JSONObject satir = bul(islemTipi, no);
        return satir != null && yer(satir).getInt("statu") == GECERLI ? satir : null;
    }

    /** The rows in the app's BiletRez shape under the key, or "998" when there are none. */
    private static JSONObject liste(String anahtar, List<JSONObject> satirlar) throws Exception {
        if (satirlar.isEmpty()) {
            return Data.fail("998", "Kayıt bulunamadı.");
        }
        JSONArray liste = new JSONArray();
        for (JSONObject satir : satirlar) {
            liste.put(new JSONObject().put("biletRezOzeti", satir.get("biletRezOzeti"))
                    .put("biletRezYerBilgileri", satir.get("biletRezYerBilgileri")));
        }
        return Data.ok(new JSONObject().put(anahtar, liste));
    }
}
