/*
 * Drives the car rental flow end to end under Robolectric. It starts from the home menu's tile and
 * goes through place search, date choice, the offer list, filters, sorting, promotions, the renter
 * and card forms, the bank's 3-D page, and reservation look-up and cancellation. Each test builds
 * its screen state through the private helpers, which chain: openCarRental feeds searchOffers,
 * which feeds toPayment, whose result pay and browse take further. The menu field is shared by
 * openCarRental and openCarRentalAgain, so the second needs the first to have run in the same
 * test.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;
import tr.gov.sylevo.tasimacilik.aracKiralama.AracKiralaActivity;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.LocationModel;
import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;

/** Car rental from the home tile (shown only in Turkish); a tall screen shows every offer row. */
@Config(qualifiers = "tr-w360dp-h3600dp")
public class CarTest extends AppTest {

    /**
     * The home activity from the last openCarRental. It stays null until that has run, and
     * openCarRentalAgain clicks its tile again so that a second rental activity can start from the
     * same home screen.
     */
    private MenuActivity menu;

    /** Robolectric does not create the manifest's providers: Picasso's gives it its context. */
    @Before
    public void setUpPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * The different-place switch is turned on before the chooser opens, so one chooser serves both
     * places: the first choice sets the pick-up, and the list is then searched again for the
     * drop-off. Typing "ist" must list exactly the three İstanbul places in that order, while
     * "saw" narrows the list to one. For the same airport and days, searchOffers waits for six
     * offers when no different drop-off is chosen; here the search counts only two.
     */
    @Test
    public void placesAreFoundByTextForPickUpAndADifferentDropOff() {
        AracKiralaActivity car = openCarRental();
        View s = screen(car);
        ((CompoundButton) s.findViewById(R.id.sw_farkli_yer)).setChecked(true);
        s.findViewById(R.id.layoutFrom).performClick();
        type(s, "ist", "İstanbul Havalimanı (IST)", "İstanbul Sabiha Gökçen Havalimanı (SAW)", "İstanbul Kadıköy");
        choosePlace(s, "İstanbul Havalimanı (IST)");
        // the chooser stays open for the drop-off place
        type(s, "saw", "İstanbul Sabiha Gökçen Havalimanı (SAW)");
        choosePlace(s, "İstanbul Sabiha Gökçen Havalimanı (SAW)");
        pickDays(s, 2, 5);
        s.findViewById(R.id.layout_uygula).performClick();
        s.findViewById(R.id.layout_arac_ara).performClick();
        // only the company with an office at both places
        waitFor("the offers", () -> texts(screen(car)).contains("2 araç bulundu"));
        assertEquals("İstanbul Sabiha Gökçen Havalimanı (SAW)", ((TextView) screen(car).findViewById(R.id.drop_txt)).getText().toString());
        assertEquals(List.of("Hyundai", "Volkswagen"), column(screen(car), R.id.arac_markasi));
    }

    /**
     * The expected day labels are formatted from day(2) and day(5) with the Turkish pattern d MMMM
     * EEEE, so the assertions follow today's date instead of fixed strings.
     */
    @Test
    public void offersAreListedAndPricedForTheDays() {
        AracKiralaActivity car = searchOffers();
        View s = screen(car);
        SimpleDateFormat format = new SimpleDateFormat("d MMMM EEEE", new Locale("tr"));
        assertEquals(format.format(day(2)), ((TextView) s.findViewById(R.id.pickup_date)).getText().toString());
        assertEquals(format.format(day(5)), ((TextView) s.findViewById(R.id.drop_date)).getText().toString());
        // recommended order; 3 days at the daily prices of the data (kuruş)
        assertEquals(List.of("Hyundai", "Renault", "Fiat", "Toyota", "Volkswagen", "Peugeot"), column(s, R.id.arac_markasi));
        // Each total is three days' price: 2.400,00 is 3 × 800, and the other rows give 850, 900,
        // 1.200, 1.800 and 2.100 a day. The first row's daily label, 800,00, is that division done
        // by the screen.
        assertEquals(List.of("2.400,00 TL", "2.550,00 TL", "2.700,00 TL", "3.600,00 TL", "5.400,00 TL", "6.300,00 TL"), column(s, R.id.fiyat_txt));
        assertEquals("Toplam (3 gün)", column(s, R.id.toplam_tutar).get(0));
        assertEquals("Günlük 800,00 TL", column(s, R.id.gunluk_fiyat_txt).get(0));
        // findViewById on the whole screen returns the first car_iv it meets, which is the first
        // row's. The wait passes once that ImageView holds any drawable.
        waitFor("the car's picture", () -> ((ImageView) s.findViewById(R.id.car_iv)).getDrawable() != null);
    }

