/*
 * Gathers stateless helpers used across the screens. Requests carry the block from
 * getMobilWsDetayJObj and the language from getDil, and startProcessView and stopProcessView wrap
 * each request and share MainApp.isProcessing. Validators check identity numbers, passports,
 * e-mail and birth dates, while the price helpers look up fares and format money. addPnr and
 * removeUnusedPnrs keep the stored PNR tables in step with server answers. Every show...Dialog
 * method ends in showHtmlDialog, and the nested watchers format digits while the user types.
 */
package tr.gov.sylevo.tasimacilik.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.database.BiletPnrNo;
import tr.gov.sylevo.tasimacilik.database.RezervasyonPnrNo;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.Trip;
import tr.gov.sylevo.tasimacilik.model.AcikBilet;
import tr.gov.sylevo.tasimacilik.model.AnahatFiyatHesSonucDVO;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.CityDistrict;
import tr.gov.sylevo.tasimacilik.model.ParamDetay;
import tr.gov.sylevo.tasimacilik.model.SpinnerModel;
import tr.gov.sylevo.tasimacilik.model.Tarife;
import tr.gov.sylevo.tasimacilik.model.Vagon;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.model.Yolcu;

/**
 * Static helpers shared by the screens: request envelope, progress handling, validation,
 * prices, stored PNRs and the text dialogs.
 */
public class Util {

    // paramKodu of the paramDetayList entries (satisVeriYukle) read below; paramDeger "1" or "true" turns the check on.
    private static final int PARAM_MERNIS_KONTROL = 1, PARAM_HES_KODU_KONTROL = 2, PARAM_KIMLIK_NO_ZORUNLU = 3;

    /**
     * Parsed by fetchTrainTypes into SpinnerModel; the type field is the key that links each train
     * in TRENLER_JSON to its train type.
     */
    private static final String TREN_TURLERI_JSON = "["
            + "{\"id\":\"1\",\"type\":\"YHT\",\"value\":\"YHT\"},"
            + "{\"id\":\"2\",\"type\":\"ANAHAT\",\"value\":\"Anahat\"},"
            + "{\"id\":\"3\",\"type\":\"BOLGESEL\",\"value\":\"Bölgesel\"}]";
    /**
     * Same ids and types as TREN_TURLERI_JSON with English shown text, chosen when getDil returns
     * 1.
     */
    private static final String TREN_TURLERI_JSON_EN = "["
            + "{\"id\":\"1\",\"type\":\"YHT\",\"value\":\"High speed (YHT)\"},"
            + "{\"id\":\"2\",\"type\":\"ANAHAT\",\"value\":\"Main line\"},"
            + "{\"id\":\"3\",\"type\":\"BOLGESEL\",\"value\":\"Regional\"}]";
    /**
     * One list for both languages; each entry's type repeats a type of TREN_TURLERI_JSON, so
     * trains can be matched to a chosen train type.
     */
    private static final String TRENLER_JSON = "["
            + "{\"id\":\"1\",\"type\":\"YHT\",\"value\":\"Ankara - İstanbul\"},"
            + "{\"id\":\"2\",\"type\":\"YHT\",\"value\":\"Ankara - Konya\"},"
            + "{\"id\":\"3\",\"type\":\"ANAHAT\",\"value\":\"Ankara - Kars\"},"
            + "{\"id\":\"4\",\"type\":\"ANAHAT\",\"value\":\"Ankara - İzmir\"},"
            + "{\"id\":\"5\",\"type\":\"BOLGESEL\",\"value\":\"Adana - Mersin\"},"
            + "{\"id\":\"6\",\"type\":\"BOLGESEL\",\"value\":\"İzmir - Uşak\"}]";

    /**
     * Static HTML shown unchanged by showAydinlatmaMetniDialog; only tags that Html.fromHtml
     * understands are rendered.
     */
    private static final String AYDINLATMA_METNI_ARAC = "<h3>Araç Kiralama Aydınlatma Metni</h3>"
            + "<p>Kiralama sırasında verdiğiniz kişisel veriler 6698 sayılı KVKK uyarınca yalnızca rezervasyonun "
            + "yapılması, ödemesi ve faturalandırılması için işlenir ve kiralama firmasıyla paylaşılır.</p>";

