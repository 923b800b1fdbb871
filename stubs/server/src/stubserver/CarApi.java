/* Part of the stand-in server (see StubServer): car rental: places, offers, promotions, orders and their stand-in bank. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The car API answers plain objects (no cevapBilgileri) and refuses with a non-2xx status, as the app tells them
 * apart only that way. Prices are in kuruş (x100). An offer's listingId is its search id and car id; an order is
 * paid only when the stand-in bank page is opened after a test approved it (stub/arac-banka-onay): no billing
 * service is rebuilt, so the bank declines otherwise.
 */
final class CarApi {

    /** Where the links the server hands out point (every host name of the app reaches this server). */
    private static final String HOST = "https://api.carrental-app.example/car-rental/";
    private static final Locale TR = new Locale("tr");
    private static final String[] GUNLER = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private static final String[] KATEGORILER = {"brand", "model", "fuel", "transmission", "class_type", "delivery_type", "vendor"};

    private CarApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("car-rental/location-search", CarApi::lokasyonlar);
        ops.put("car-rental/list", CarApi::liste);
        ops.put("car-rental/list-by-carrentalsearchid", req -> {
            JSONObject arama = Data.find("aracAramalar", "carRentalSearchId", req.optString("carRentalSearchId"));
            if (arama == null) {
                return refuse(404, "Arama bulunamadı.");
            }
            JSONObject filtre = req.optJSONObject("filter");
            return sonuc(arama, filtre, filtre == null ? "" : filtre.optString("ordering"));
        });
        ops.put("car-rental/promotion/activate", req -> promosyon(req.optString("code")) == null
                ? refuse(404, "Promosyon kodu geçersiz.") : new JSONObject().put("code", req.optString("code")));
        ops.put("car-rental/promotion/deactivate", req -> promosyon(req.optString("code")) == null
                ? refuse(404, "Promosyon kodu geçersiz.") : new JSONObject());
        ops.put("car-rental/order-payment", CarApi::odeme);
        ops.put("car-rental/3d-secure", CarApi::banka);
        ops.put("car-rental/3d-secure/sonuc", req -> new StubServer.Raw(200, "text/html; charset=utf-8",
                ("<html><body>" + (req.has("bref") ? "Ödeme onaylandı." : "Ödeme onaylanmadı.") + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8), null));
        ops.put("car-rental/order-view", req -> {
            JSONObject siparis = siparis(req);
            return siparis == null ? refuse(404, "Rezervasyon bulunamadı.") : siparisGorunumu(siparis);
        });
        ops.put("car-rental/order-cancel", CarApi::iptal);
        ops.put("car-rental/image", CarApi::resim);
        // Control call of tests only: the bank approves this order's payment the next time its page is opened.
        ops.put("stub/arac-banka-onay", req -> {
            JSONObject siparis = Data.find("aracSiparisler", "reservationNumber", req.optString("siparis"));
            if (siparis == null) {
                return refuse(404, "Sipariş bulunamadı.");
            }
            siparis.put("onay", true);
            return new JSONObject();
        });
    }

    /** The places whose name holds the term (case and the dotted İ ignored). */
    private static JSONObject lokasyonlar(JSONObject req) throws Exception {
        String term = sade(req.optString("term"));
        JSONArray data = new JSONArray();
        JSONArray all = Data.list("aracLokasyonlar");
        for (int i = 0; i < all.length(); i++) {
            if (sade(all.getJSONObject(i).getString("fullName")).contains(term)) {
                data.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("data", data);
    }

    private static String sade(String s) {
        return s.toUpperCase(TR).replace('İ', 'I');
    }

    /** A new search for the places and times (with its promotion code), answered with its offers. */
    private static JSONObject liste(JSONObject req) throws Exception {
        JSONObject arama = new JSONObject()
                .put("carRentalSearchId", String.valueOf(Data.list("aracAramalar").length() + 1))
                .put("alisLokasyonId", req.getString("pickupLocationId"))
                .put("birakisLokasyonId", req.getString("dropoffLocationId"))
                .put("alis", req.getString("pickupDate") + " " + req.getString("pickupTime"))
                .put("birakis", req.getString("dropoffDate") + " " + req.getString("dropoffTime"))
                .put("promotionCode", req.optString("promotionCode"));
        if (gun(arama) <= 0) {
            return refuse(400, "Bırakış zamanı alış zamanından sonra olmalıdır.");
        }
        Data.list("aracAramalar").put(arama);
        return sonuc(arama, req.optJSONObject("filter"), req.optString("ordering"));
    }

    /** Started days between pick-up and drop-off ("yyyy-MM-dd HH:mm" each). */
    private static int gun(JSONObject arama) throws Exception {
        long dakika = (zaman(arama.getString("birakis")).getTime() - zaman(arama.getString("alis")).getTime()) / 60000;
        return (int) Math.ceil(dakika / 1440.0);
    }

    private static Date zaman(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(s);
    }

    /** The answer of list/ and list-by-carrentalsearchid: the offers that pass the filter, in the order asked
     *  ("-score" recommended, "price" / "-price" by final price), with the statistics of all the search's offers. */
    private static JSONObject sonuc(JSONObject arama, JSONObject filtre, String ordering) throws Exception {
        List<JSONObject> teklifler = teklifler(arama);
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject t : teklifler) {
            if (uyar(t, filtre)) {
                data.add(t);
            }
        }
        Comparator<JSONObject> sira = ordering.endsWith("price")
                ? Comparator.comparingLong(t -> t.optJSONObject("pricing").optLong("finalPrice"))
                : Comparator.comparingInt(t -> -t.optInt("score"));
        data.sort(ordering.startsWith("-") && ordering.endsWith("price") ? sira.reversed() : sira);

        JSONObject etiket = Data.db.getJSONObject("aracEtiketler");
        JSONObject istatistik = new JSONObject().put("full_credit", new JSONArray())
                .put("price", aralik(teklifler, "pricing", "finalPrice"))
                .put("provision", aralik(teklifler, "pricing", "provision"))
                .put("distance_limit", aralik(teklifler, "rules", "totalRangeLimit"))
                .put("average_rating", new JSONObject().put("minimumValue", 0).put("maximumValue", 0));
        for (String kategori : KATEGORILER) {
            Map<String, Integer> sayilar = new LinkedHashMap<>();
            for (JSONObject t : teklifler) {
                sayilar.merge(deger(t, kategori), 1, Integer::sum);
            }
            JSONArray secenekler = new JSONArray();
            for (Map.Entry<String, Integer> e : sayilar.entrySet()) {
                JSONObject secenek = new JSONObject().put("id", secenekler.length() + 1).put("value", e.getKey())
                        .put("display", etiket.optString(e.getKey(), e.getKey())).put("count", e.getValue());
                if (kategori.equals("vendor")) {
                    secenek.put("content", Data.find("aracFirmalar", "name", e.getKey()).getString("content"));
                }
                secenekler.put(secenek);
            }
            istatistik.put(kategori, secenekler);
        }
        JSONArray detaylar = new JSONArray();
        for (String kategori : new String[]{"brand", "model", "fuel", "transmission", "class_type", "delivery_type",
                "vendor", "price", "provision", "distance_limit"}) {
            detaylar.put(new JSONObject().put("value", kategori).put("display", etiket.getString(kategori)).put("count", 0));
        }
        return new JSONObject().put("carRentalSearchId", arama.getString("carRentalSearchId"))
                .put("message", Data.db.getJSONObject("aracMesajlar"))
                .put("searchStatistics", istatistik).put("searchStatisticsDetails", detaylar).put("data", new JSONArray(data));
    }

    /** One offer for each car whose company has an office at both places. */
    private static List<JSONObject> teklifler(JSONObject arama) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray araclar = Data.list("aracAraclar");
        for (int i = 0; i < araclar.length(); i++) {
            JSONObject arac = araclar.getJSONObject(i);
            JSONObject ofis = ofis(arac, arama.getString("alisLokasyonId"));
            if (ofis != null && ofis(arac, arama.getString("birakisLokasyonId")) != null) {
                list.add(teklif(arama, arac, ofis));
            }
        }
        return list;
    }

    private static JSONObject ofis(JSONObject arac, String lokasyonId) throws Exception {
        JSONArray ofisler = Data.list("aracOfisler");
        for (int i = 0; i < ofisler.length(); i++) {
            JSONObject o = ofisler.getJSONObject(i);
            if (o.getInt("firmaId") == arac.getInt("firmaId") && o.getString("lokasyonId").equals(lokasyonId)) {
                return o;
            }
        }
        return null;
    }

    /** The offer of a car for a search or an order (the same keys): days x daily price, less its promotion. */
    private static JSONObject teklif(JSONObject arama, JSONObject arac, JSONObject ofis) throws Exception {
        int gun = gun(arama);
        JSONObject firma = Data.find("aracFirmalar", "id", arac.get("firmaId"));
        JSONObject promosyon = promosyon(arama.optString("promotionCode"));
        long toplam = arac.getLong("gunlukFiyat") * gun;
        long indirim = promosyon == null ? 0 : toplam * promosyon.getInt("indirimYuzde") / 100;
        JSONObject kurallar = new JSONObject().put("totalRangeLimit", arac.getInt("gunlukKm") * gun)
                .put("dailyRangeLimit", arac.getInt("gunlukKm"));
        for (String k : new String[]{"driverAge", "licenseYears", "driverAgeWithYoungDriver", "licenseYearsWithYoungDriver"}) {
            kurallar.put(k, arac.getInt(k));
        }
        JSONObject saatler = new JSONObject();
        for (String g : GUNLER) {
            saatler.put(g, new JSONObject().put("open", ofis.getString("acilis")).put("close", ofis.getString("kapanis")));
        }
        return new JSONObject()
                .put("listingId", arama.optString("carRentalSearchId") + "-" + arac.get("id"))
                .put("score", arac.getInt("puan"))
                .put("car", new JSONObject().put("brand", new JSONObject().put("name", arac.getString("marka")))
                        .put("name", arac.getString("name")).put("image", new JSONObject().put("small", resimUrl(arac)))
                        .put("transmission", arac.getString("transmission")).put("fuel", arac.getString("fuel"))
                        .put("classStr", arac.getString("classStr")))
                .put("vendor", new JSONObject().put("name", firma.getString("name")).put("logoUrl", resimUrl(firma))
                        .put("content", firma.getString("content")))
                .put("pricing", new JSONObject().put("totalPrice", toplam).put("listPrice", toplam)
                        .put("finalPrice", toplam - indirim).put("priceToCharge", toplam - indirim)
                        .put("promotionalDiscount", indirim).put("provision", arac.getLong("provision")))
                .put("rules", kurallar)
                .put("rentalPeriod", new JSONObject().put("unit", "day").put("count", gun))
                .put("insurance", new JSONObject().put("includedInsuranceType", firma.getString("sigorta")))
                .put("office", new JSONObject().put("deliveryType", ofis.getString("deliveryType"))
                        .put("address", new JSONObject().put("line", ofis.getString("line"))
                                .put("city", ofis.getString("city")).put("country", "TR"))
                        .put("email", ofis.getString("email"))
                        .put("phones", new JSONArray().put(new JSONObject().put("dialCode", ofis.getInt("dialCode"))
                                .put("number", ofis.getString("number")).put("country", "TR")))
                        .put("openingHours", saatler))
                .put("currency", "TRY").put("totalDays", gun);
    }

    private static JSONObject promosyon(String code) throws Exception {
        JSONArray all = Data.list("aracPromosyonlar");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equalsIgnoreCase(code.trim())) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The value an offer has in a filter category (what the filter lists hold). */
    private static String deger(JSONObject t, String kategori) throws Exception {
        JSONObject car = t.getJSONObject("car");
        switch (kategori) {
            case "brand": return car.getJSONObject("brand").getString("name");
            case "model": return car.getString("name");
            case "fuel": return car.getString("fuel");
            case "transmission": return car.getString("transmission");
            case "class_type": return car.getString("classStr");
            case "delivery_type": return t.getJSONObject("office").getString("deliveryType");
            default: return t.getJSONObject("vendor").getString("name");
        }
    }

    /** Whether an offer passes the filter: each non-empty list holds its value, each non-zero bound holds it. */
    private static boolean uyar(JSONObject t, JSONObject filtre) throws Exception {
        if (filtre == null) {
            return true;
        }
        String[] listeler = {"brandList", "modelList", "fuelList", "transmissionList", "classList", "deliveryType", "vendorList"};
        for (int i = 0; i < listeler.length; i++) {
            JSONArray secilen = filtre.optJSONArray(listeler[i]);
            boolean icinde = secilen == null || secilen.length() == 0;
            for (int j = 0; !icinde && j < secilen.length(); j++) {
                icinde = secilen.optString(j).equals(deger(t, KATEGORILER[i]));
            }
            if (!icinde) {
                return false;
            }
        }
        return arada(t.getJSONObject("pricing").getLong("finalPrice"), filtre, "price")
                && arada(t.getJSONObject("pricing").getLong("provision"), filtre, "provision")
                && arada(t.getJSONObject("rules").getLong("totalRangeLimit"), filtre, "distancelimit");
    }

    private static boolean arada(long deger, JSONObject filtre, String ad) {
        long min = filtre.optLong(ad + "min");
        long max = filtre.optLong(ad + "max");
        return (min == 0 || deger >= min) && (max == 0 || deger <= max);
    }

    private static JSONObject aralik(List<JSONObject> teklifler, String nesne, String alan) throws Exception {
        long min = Long.MAX_VALUE;
        long max = 0;
        for (JSONObject t : teklifler) {
            long v = t.getJSONObject(nesne).getLong(alan);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new JSONObject().put("minimumValue", teklifler.isEmpty() ? 0 : min).put("maximumValue", max);
    }

    /** A new unpaid order for an offer of a search the server made; answers the page of the bank that takes the
     *  payment (the card data is not kept). */
    private static JSONObject odeme(JSONObject req) throws Exception {
        JSONObject arama = Data.find("aracAramalar", "carRentalSearchId", req.optString("carRentalSearchId"));
        JSONObject arac = null;
        for (JSONObject t : arama == null ? new ArrayList<JSONObject>() : teklifler(arama)) {
            if (t.getString("listingId").equals(req.optString("listingId"))) {
                arac = Data.find("aracAraclar", "id", t.getString("listingId").substring(t.getString("listingId").indexOf('-') + 1));
            }
        }
        if (arac == null) {
            return refuse(404, "Teklif bulunamadı.");
        }
        String no = String.valueOf(700001 + Data.list("aracSiparisler").length());
        Data.list("aracSiparisler").put(new JSONObject().put("reservationNumber", no).put("aracId", arac.getInt("id"))
                .put("alisLokasyonId", arama.getString("alisLokasyonId")).put("birakisLokasyonId", arama.getString("birakisLokasyonId"))
                .put("alis", arama.getString("alis")).put("birakis", arama.getString("birakis"))
                .put("promotionCode", arama.getString("promotionCode")).put("durum", "odenmedi")
                .put("renter", req.getJSONObject("renter")).put("billingInformation", req.getJSONObject("billingInformation")));
        return new JSONObject().put("url", HOST + "3d-secure?siparis=" + no);
    }

    /** The bank's page: it sends the browser on to "bref=<order>" when the payment was approved (the order is
     *  paid), else to the "err" result. */
    private static JSONObject banka(JSONObject req) throws Exception {
        JSONObject siparis = Data.find("aracSiparisler", "reservationNumber", req.optString("siparis"));
        if (siparis == null) {
            return refuse(404, "Sipariş bulunamadı.");
        }
        if (siparis.optBoolean("onay")) {
            siparis.put("durum", "odendi");
            return new StubServer.Raw(302, "text/html", new byte[0], HOST + "3d-secure/sonuc?bref=" + siparis.getString("reservationNumber"));
        }
        return new StubServer.Raw(302, "text/html", new byte[0], HOST + "3d-secure/sonuc?err=odeme-onaylanmadi");
    }

    /** The paid (or cancelled) order of the number, if the e-mail is its renter's. */
    private static JSONObject siparis(JSONObject req) throws Exception {
        JSONObject siparis = Data.find("aracSiparisler", "reservationNumber", req.optString("carRentalOrderId").trim());
        if (siparis == null || siparis.getString("durum").equals("odenmedi")
                || !siparis.getJSONObject("renter").getJSONObject("user").getString("email").equalsIgnoreCase(req.optString("email").trim())) {
            return null;
        }
        return siparis;
    }

    private static JSONObject siparisGorunumu(JSONObject siparis) throws Exception {
        JSONObject arac = Data.find("aracAraclar", "id", siparis.get("aracId"));
        JSONObject listing = teklif(siparis, arac, ofis(arac, siparis.getString("alisLokasyonId")));
        SimpleDateFormat randevu = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.US);
        listing.put("appointment", new JSONObject().put("pickupDatetime", randevu.format(zaman(siparis.getString("alis"))))
                .put("dropoffDatetime", randevu.format(zaman(siparis.getString("birakis")))));
        JSONObject user = siparis.getJSONObject("renter").getJSONObject("user");
        Date dogum = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(user.getString("birthDate"));
        return new JSONObject()
                .put("reservationNumber", siparis.getString("reservationNumber"))
                .put("cancelled", siparis.getString("durum").equals("iptal"))
                .put("vendorContract", listing.getJSONObject("vendor").getString("content"))
                .put("related", new JSONObject()
                        .put("pickupLocation", new JSONObject().put("name", Data.find("aracLokasyonlar", "id", siparis.getString("alisLokasyonId")).getString("fullName")))
                        .put("dropoffLocation", new JSONObject().put("name", Data.find("aracLokasyonlar", "id", siparis.getString("birakisLokasyonId")).getString("fullName"))))
                .put("listing", listing)
                .put("renter", new JSONObject()
                        .put("user", new JSONObject().put("firstName", user.getString("firstName")).put("lastName", user.getString("lastName"))
                                .put("email", user.getString("email")).put("birthDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dogum))
                                .put("identityNumber", user.getBoolean("isTcCitizen") ? user.getString("identityNumber") : user.getString("passportNo")))
                        .put("contactInformation", siparis.getJSONObject("renter").getJSONObject("contactInformation")))
                .put("billing", new JSONObject().put("companyDetails", new JSONObject())
                        .put("billingType", siparis.getJSONObject("billingInformation").getBoolean("isCompany") ? "company" : "individual"))
                .put("message", Data.db.getJSONObject("aracMesajlar"));
    }

    /** Cancels a paid order whose pick-up time has not come. */
    private static JSONObject iptal(JSONObject req) throws Exception {
        JSONObject siparis = siparis(req);
        if (siparis == null) {
            return refuse(404, "Rezervasyon bulunamadı.");
        }
        if (siparis.getString("durum").equals("iptal") || !zaman(siparis.getString("alis")).after(new Date())) {
            return refuse(409, "Bu rezervasyon iptal edilemez.");
        }
        siparis.put("durum", "iptal");
        return new JSONObject().put("reservationNumber", siparis.getString("reservationNumber")).put("cancelled", true);
    }

    private static String resimUrl(JSONObject o) throws Exception {
        return HOST + "image?renk=" + o.getString("renk");
    }

    /** A small picture in the colour asked for ("renk", RRGGBB): cars and company logos. */
    private static JSONObject resim(JSONObject req) throws Exception {
        BufferedImage resim = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = resim.createGraphics();
        g.setColor(new Color(Integer.parseInt(req.getString("renk"), 16)));
        g.fillRect(0, 0, 96, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(resim, "png", png);
        return new StubServer.Raw(200, "image/png", png.toByteArray(), null);
    }

    /** A refusal: the car API's errors are non-2xx answers with a message. */
    private static JSONObject refuse(int status, String message) throws Exception {
        return new StubServer.Raw(status, "application/json",
                new JSONObject().put("message", message).toString().getBytes(StandardCharsets.UTF_8), null);
    }
}