    /**
     * A pick-up and drop-off on the same day and hour are refused when the calendar is applied.
     * The alert is asserted right after the click, without waitFor, and the calendar stays visible
     * instead of closing.
     */
    @Test
    public void aDropOffNotAfterThePickUpIsRefused() {
        AracKiralaActivity car = openCarRental();
        View s = screen(car);
        s.findViewById(R.id.layoutFrom).performClick();
        type(s, "ist", "İstanbul Havalimanı (IST)", "İstanbul Sabiha Gökçen Havalimanı (SAW)", "İstanbul Kadıköy");
        choosePlace(s, "İstanbul Havalimanı (IST)");
        // the same day at the same hour
        pickDays(s, 3, 3);
        s.findViewById(R.id.layout_uygula).performClick();
        assertShows(latestSweetAlert().getWindow().getDecorView(), car.getString(R.string.birakis_alis_kucuk_olamaz));
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_calendar).getVisibility());
    }

    /**
     * The fuel option carries its count in its label, "Benzin(2)", and applying it marks the
     * filter row with "(1)" for one chosen option. Listing then keeps Hyundai (2.400) and Toyota
     * (3.600). The two sort choices swap them: highest first puts Toyota ahead, and lowest first
     * puts Hyundai back in front.
     */
    @Test
    public void aFilterNarrowsTheListAndSortingOrdersIt() {
        AracKiralaActivity car = searchOffers();
        View s = screen(car);
        s.findViewById(R.id.filtrele_cv).performClick();
        RecyclerView filters = s.findViewById(R.id.filterListRV);
        waitFor("the filters", () -> viewWithText(filters, "Yakıt") != null);
        row(filters, "Yakıt").findViewById(R.id.containerCL).performClick();
        RecyclerView options = s.findViewById(R.id.filterListDetayRV);
        waitFor("the fuels", () -> viewWithText(options, "Benzin(2)") != null);
        row(options, "Benzin(2)").findViewById(R.id.iv_check).performClick();
        s.findViewById(R.id.layout_filter_detay_uygula).performClick();
        waitFor("the count of the choice", () -> texts(filters).contains("(1)"));
        s.findViewById(R.id.layout_filter_araclari_listele).performClick();
        waitFor("the petrol cars", () -> texts(s).contains("2 araç bulundu"));
        assertEquals(List.of("Hyundai", "Toyota"), column(s, R.id.arac_markasi));

        s.findViewById(R.id.sirala_cv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.en_yuksek_txt).performClick();
        waitFor("the highest price first", () -> column(s, R.id.arac_markasi).equals(List.of("Toyota", "Hyundai")));
        s.findViewById(R.id.sirala_cv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.en_dusuk_txt).performClick();
        waitFor("the lowest price first", () -> column(s, R.id.arac_markasi).equals(List.of("Hyundai", "Toyota")));
    }

    /**
     * The upper bound is compared with the three-day total in lira, not with the daily price. With
     * 2500 as the maximum, only the 2.400,00 TL offer passes, because the next one, 2.550,00, is
     * over it. Every daily price from 800 to 2.100 would have passed.
     */
    @Test
    public void aPriceRangeBoundsTheTotalInLira() {
        AracKiralaActivity car = searchOffers();
        View s = screen(car);
        s.findViewById(R.id.filtrele_cv).performClick();
        RecyclerView filters = s.findViewById(R.id.filterListRV);
        waitFor("the filters", () -> viewWithText(filters, "Fiyat") != null);
        row(filters, "Fiyat").findViewById(R.id.containerCL).performClick();
        ((EditText) s.findViewById(R.id.filtre_en_cok_txt)).setText("2500");
        s.findViewById(R.id.layout_filter_uygula_radio).performClick();
        s.findViewById(R.id.layout_filter_araclari_listele).performClick();
        waitFor("the cars up to 2500 TL", () -> texts(s).contains("1 araç bulundu"));
        assertEquals(List.of("2.400,00 TL"), column(s, R.id.fiyat_txt));
    }

    /**
     * yaz10 takes 10 percent off, so 2.400 becomes 2.160, and the old total shows in
     * total_fiyat_txt beside it. Closing the promotion brings back 2.400 and hides every
     * total_fiyat_txt. column skips views that are not visible, so it then returns an empty list,
     * and the card for entering a code shows again.
     */
    @Test
    public void aPromotionRepricesAndRemovingItRestoresThePrices() {
        AracKiralaActivity car = searchOffers();
        View s = screen(car);
        applyPromotion(s, "yaz10");
        waitFor("the promotion prices", () -> column(s, R.id.fiyat_txt).get(0).equals("2.160,00 TL"));
        assertEquals("2.400,00 TL", column(s, R.id.total_fiyat_txt).get(0));
        assertEquals(View.VISIBLE, s.findViewById(R.id.promotionDeleteCardView).getVisibility());

        s.findViewById(R.id.imgClosePromotion).performClick();
        waitFor("the prices without it", () -> column(s, R.id.fiyat_txt).get(0).equals("2.400,00 TL"));
        assertEquals(Collections.emptyList(), column(s, R.id.total_fiyat_txt));
        assertEquals(View.VISIBLE, s.findViewById(R.id.promotionCardView).getVisibility());
    }

    /**
     * An unknown code brings the error_occured alert and empties the code field. The delete card
     * stays gone, and all six rows keep their plain prices, the first being 2.400,00 TL. The wait
     * for six rows lets the list settle before its first price is read.
     */
    @Test
    public void anUnknownPromotionCodeIsRefusedAndTheListStaysPlain() {
        AracKiralaActivity car = searchOffers();
        View s = screen(car);
        applyPromotion(s, "KIS50");
        waitFor("the refusal", () -> latestSweetAlert() != null);
        assertShows(latestSweetAlert().getWindow().getDecorView(), car.getString(R.string.error_occured));
        waitFor("the plain list", () -> column(s, R.id.fiyat_txt).size() == 6);
        assertEquals("", ((EditText) s.findViewById(R.id.promotionET)).getText().toString());
        assertEquals("2.400,00 TL", column(s, R.id.fiyat_txt).get(0));
        assertEquals(View.GONE, s.findViewById(R.id.promotionDeleteCardView).getVisibility());
    }

    /**
     * ARAC20 takes 20 percent off (2.400 to 1.920), and a gear filter chosen afterwards must keep
     * those prices. The three automatic offers show 2.880, 4.320 and 5.040. These are 3.600, 5.400
     * and 6.300 times 0.8, which are the Toyota, Volkswagen and Peugeot totals in the plain list.
     */
    @Test
    public void aFilterAfterAPromotionKeepsThePromotionPrices() {
        AracKiralaActivity car = searchOffers();
        View s = screen(car);
        applyPromotion(s, "ARAC20");
        waitFor("the promotion prices", () -> column(s, R.id.fiyat_txt).get(0).equals("1.920,00 TL"));
        s.findViewById(R.id.filtrele_cv).performClick();
        RecyclerView filters = s.findViewById(R.id.filterListRV);
        waitFor("the filters", () -> viewWithText(filters, "Vites") != null);
        row(filters, "Vites").findViewById(R.id.containerCL).performClick();
        RecyclerView options = s.findViewById(R.id.filterListDetayRV);
        waitFor("the gears", () -> viewWithText(options, "Otomatik(3)") != null);
        row(options, "Otomatik(3)").findViewById(R.id.iv_check).performClick();
        s.findViewById(R.id.layout_filter_detay_uygula).performClick();
        s.findViewById(R.id.layout_filter_araclari_listele).performClick();
        waitFor("the automatic cars", () -> texts(s).contains("3 araç bulundu"));
        assertEquals(List.of("2.880,00 TL", "4.320,00 TL", "5.040,00 TL"), column(s, R.id.fiyat_txt));
    }

    /**
     * Opens the first row, Hyundai, and checks the detail's texts. The km limit row shows its own
     * note, closed with confirmAlert. The company conditions open a dialog, which is dismissed
     * before the next click. The office row's address is asserted on the same detail view. On the
     * renter form, 12345678901 is refused with warning_yanlis_tcno. Once only that field is
     * changed to 10000000146, the other filled fields carry over and the form moves on to payment
     * with the same 2.400,00 TL total.
     */
    @Test
    public void theOfferDetailLeadsToTheRenterFormWhichRefusesAnInvalidIdentityNumber() {
        AracKiralaActivity car = searchOffers();
        ((RecyclerView) screen(car).findViewById(R.id.aracListRV)).getChildAt(0).findViewById(R.id.rent_arrow).performClick();
        waitFor("the offer", () -> screen(car).findViewById(R.id.hemen_kirala_ll) != null);
        View detail = screen(car);
        assertShows(detail, "Hyundai");
        assertShows(detail, "2.400,00 TL");
        assertShows(detail, "Terminalde teslim");
        assertShows(detail, "750KM");
        // the km limit's own note, and the rental conditions of the car's company
        detail.findViewById(R.id.km_limit_ll).performClick();
        confirmAlert("aşılmaması gereken toplam kilometre");
        detail.findViewById(R.id.firma_kiralam_kosullari_ll).performClick();
        assertShows(waitForDialog().getWindow().getDecorView(), "Kent Araç: yurt dışına çıkış yapılamaz.");
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.ofis_bilgileri_ll).performClick();
        assertShows(detail, "İstanbul Havalimanı Otopark P2");
        detail.findViewById(R.id.hemen_kirala_ll).performClick();
        waitFor("the renter form", () -> screen(car).findViewById(R.id.etAd) != null);
        View form = screen(car);
        fillRenter(form, "12345678901");
        form.findViewById(R.id.layoutBtnNext).performClick();
        assertShows(latestSweetAlert().getWindow().getDecorView(), car.getString(R.string.warning_yanlis_tcno));
        latestSweetAlert().dismiss();

        ((EditText) form.findViewById(R.id.etTcNoo)).setText("10000000146");
        form.findViewById(R.id.layoutBtnNext).performClick();
        waitFor("the payment form", () -> screen(car).findViewById(R.id.layoutBtnPay) != null);
        assertShows(screen(car), "2.400,00 TL");
    }

    /**
     * The bank page's URL carries the order number in its siparis parameter. server gets that
     * number under arac-banka-onay before browse follows the bank's page, and the approval alert
     * then shows it as the reservation code. Going to the detail shows the renter's surname, and
     * the birth date typed as digits in fillRenter now appears with dots.
     */
    @Test
    public void aPaymentTheBankApprovesEndsOnTheReservation() throws Exception {
        AracKiralaActivity car = toPayment();
        WebView bank = pay(car);
        String order = Uri.parse(shadowOf(bank).getLastLoadedUrl()).getQueryParameter("siparis");
        server("arac-banka-onay", new JSONObject().put("siparis", order));
        browse(bank);
        View dialog = latestSweetAlert().getWindow().getDecorView();
        assertShows(dialog, car.getString(R.string.rezervasyon_onaylandi));
        assertShows(dialog, "Rezervasyon kodunuz: " + order + ".");
        viewWithText(dialog, car.getString(R.string.detaya_git)).performClick();
        waitFor("the reservation", () -> screen(car).findViewById(R.id.resTextView) != null);
        View reservation = screen(car);
        assertShows(reservation, "Rezervasyon No: " + order);
        assertShows(reservation, car.getString(R.string.aktif));
        assertShows(reservation, "Hyundai i20");
        assertShows(reservation, "Yılmaz");
        assertShows(reservation, "15.03.1988");
    }

    /**
     * This test calls server with nothing before browsing, unlike the approving one. Following the
     * bank's page then ends with odeme_sirasinda_hata, and OK leads back to the renter form rather
     * than the payment form.
     */
    @Test
    public void aPaymentTheBankDeclinesGoesBackToTheRenterForm() throws Exception {
        AracKiralaActivity car = toPayment();
        WebView bank = pay(car);
        browse(bank);
        View dialog = latestSweetAlert().getWindow().getDecorView();
        assertShows(dialog, car.getString(R.string.odeme_sirasinda_hata));
        viewWithText(dialog, car.getString(R.string.okey)).performClick();
        waitFor("the renter form", () -> screen(car).findViewById(R.id.etAd) != null);
    }

    /**
     * Looks up reservation 700001, which this test does not make itself, with its e-mail. The
     * screen shows it as active: a Toyota Corolla from Ankara Esenboğa at 3.600,00 TL, with the
     * pick-up day in the same d MMMM EEEE form the search screen uses.
     */
    @Test
    public void aReservationIsLookedUpByNumberAndEmail() {
        AracKiralaActivity car = openCarRental();
        View reservation = lookUp(car, "700001", "ayse@example.com");
        assertShows(reservation, "Rezervasyon No: 700001");
        assertShows(reservation, car.getString(R.string.aktif));
        assertShows(reservation, "Ankara Esenboğa Havalimanı (ESB)");
        assertShows(reservation, "1 Temmuz Pazartesi");
        assertShows(reservation, "Toyota Corolla");
        assertShows(reservation, "15.03.1988");
        assertShows(reservation, "3.600,00 TL");
    }

    /**
     * A malformed e-mail is refused at once with yanlis_mail, asserted right after the click. A
     * well-formed but different e-mail needs a wait for the error_occured alert, and the number
     * field is still on screen afterwards.
     */
    @Test
    public void aLookUpWithAMalformedOrAnotherEmailIsRefused() {
        AracKiralaActivity car = openCarRental();
        View s = screen(car);
        viewWithText(s, "Rezervasyon Sorgula").performClick();
        ((EditText) s.findViewById(R.id.rezervasyon_numarasi)).setText("700001");
        ((EditText) s.findViewById(R.id.rezervasyon_mail)).setText("ayse@");
        s.findViewById(R.id.layout_rezervasyon_ara).performClick();
        assertShows(latestSweetAlert().getWindow().getDecorView(), car.getString(R.string.yanlis_mail));
        latestSweetAlert().dismiss();

        ((EditText) s.findViewById(R.id.rezervasyon_mail)).setText("mehmet@example.com");
        s.findViewById(R.id.layout_rezervasyon_ara).performClick();
        waitFor("the refusal", () -> latestSweetAlert() != null);
        assertShows(latestSweetAlert().getWindow().getDecorView(), car.getString(R.string.error_occured));
        assertTrue(screen(car).findViewById(R.id.rezervasyon_numarasi) != null);
    }

    /**
     * Cancelling asks for confirmation first, and OK on the cancelled message finishes the
     * activity. A new activity started from the same home menu finds the reservation cancelled, so
     * the cancellation outlives the first activity. Its cancel button is then gone.
     */
    @Test
    public void aCancelledReservationShowsAsCancelledOnLookUp() {
        AracKiralaActivity car = openCarRental();
        lookUp(car, "700001", "ayse@example.com").findViewById(R.id.iptal_et).performClick();
        viewWithText(latestSweetAlert().getWindow().getDecorView(), car.getString(R.string.yes)).performClick();
        waitFor("the cancellation", () -> latestSweetAlert() != null
                && texts(latestSweetAlert().getWindow().getDecorView()).contains(car.getString(R.string.rezervasyon_iptal_edildi)));
        viewWithText(latestSweetAlert().getWindow().getDecorView(), car.getString(R.string.okey)).performClick();
        assertTrue(car.isFinishing());

        AracKiralaActivity again = openCarRentalAgain();
        View reservation = lookUp(again, "700001", "ayse@example.com");
        assertShows(reservation, again.getString(R.string.IPTAL_EDILDI));
        assertEquals(View.GONE, reservation.findViewById(R.id.iptal_et).getVisibility());
    }

    /** Home's car rental tile, then the activity it starts. */
    private AracKiralaActivity openCarRental() {
        menu = startToHome();
        return openCarRentalAgain();
    }

    /**
     * Clicks the tile on the stored home activity and builds the rental activity from the intent
     * the menu started for result. setup() takes the activity through create, start and resume so
     * that its views exist. getNextStartedActivityForResult takes the intent out of the queue, so
     * each tile click yields one activity.
     */
    private AracKiralaActivity openCarRentalAgain() {
        menu.findViewById(R.id.arac_kirala_layout).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AracKiralaActivity.class, intent).setup().get();
    }

    /** Types in the place chooser and waits for exactly these places. */
    private static void type(View s, String text, String... places) {
        ((EditText) s.findViewById(R.id.etSearchStation)).setText(text);
        ListView list = s.findViewById(R.id.location_list);
        // The names must equal the places exactly and in the same order; an extra, missing or
        // reordered place keeps the wait going. The adapter is read afresh inside the condition,
        // so each check sees the list as it is at that moment.
        waitFor("the places", () -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add(((LocationModel) list.getItemAtPosition(i)).getFullName());
            }
            return names.equals(List.of(places));
        });
    }

    private static void choosePlace(View s, String name) {
        ListView list = s.findViewById(R.id.location_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((LocationModel) list.getItemAtPosition(i)).getFullName())) {
                // Clicks the row whose full name matches exactly, passing a freshly built row view
                // and the position as the id. A name that is not listed fails the test with an
                // AssertionError rather than clicking nothing.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps the pick-up and drop-off days, counted from today, in the range calendar. */
    private static void pickDays(View s, int from, int to) {
        // The first tap starts the range and the second ends it, so from must come first.
        // pickDays(2, 5) spans three days, which the offers show as Toplam (3 gün).
        CalendarPickerView calendar = s.findViewById(R.id.calendar_view);
        tapDay(calendar, day(from));
        tapDay(calendar, day(to));
    }

    /** The offers for İstanbul Havalimanı, from 2 to 5 days from today (3 days). */
    private AracKiralaActivity searchOffers() {
        AracKiralaActivity car = openCarRental();
        View s = screen(car);
        s.findViewById(R.id.layoutFrom).performClick();
        type(s, "ist", "İstanbul Havalimanı (IST)", "İstanbul Sabiha Gökçen Havalimanı (SAW)", "İstanbul Kadıköy");
        choosePlace(s, "İstanbul Havalimanı (IST)");
        pickDays(s, 2, 5);
        s.findViewById(R.id.layout_uygula).performClick();
        s.findViewById(R.id.layout_arac_ara).performClick();
        // The search counts as done when the list exists and six prices are visible. column reads
        // only rows that have been laid out, which is why the tall screen in @Config matters here.
        waitFor("the offers", () -> screen(car).findViewById(R.id.aracListRV) != null
                && column(screen(car), R.id.fiyat_txt).size() == 6);
        return car;
    }

    /** The visible texts of a view id in each row of the offer list. */
    private static List<String> column(View s, int id) {
        // Only rows the RecyclerView has laid out as children are read. A text view that is GONE
        // or INVISIBLE is skipped, so an empty result means no row shows that view. A row without
        // the id would throw on the null it returns.
        RecyclerView list = s.findViewById(R.id.aracListRV);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t.getVisibility() == View.VISIBLE) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** The row of a list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Searches only the attached rows, with viewWithText finding the text anywhere inside a
        // row. A miss fails with all the list's texts in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static void applyPromotion(View s, String code) {
        // Opens the promotion panel with the arrow, then types the code and applies it. Callers
        // wait on their own for the repriced list or the refusal.
        s.findViewById(R.id.arrowDownRL).performClick();
        ((EditText) s.findViewById(R.id.promotionET)).setText(code);
        s.findViewById(R.id.promotionApplyBtn).performClick();
    }

    /**
     * Fills every renter field with fixed values that the reservation screen later shows. Only the
     * identity number varies, because the refusal test needs one refused number and one accepted
     * number. Both consent switches are turned on.
     */
    private static void fillRenter(View form, String identityNumber) {
        ((EditText) form.findViewById(R.id.etAd)).setText("Ayşe");
        ((EditText) form.findViewById(R.id.etSoyad)).setText("Yılmaz");
        ((EditText) form.findViewById(R.id.etEmail)).setText("ayse@example.com");
        ((EditText) form.findViewById(R.id.etCepTel)).setText("05321234567");
        ((EditText) form.findViewById(R.id.etTcNoo)).setText(identityNumber);
        // the digits alone, as typed: the field's watcher puts the dots in
        ((EditText) form.findViewById(R.id.dogum_tarihii)).setText("15031988");
        ((CompoundButton) form.findViewById(R.id.sw_kvkk)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.sw_aydinlatma)).setChecked(true);
    }

    /** The first offer (Hyundai i20, 3 days) with the renter filled in, on the payment form. */
    private AracKiralaActivity toPayment() {
        // The first row is Hyundai in the recommended order, so the payment form carries its
        // 2.400,00 TL total. The valid identity number lets the renter form pass straight on.
        AracKiralaActivity car = searchOffers();
        ((RecyclerView) screen(car).findViewById(R.id.aracListRV)).getChildAt(0).findViewById(R.id.rent_arrow).performClick();
        waitFor("the offer", () -> screen(car).findViewById(R.id.hemen_kirala_ll) != null);
        screen(car).findViewById(R.id.hemen_kirala_ll).performClick();
        waitFor("the renter form", () -> screen(car).findViewById(R.id.etAd) != null);
        fillRenter(screen(car), "10000000146");
        screen(car).findViewById(R.id.layoutBtnNext).performClick();
        waitFor("the payment form", () -> screen(car).findViewById(R.id.layoutBtnPay) != null);
        return car;
    }

    /** Fills the card form, pays and waits for the bank's page in the WebView. */
    private static WebView pay(AracKiralaActivity car) {
        // The card number is typed as 16 digits and must come back grouped in fours, which checks
        // the field's formatting before paying. The spinners are set by position. The wait needs
        // both a visible WebView and a loaded URL, because browse follows that last URL.
        View s = screen(car);
        ((EditText) s.findViewById(R.id.et_ad_soyad)).setText("AYSE YILMAZ");
        ((EditText) s.findViewById(R.id.credit_card_et)).setText("4111111111111111");
        assertEquals("4111 1111 1111 1111", ((EditText) s.findViewById(R.id.credit_card_et)).getText().toString());
        ((Spinner) s.findViewById(R.id.spinner_month)).setSelection(12);
        ((Spinner) s.findViewById(R.id.spinner_year)).setSelection(2);
        ((EditText) s.findViewById(R.id.et_security_number)).setText("123");
        ((CompoundButton) s.findViewById(R.id.sw_agree)).setChecked(true);
        s.findViewById(R.id.layoutBtnPay).performClick();
        WebView bank = s.findViewById(R.id.webview_3d);
        waitFor("the bank's page", () -> bank.getVisibility() == View.VISIBLE && shadowOf(bank).getLastLoadedUrl() != null);
        return bank;
    }

    /** Plays the browser of the WebView (Robolectric's loads nothing): the page the bank sends it on to. */
    private static void browse(WebView web) throws Exception {
        // StubServer.follow resolves where the bank's page leads. The URL it returns is handed to
        // the activity's WebViewClient as a main-frame GET redirect with no gesture or headers,
        // the way a real redirect reaches shouldOverrideUrlLoading. The wait then looks for the
        // alert that the client's handling of that URL shows.
        String next = StubServer.follow(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(next);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        waitFor("the bank's result", () -> latestSweetAlert() != null);
    }

    /** The reservation tab: number and e-mail, then the reservation screen. */
    private static View lookUp(AracKiralaActivity car, String number, String email) {
        // The reservation tab is found by its visible text. After the search, the reservation view
        // is fetched again through screen(car), not through the earlier s, and is returned only
        // once resTextView is present.
        View s = screen(car);
        viewWithText(s, "Rezervasyon Sorgula").performClick();
        ((EditText) s.findViewById(R.id.rezervasyon_numarasi)).setText(number);
        ((EditText) s.findViewById(R.id.rezervasyon_mail)).setText(email);
        s.findViewById(R.id.layout_rezervasyon_ara).performClick();
        waitFor("the reservation", () -> screen(car).findViewById(R.id.resTextView) != null);
        return screen(car);
    }
}