    private static final String AYDINLATMA_METNI_BASVURU = "<h3>Başvuru Aydınlatma Metni</h3>"
            + "<p>Başvuru formunda verdiğiniz kişisel veriler 6698 sayılı KVKK uyarınca yalnızca başvurunuzun "
            + "incelenmesi ve size sonucunun bildirilmesi için işlenir.</p>";

    // Positional values, in this order: firma adı, adres, şehir, ülke, telefon, e-posta; kiracı adı, soyadı, kimlik no,
    // telefon, e-posta, fatura adresi, şehir, posta kodu, ülke; araç marka, model, alış şubesi, teslimat adresi, iade
    // noktası, gün, km sınırı, bedel, depozito; tarih; vergi dairesi satırı.
    private static final String MESAFELI_SATIS_SOZLESMESI = "<h3>Mesafeli Satış Sözleşmesi ve Ön Bilgilendirme Formu</h3>"
            + "<p><b>Kiraya veren:</b> %1$s<br/>Adres: %2$s, %3$s, %4$s<br/>Telefon: %5$s<br/>E-posta: %6$s</p>"
            + "<p><b>Kiracı:</b> %7$s %8$s<br/>T.C. kimlik / pasaport no: %9$s<br/>Telefon: %10$s<br/>E-posta: %11$s"
            + "<br/>Fatura adresi: %12$s %13$s %14$s %15$s%26$s</p>"
            + "<p><b>Hizmet:</b> %16$s %17$s<br/>Alış şubesi: %18$s<br/>Teslimat adresi: %19$s<br/>İade noktası: %20$s"
            + "<br/>Kiralama süresi: %21$s gün<br/>Kilometre sınırı: %22$s km<br/>Toplam kiralama bedeli: %23$s"
            + "<br/>Depozito: %24$s</p>"
            + "<p>Tarih: %25$s</p>";

    /** Language code of the requests: 0 Turkish, 1 English, from the device locale. */
    public static int getDil() {
        // Any language other than Turkish, including an empty one, gives 1; the same value picks
        // the English picker JSON in fetchTrainTypes.
        return "tr".equals(Locale.getDefault().getLanguage()) ? 0 : 1;
    }

    public static String getLang() {
        return getDil() == 0 ? "tr" : "en";
    }

    /** The device block sent as "mobilWsDetay". */
    public static JSONObject getMobilWsDetayJObj() {
        // Passes MainApp.getInstance() as the context; when that is null the imei field is left
        // out.
        return getMobilWsDetayJObj(MainApp.getInstance());
    }

    public static JSONObject getMobilWsDetayJObj(Context context) {
        JSONObject mobilWsDetay = new JSONObject();
        try {
            // mobilKanali is the constant 1; mobilVersiyon and osVersiyon come from the app build
            // and the platform release.
            mobilWsDetay.put("mobilKanali", 1);
            mobilWsDetay.put("mobilVersiyon", MainApp.versionCode);
            mobilWsDetay.put("osVersiyon", Build.VERSION.RELEASE);
            if (context != null)
                mobilWsDetay.put("imei", getPhoneImei(context));
        } catch (JSONException e) {
            // A failing put is only logged; the object built so far is still returned.
            e.printStackTrace();
        }
        return mobilWsDetay;
    }

    /** A stable id of this installation (no telephony permission is asked). */
    public static String getPhoneImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so an empty string is sent instead.
        return id == null ? "" : id;
    }

    /** Shows the bar and blocks touches on the window while a request runs. */
    public static void startProcessView(ProgressBar progressBar, Window window) {
        // Static flag that other code can read while a request runs; stopProcessView is the only
        // place here that clears it.
        MainApp.isProcessing = true;
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** Hides the bar and makes the window touchable again; safe to call more than once. */
    public static void stopProcessView(ProgressBar progressBar, Window window) {
        MainApp.isProcessing = false;
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static boolean isEmptyString(String text) {
        // Null, empty and whitespace-only text all count as empty.
        return text == null || text.trim().isEmpty();
    }

    /** T.C. kimlik no check: 11 digits, no leading 0, digits 10 and 11 are the checksums. */
    public static boolean tcknKontrol(String tckn) {
        // The regex fixes length 11, digits only and a first digit from 1 to 9 before any
        // arithmetic is done.
        if (tckn == null || !tckn.matches("^[1-9][0-9]{10}$"))
            return false;
        int[] d = new int[11];
        for (int i = 0; i < 11; i++)
            d[i] = tckn.charAt(i) - '0';
        // tekler sums the 1st, 3rd, 5th, 7th and 9th digits; ciftler sums the 2nd, 4th, 6th and
        // 8th.
        int tekler = d[0] + d[2] + d[4] + d[6] + d[8];
        int ciftler = d[1] + d[3] + d[5] + d[7];
        // The tenth digit must be (7 × tekler − ciftler) mod 10; the +10 and second % keep it
        // non-negative, since Java's % can be negative: tekler 1 and ciftler 20 give −13 % 10 =
        // −3, then 7.
        int onuncu = ((tekler * 7 - ciftler) % 10 + 10) % 10;
        if (onuncu != d[9])
            return false;
        int toplam = 0;
        for (int i = 0; i < 10; i++)
            toplam += d[i];
        // The last digit is the sum of the first ten mod 10; for 10000000078, tekler is 1 and
        // ciftler 0, so the tenth digit is 7, the sum is 8 and the last digit 8 passes.
        return toplam % 10 == d[10];
    }

    /** Passport number: 6 to 9 letters or digits (the fields allow 9). */
    public static boolean checkPassNO(String pasaportNo) {
        // Letters of either case and digits only, with no spaces or separators; 5 or 10 characters
        // fail.
        return pasaportNo != null && pasaportNo.matches("^[A-Za-z0-9]{6,9}$");
    }

    public static boolean isValidEmail(CharSequence eposta) {
        // Null and empty fail before the platform e-mail pattern is tried.
        return !TextUtils.isEmpty(eposta) && Patterns.EMAIL_ADDRESS.matcher(eposta).matches();
    }

    /** A real date in dd.MM.yyyy before today. */
    public static boolean isValidDogumTarihi(String dogumTarihi) {
        // The regex checks the shape; the non-lenient parser then rejects impossible days such as
        // the 31st of February, which lenient parsing would roll into the next month.
        if (dogumTarihi == null || !dogumTarihi.matches("^[0-9]{2}\\.[0-9]{2}\\.[0-9]{4}$"))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(dogumTarihi);
            // The parsed date must fall strictly before the value DateTimeController.getStartOfDay
            // returns for the current moment.
            return date.before(DateTimeController.getStartOfDay(new Date()));
        } catch (ParseException e) {
            return false;
        }
    }

    /** True when the "yyyy-MM-dd" text is today's date. */
    public static boolean isToday(String date) {
        // Exact string match with today's date in the default time zone, so the text must be
        // zero-padded yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).equals(date);
    }

    public static int IntegerCompare(int x, int y) {
        return Integer.compare(x, y);
    }

    /** Journey groups ordered by the departure time of their first leg. */
    public static Map<String, List<Trip>> sortByValue(Map<String, List<Trip>> map) {
        List<Map.Entry<String, List<Trip>>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, List<Trip>>>() {
            @Override
            public int compare(Map.Entry<String, List<Trip>> e1, Map.Entry<String, List<Trip>> e2) {
                // Each group must hold at least one Trip; only the first leg's binisTarih decides
                // the order.
                return e1.getValue().get(0).getBinisTarih().compareTo(e2.getValue().get(0).getBinisTarih());
            }
        });
        // LinkedHashMap keeps the sorted order for iteration; Collections.sort is stable, so
        // groups with the same first departure keep the input map's order.
        Map<String, List<Trip>> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, List<Trip>> entry : entries)
            sorted.put(entry.getKey(), entry.getValue());
        return sorted;
    }

    /** Price rounded up to whole kuruş. */
    public static double getCeiledPrice(Context context, double price) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 12.34 stays 12.34
        // while 12.341 becomes 12.35; CEILING rounds toward positive infinity, so −12.341 becomes
        // −12.34.
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.CEILING).doubleValue();
    }

    public static double getBiletFiyati(VagonTipleriBosYerUcret vagonTipi, Constant.FiyatTipi fiyatTipi) {
        switch (fiyatTipi) {
            case HESAPLI:
                return vagonTipi.getHesapliBiletFiyati();
            case STANDART:
                return vagonTipi.getStandartBiletFiyati();
            // ESNEK is the constant that reaches this branch.
            default:
                return vagonTipi.getEsnekBiletFiyati();
        }
    }

    /** The wagon type whose wagon list holds the wagon with this order number, or null. */
    public static VagonTipleriBosYerUcret getVagonTipiByVagonSiraNo(List<VagonTipleriBosYerUcret> vagonTipleri, int vagonSiraNo) {
        // Returns the first match in list order; types without a wagon list are skipped.
        for (VagonTipleriBosYerUcret vagonTipi : vagonTipleri) {
            if (vagonTipi.getVagonListesi() == null)
                continue;
            for (Vagon vagon : vagonTipi.getVagonListesi()) {
                if (vagon.getVagonSiraNo() == vagonSiraNo)
                    return vagonTipi;
            }
        }
        return null;
    }

    /** The price line of passenger siraNo on the trip seferBaslikId, or null. */
    public static AnahatFiyatHesSonucDVO.BiletFiyat getBiletFiyatBySiraNoAndSeferId(int siraNo, long seferId, AnahatFiyatHesSonucDVO fiyatSonuc) {
        if (fiyatSonuc.getBiletBiletFiyatlar() != null) {
            for (AnahatFiyatHesSonucDVO.BiletFiyat biletFiyat : fiyatSonuc.getBiletBiletFiyatlar()) {
                // Both the passenger number and the trip id must match; the first such line is
                // returned.
                if (biletFiyat.getSiraNo() == siraNo && biletFiyat.getSeferBaslikId() == seferId)
                    return biletFiyat;
            }
        }
        return null;
    }

    public static AnahatFiyatHesSonucDVO.AbonmanBiletTranDVO getAbonmanBiletTranDVOBySiraNoAndSeferId(int siraNo, long seferId, AnahatFiyatHesSonucDVO fiyatSonuc) {
        if (fiyatSonuc.getAbonmanBiletTranDVOs() != null) {
            for (AnahatFiyatHesSonucDVO.AbonmanBiletTranDVO tranDVO : fiyatSonuc.getAbonmanBiletTranDVOs()) {
                // Same lookup as getBiletFiyatBySiraNoAndSeferId over the abonman lines, matched
                // on yolcuSiraNo instead of siraNo.
                if (tranDVO.getYolcuSiraNo() == siraNo && tranDVO.getSeferBaslikId() == seferId)
                    return tranDVO;
            }
        }
        return null;
    }

    /** seyahatTur of a ticket: 2 one way, otherwise 0 outbound and 1 return. */
    public static int getSeyahatTur(Constant.SeyahatYonu seyahatYonu, Constant.SeyahatTuru seyahatTuru) {
        if (seyahatTuru == Constant.SeyahatTuru.TEK_YON)
            return 2;
        return seyahatYonu == Constant.SeyahatYonu.DONUS ? 1 : 0;
    }

    public static Yolcu getIletisimKisisiYolcu(List<Yolcu> yolcuList) {
        for (Yolcu yolcu : yolcuList) {
            // The first passenger marked as contact is returned; null when none is marked.
            if (yolcu.isIletisimKisi())
                return yolcu;
        }
        return null;
    }

    public static Tarife findTarifeById(long tarifeId, List<Tarife> tarifeList) {
        for (Tarife tarife : tarifeList) {
            if (tarife.getTariffId() == tarifeId)
                return tarife;
        }
        return null;
    }

    /** Writes a guest's PNR into the stored ticket or reservation PNR table. */
    public static void addPnr(Context context, String pnrNo, Constant.IslemTipi islemTipi) {
        // Any other islemTipi, null included, goes to the ticket table.
        if (islemTipi == Constant.IslemTipi.REZERVASYON)
            RezervasyonPnrNo.insertRezervasyonPnrNo(context, pnrNo);
        else
            BiletPnrNo.insertBiletPnrNo(context, pnrNo);
    }

    /** Deletes the queried PNRs that the server's answer no longer holds from the stored PNR table. */
    public static void removeUnusedPnrs(Context context, List<BiletRez> biletRezList, List<String> pnrNoList, Constant.IslemTipi islemTipi) {
        // Without a queried list there is nothing to compare, so nothing is deleted.
        if (pnrNoList == null)
            return;
        List<String> gelenPnrler = new ArrayList<>();
        // A null answer list leaves gelenPnrler empty, so every queried PNR is deleted.
        if (biletRezList != null) {
            for (BiletRez biletRez : biletRezList) {
                // Entries without a summary contribute no PNR.
                if (biletRez.biletRezOzeti != null)
                    gelenPnrler.add(biletRez.biletRezOzeti.pnrNO);
            }
        }
        for (String pnrNo : pnrNoList) {
            // Matching is by exact string; PNRs in the answer that were not queried are left
            // untouched.
            if (gelenPnrler.contains(pnrNo))
                continue;
            if (islemTipi == Constant.IslemTipi.REZERVASYON)
                RezervasyonPnrNo.deleteRezervasyonByPnr(context, pnrNo);
            else
                BiletPnrNo.deleteBiletByPnr(context, pnrNo);
        }
    }

    /** An open ticket from one item of "acikBiletList". */
    public static AcikBilet getAcikBiletFromJson(JSONObject jsonObject) throws JSONException {
        // Read with Locale.US, so month and AM/PM names are parsed in English whatever the device
        // language.
        String tarihFormati = "MMM dd, yyyy hh:mm:ss aaa";
        // getString and getDouble throw JSONException when acigaAlmaTarihi, sonKullanmaTarihi,
        // ucret or acikBiletKuponNo is missing; the other fields fall back to false, 0 and empty
        // text.
        AcikBilet acikBilet = new AcikBilet(
                DateTimeController.getDateLocale(jsonObject.getString("acigaAlmaTarihi"), tarihFormati, Locale.US),
                DateTimeController.getDateLocale(jsonObject.getString("sonKullanmaTarihi"), tarihFormati, Locale.US),
                jsonObject.getDouble("ucret"),
                jsonObject.getString("acikBiletKuponNo"),
                jsonObject.optBoolean("kullanildiMi"),
                jsonObject.optDouble("kullanilanKisim", 0),
                jsonObject.optString("biletData", ""));
        acikBilet.setAd(jsonObject.optString("ad", ""));
        acikBilet.setSoyad(jsonObject.optString("soyad", ""));
        return acikBilet;
    }

    public static double getToplamAcikBiletTutar(List<AcikBilet> acikBiletList) {
        // An empty list gives 0; amounts are summed as doubles without rounding.
        double toplam = 0;
        for (AcikBilet acikBilet : acikBiletList)
            toplam += acikBilet.getUcret();
        return toplam;
    }

    /** Turkish money text, e.g. "1.234,50 TL". */
    public static String getMoneyText(double tutar) {
        // Always two decimals, so 5 gives "5,00 TL"; the tr-TR locale supplies the dot for
        // thousands and the comma for decimals.
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(tutar) + " TL";
    }

    /** "+90 212 123 45 67", or "0532 123 45 67" when there is no dial code. */
    public static String formateToPhoneNumber(String dialCode, String number) {
        // Only digits are kept, so "0532-123 45 67" becomes 05321234567 (11 digits starting with
        // 0) and is split 4-3-2-2; ten digits are split 3-3-2-2; any other length keeps the text
        // as given.
        String rakamlar = number == null ? "" : number.replaceAll("[^0-9]", "");
        String numara;
        if (rakamlar.length() == 11 && rakamlar.startsWith("0"))
            numara = rakamlar.substring(0, 4) + " " + rakamlar.substring(4, 7) + " " + rakamlar.substring(7, 9) + " " + rakamlar.substring(9);
        else if (rakamlar.length() == 10)
            numara = rakamlar.substring(0, 3) + " " + rakamlar.substring(3, 6) + " " + rakamlar.substring(6, 8) + " " + rakamlar.substring(8);
        else
            numara = number == null ? "" : number;
        // An empty dial code or "0" means a local number; otherwise any + in the dial code is
        // dropped and one is put in front, so "+90" and "90" both give "+90 ".
        if (isEmptyString(dialCode) || dialCode.trim().equals("0"))
            return numara;
        return "+" + dialCode.trim().replace("+", "") + " " + numara;
    }

    public static String getPrevDay(Calendar calendar, SimpleDateFormat format) {
        return getShiftedText(calendar, format, Calendar.DATE, -1);
    }

    public static String getPrevMonth(Calendar calendar, SimpleDateFormat format) {
        return getShiftedText(calendar, format, Calendar.MONTH, -1);
    }

    public static String getPrevYear(Calendar calendar, SimpleDateFormat format) {
        return getShiftedText(calendar, format, Calendar.YEAR, -1);
    }

    public static String getNextDay(Calendar calendar, SimpleDateFormat format) {
        return getShiftedText(calendar, format, Calendar.DATE, 1);
    }

    public static String getNextMonth(Calendar calendar, SimpleDateFormat format) {
        return getShiftedText(calendar, format, Calendar.MONTH, 1);
    }

    public static String getNextYear(Calendar calendar, SimpleDateFormat format) {
        return getShiftedText(calendar, format, Calendar.YEAR, 1);
    }

    /** The given calendar is left unchanged. */
    private static String getShiftedText(Calendar calendar, SimpleDateFormat format, int field, int amount) {
        // Calendar.add adjusts larger fields and clamps the day, so adding a month to a month's
        // 31st ends on the last day of a shorter next month.
        Calendar shifted = (Calendar) calendar.clone();
        shifted.add(field, amount);
        return format.format(shifted.getTime());
    }

    /** Image bytes sent as a JSON array of byte values. */
    public static byte[] getImageByte(JSONArray jsonArray) {
        // Each value is cast to byte, so 200 becomes −56; missing or non-numeric entries become 0.
        byte[] bytes = new byte[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++)
            bytes[i] = (byte) jsonArray.optInt(i);
        return bytes;
    }

    /** A copy of the array without the item at index. */
    public static JSONArray removeJsonObjectAtJsonArrayIndex(JSONArray jsonArray, int index) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            // An index outside 0..length−1 matches nothing, so the result is a full copy; the
            // input array is not changed.
            if (i != index)
                result.put(jsonArray.opt(i));
        }
        return result;
    }

    public static boolean isDrawableExist(Context context, String name) {
        // getIdentifier returns 0 when no drawable with that name exists in this package.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
    }

    public static int convertDpToPixel(Context context, int dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.75 gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Enables or disables the view and all views inside it. */
    public static void setEnabledChildElements(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Recurses depth-first, so groups nested at any depth are reached.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                setEnabledChildElements(viewGroup.getChildAt(i), enabled);
        }
    }

    /** Turns the image by degrees from its current angle. */
    public static void rotateAnimation(ImageView imageView, int degrees, int duration) {
        // rotationBy adds to the current rotation, so repeated calls keep turning the same way
        // unless the sign of degrees changes.
        imageView.animate().rotationBy(degrees).setDuration(duration).start();
    }

    /** Hides the soft keyboard; clearFocus also takes the focus off the focused view. */
    public static void hideKeyboard(Activity activity, boolean clearFocus) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used so the keyboard can still be
        // hidden.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (clearFocus)
            view.clearFocus();
    }

    public static Bitmap getBarcodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The hint makes the encoder read contents as UTF-8.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The matrix can be larger than the requested width and height, so its own size decides
        // the bitmap.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Cities of array sehirler ("<name>-<plate code>"), id = plate code, for the stations' bolgeKodu. */
    public static List<CityDistrict> getSehirIsimList(Context context) {
        String[] sehirler = context.getResources().getStringArray(R.array.sehirler);
        List<CityDistrict> sehirList = new ArrayList<>();
        for (String sehir : sehirler) {
            // lastIndexOf keeps hyphens inside a name: "Ab-Cd-12" gives name "Ab-Cd" and id 12.
            // Every entry needs a hyphen followed by digits, or substring or parseInt throws.
            int ayrac = sehir.lastIndexOf('-');
            sehirList.add(new CityDistrict(Integer.parseInt(sehir.substring(ayrac + 1)), sehir.substring(0, ayrac)));
        }
        return sehirList;
    }

    /** Train names for the application form; type matches the type of fetchTrainTypes. */
    public static List<SpinnerModel> fetchTrainData(Context context) {
        // The same Turkish list is returned for both languages.
        return new Gson().fromJson(TRENLER_JSON, new TypeToken<List<SpinnerModel>>() {
        }.getType());
    }

    public static List<SpinnerModel> fetchTrainTypes(Context context) {
        return new Gson().fromJson(getDil() == 1 ? TREN_TURLERI_JSON_EN : TREN_TURLERI_JSON, new TypeToken<List<SpinnerModel>>() {
        }.getType());
    }

    public static boolean isMernisKontrol(Context context) {
        return isParamAcik(context, PARAM_MERNIS_KONTROL);
    }

    public static boolean isHesCodeKontrol(Context context) {
        return isParamAcik(context, PARAM_HES_KODU_KONTROL);
    }

    public static boolean isKimlikNoZorunlu(Context context) {
        return isParamAcik(context, PARAM_KIMLIK_NO_ZORUNLU);
    }

    private static boolean isParamAcik(Context context, int paramKodu) {
        // Only the first entry with the code counts, and a missing entry means off; paramDeger is
        // trimmed, so " 1 " and "TRUE" both turn the check on.
        for (ParamDetay paramDetay : PreferencesManager.getParamList(context)) {
            if (paramDetay.getParamKodu() == paramKodu) {
                String deger = paramDetay.getParamDeger() == null ? "" : paramDetay.getParamDeger().trim();
                return deger.equals("1") || deger.equalsIgnoreCase("true");
            }
        }
        return false;
    }

    /** The sales and carriage rules. */
    public static void showSatisKurallariDialog(Window window, Activity activity) {
        showHtmlDialog(activity, null, SatisSozlesmesi.Content_Satis_Sozlesmesi);
    }

    /** The personal data notice of the car rental. */
    public static void showAydinlatmaMetniDialog(Window window, Activity activity) {
        showHtmlDialog(activity, null, AYDINLATMA_METNI_ARAC);
    }

    /** The personal data notice of the application form. */
    public static void showAydinlanmaMetniDialog(Window window, Activity activity) {
        showHtmlDialog(activity, null, AYDINLATMA_METNI_BASVURU);
    }

    /** The rental company's own conditions (HTML). */
    public static void showKiralamaKosullari(Window window, Context context, String contract, String vendorName) {
        // vendorName fills the s_kiralama_kosullari title; a null contract shows an empty body.
        showHtmlDialog(context, String.format(context.getString(R.string.s_kiralama_kosullari), vendorName), contract == null ? "" : contract);
    }

    /** The distance sales contract of the car rental, filled from the payment screen's bundle. */
    public static void showMesafeliSatisSozlesme(Window window, Activity activity, Bundle bundle) {
        // One key per format position of MESAFELI_SATIS_SOZLESMESI, in order; null marks positions
        // filled below from other keys or computed values (phones, prices, tax line).
        String[] anahtarlar = {"firmaAdi", "firmaAddressLine", "firmaAddressCity", "firmaAddressCountry", null, "firmaEmail",
                "surucuAd", "surucuSoyad", "surucuTCNo", null, "surucuMail",
                "faturaAdresi", "selectedCityName", "selectedCityPostaKodu", "selectedCountryIso",
                "aracMarka", "aracModel", "alisSubeName", "teslimatAdresi", "iadeNoktasi", "kiralananToplanGun", "kmSiniri",
                null, null, "simdikiTarih", null};
        String[] degerler = new String[anahtarlar.length];
        for (int i = 0; i < anahtarlar.length; i++)
            degerler[i] = anahtarlar[i] == null ? "" : bundle.getString(anahtarlar[i], "");
        degerler[4] = formateToPhoneNumber(bundle.getString("firmaDialCode", ""), bundle.getString("firmaTelefonNo", ""));
        degerler[9] = formateToPhoneNumber(bundle.getString("surucuTelefonDialCode", ""), bundle.getString("surucuTelefonNo", ""));
        // Prices arrive as text; a missing key reads as "0" and shows "0,00 TL", while a value
        // that is not a number makes parseDouble throw.
        degerler[22] = getMoneyText(Double.parseDouble(bundle.getString("aracListFiyat", "0")));
        degerler[23] = getMoneyText(Double.parseDouble(bundle.getString("deposito", "0")));
        // Every value is HTML-escaped before formatting, so characters such as < and & in bundle
        // text show literally instead of acting as markup.
        for (int i = 0; i < degerler.length; i++)
            degerler[i] = TextUtils.htmlEncode(degerler[i]);
        if (bundle.containsKey("vergiDairesi"))
            degerler[25] = "<br/>Vergi dairesi: " + TextUtils.htmlEncode(bundle.getString("vergiDairesi", ""));
        // The cast passes the array as the varargs, so element i fills %(i+1)$s.
        showHtmlDialog(activity, null, String.format(MESAFELI_SATIS_SOZLESMESI, (Object[]) degerler));
    }

    /** A scrolling HTML text with an OK button, built in code. */
    private static void showHtmlDialog(Context context, String title, String html) {
        int padding = convertDpToPixel(context, 16);
        TextView textView = new TextView(context);
        textView.setPadding(padding, padding, padding, padding);
        // Html.fromHtml turns the markup into styled text; LinkMovementMethod makes any links in
        // it tappable.
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Wrapped in a ScrollView so long texts scroll inside the dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        // A null title leaves the dialog without a title; the OK button only closes it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(scrollView)
                .setPositiveButton(context.getString(R.string.okey), null)
                .show();
    }

    /** Formats typed digits as dd.MM.yyyy. */
    public static class DateTextFormatWatcher extends DigitGroupWatcher {
        public DateTextFormatWatcher() {
            // At most 8 digits, with a dot before the 3rd and 5th: 12345678 becomes "12.34.5678".
            super(8, '.', 2, 4);
        }
    }

    /** Groups card digits by 4 with spaces. */
    public static class FourDigitCardFormatWatcher extends DigitGroupWatcher {
        public FourDigitCardFormatWatcher() {
            // At most 16 digits, with a space before the 5th, 9th and 13th.
            super(16, ' ', 4, 8, 12);
        }
    }

    /** Keeps at most max typed digits and puts the separator before the digits at the given positions. */
    private static class DigitGroupWatcher implements TextWatcher {
        private final int max;
        private final char ayrac;
        private final int[] yerler;
        /**
         * True while afterTextChanged rewrites the text, because the replace call fires this
         * watcher again.
         */
        private boolean duzenleniyor;

        DigitGroupWatcher(int max, char ayrac, int... yerler) {
            this.max = max;
            this.ayrac = ayrac;
            this.yerler = yerler;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (duzenleniyor)
                return;
            // Everything but digits is dropped first, so typed or pasted separators are rebuilt
            // from scratch and digits past max are cut off.
            String rakamlar = s.toString().replaceAll("[^0-9]", "");
            StringBuilder metin = new StringBuilder();
            for (int i = 0; i < Math.min(rakamlar.length(), max); i++) {
                for (int yer : yerler) {
                    // The separator goes before the digit at that index, never after the last
                    // digit: for the date, "123" gives "12.3" but "12" stays "12".
                    if (i == yer)
                        metin.append(ayrac);
                }
                metin.append(rakamlar.charAt(i));
            }
            // Rewriting only on a difference leaves text that is already formatted as it is.
            if (!metin.toString().equals(s.toString())) {
                // The flag makes the nested afterTextChanged fired by replace return at once.
                duzenleniyor = true;
                s.replace(0, s.length(), metin.toString());
                duzenleniyor = false;
            }
        }
    }
}
