/*
 * Robolectric tests of paying for train tickets: a guest's card sale, coupons, a reservation
 * turned into a sale, and ticket changes that cost less or more. Each test reaches the payment
 * fragment Odeme either through the search helpers of BuyAppTest or, when the menu starts
 * BuyTicketActivity for a result, through started, which builds that activity by hand. Card
 * payments go through pay, which plays the bank's 3-D redirect. Every test ends in sold, which
 * hands the activity's result back to the menu and returns the new PNR. StubServer is then queried
 * to check what the sale changed on the server's side.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Objects;

import stubserver.StubServer;
import tr.gov.sylevo.tasimacilik.database.BiletPnrNo;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.fragment.AcikBiletFragment;
import tr.gov.sylevo.tasimacilik.fragment.Odeme;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.Util;

/** Card payment at the stand-in bank, open-ticket coupons, reservation to sale, ticket change. */
@Config(qualifiers = "h2000dp")
public class PaymentTest extends BuyAppTest {

    /**
     * This card number is typed into the form and is also given with banka-onay to server, which
     * the approved card payments call before paying.
     */
    private static final String KART = "4111111111111111";

    @Test
    public void theBankDeclinesTheCardUntilApprovedThenTheTicketIsListed() throws Exception {
        BuyTicketActivity buy = toPayment();
        View odeme = screen(buy);
        // The fare of the sale built by toPayment, in the form's comma-decimal format.
        assertEquals("113,00 TL", text(odeme, R.id.tv_odenecek_tutar));
        odeme.findViewById(R.id.layoutBtnPay).performClick();
        // The checks run in a fixed order: an empty holder name is refused first, then, once the
        // card is filled, the unaccepted agreement.
        confirmAlert(buy.getString(R.string.bos_owner_adi));
        fillCard(odeme);
        odeme.findViewById(R.id.layoutBtnPay).performClick();
        confirmAlert(buy.getString(R.string.sozlesme_kabul_edilmedi));
        odeme.findViewById(R.id.sw_agree).performClick();
        pay(odeme);
        // Without the banka-onay setting the 3-D check fails; the user stays on Odeme and no PNR
        // is stored.
        confirmAlert("3-D Secure doğrulaması başarısız");
        assertTrue(buy.getVisibleFragment() instanceof Odeme);
        assertTrue(BiletPnrNo.getAllBiletPnrNos(context()).isEmpty());
        server("banka-onay", new JSONObject().put("kartNo", KART));
        pay(odeme);
        String pnr = sold(buy);
        // The approved sale stores exactly one PNR, the one returned to the menu.
        assertEquals(List.of(pnr), BiletPnrNo.getAllBiletPnrNos(context()));
    }

    @Test
    public void aCouponPaysTheSaleWithoutACardAndASuperfluousOneIsRefused() throws Exception {
        // Two coupon numbers are stored as a JSON array string under kupon_list, and commit writes
        // them before the activity reads them.
        prefs().edit().putString("kupon_list", "[\"AB100001\",\"AB100003\"]").commit();
        BuyTicketActivity buy = toPayment();
        View odeme = screen(buy);
        odeme.findViewById(R.id.layout_acik_bilet).performClick();
        waitFor("the coupons", () -> buy.getVisibleFragment() instanceof AcikBiletFragment
                && ((ListView) screen(buy).findViewById(R.id.lv_acik_biletler)).getCount() == 2);
        View kuponlar = screen(buy);
        selectCoupon(kuponlar, "AB100001");
        selectCoupon(kuponlar, "AB100003");
        kuponlar.findViewById(R.id.layout_uygula).performClick();
        // Ticking both coupons is refused; tapping AB100001 again unticks it, so only AB100003 is
        // applied.
        confirmAlert(buy.getString(R.string.content_warning_fazla_kupon));
        selectCoupon(kuponlar, "AB100001");
        kuponlar.findViewById(R.id.layout_uygula).performClick();
        // The alert is formatted with 220.0. Since the coupon covers the 113 TL fare, 0,00 TL
        // remains to pay and the card fields are hidden.
        confirmAlert(String.format(buy.getString(R.string.content_warning_odeme_acik_biletli), 220.0));
        waitFor("the payment", () -> buy.getVisibleFragment() instanceof Odeme);
        assertEquals("0,00 TL", text(odeme, R.id.tv_odenecek_tutar));
        assertEquals(View.GONE, odeme.findViewById(R.id.layout_credit_card).getVisibility());
        odeme.findViewById(R.id.sw_agree).performClick();
        odeme.findViewById(R.id.layoutBtnPay).performClick();
        sold(buy);
        // After the sale, only the unused coupon stays in the stored list.
        assertEquals("[\"AB100001\"]", MainApp.getKuponListJArr(menu).toString());
        JSONObject kupon = StubServer.call("https://tickets.example/WebServisWeb/rest/EybisRestApplication/acikBiletSorgula",
                new JSONObject().put("acikBiletKuponNo", "AB100003")).getJSONArray("acikBiletList").getJSONObject(0);
        assertTrue(kupon.getBoolean("kullanildiMi"));
        // The server marks AB100003 as used with 113.0 spent, the full fare of this sale.
        assertEquals(113.0, kupon.getDouble("kullanilanKisim"), 0);
    }

    @Test
    public void aReservationIsPaidByCardAndBecomesATicket() throws Exception {
        // Stores the PNR locally as a reservation so that the reservations list shows it; the bank
        // approval is set before the menu starts.
        Util.addPnr(context(), "G5H9RB", Constant.IslemTipi.REZERVASYON);
        server("banka-onay", new JSONObject().put("kartNo", KART));
        menu = startToHome();
        screen(menu).findViewById(R.id.my_reservations_layout).performClick();
        openCard(menu, "G5H9RB", "8000000203").findViewById(R.id.iv_check_rl).performClick();
        screen(menu).findViewById(R.id.bileti_al).performClick();
        BuyTicketActivity buy = started();
        View odeme = screen(buy);
        assertEquals("45,00 TL", text(odeme, R.id.tv_odenecek_tutar));
        payByCard(odeme);
        sold(buy);
        JSONObject rez = StubServer.call("https://tickets.example/WebServisWeb/rest/EybisRestApplication/biletRezSorgulaAll",
                new JSONObject().put("islemTipi", 1).put("pnrList", new JSONArray().put("G5H9RB")))
                .getJSONArray("biletRezDetayList").getJSONObject(0).getJSONObject("biletRezYerBilgileri").getJSONObject("rezervasyonWSDVO");
        // After the card sale, the server's reservation record has the SATISA_CEVRILDI status,
        // compared by ordinal.
        assertEquals(Constant.RezervasyonDurum.SATISA_CEVRILDI.ordinal(), rez.getInt("statu"));
    }

    @Test
    public void aMembersReservationOnHerSubscriptionsRouteIsSoldWithoutACard() throws Exception {
        saveCredentials();
        menu = startToHome();
        screen(menu).findViewById(R.id.my_reservations_layout).performClick();
        openCard(menu, "R4T8NB", "8000000204").findViewById(R.id.iv_check_rl).performClick();
        screen(menu).findViewById(R.id.bileti_al).performClick();
        BuyTicketActivity buy = started();
        waitFor("the payment", () -> buy.getVisibleFragment() instanceof Odeme);
        View odeme = screen(buy);
        // For this member and route the amount is zero, so the card form is hidden and only the
        // agreement is needed.
        assertEquals("0,00 TL", text(odeme, R.id.tv_odenecek_tutar));
        assertEquals(View.GONE, odeme.findViewById(R.id.layout_credit_card).getVisibility());
        odeme.findViewById(R.id.sw_agree).performClick();
        odeme.findViewById(R.id.layoutBtnPay).performClick();
        sold(buy);
    }

    @Test
    public void aTicketChangedToACheaperTripIsRefundedAsACouponAndShowsChanged() throws Exception {
        BuyTicketActivity buy = toChange("9000000103");
        pickDate(buy, R.id.layoutDepar, day(1));
        View summary = toChangeSummary(buy);
        summary.findViewById(R.id.layout_reserve).performClick();
        // 250 TL paid, 110 TL the new trip
        confirmAlert(String.format(buy.getString(R.string.content_info_iade), 140.0, "ACIK_BILET"));
        confirmAlert("AB100005");
        sold(buy);
        // The refund coupon is the only entry of the stored coupon list, since this test stored
        // none before.
        assertEquals("[\"AB100005\"]", MainApp.getKuponListJArr(menu).toString());
        menu.onBackPressed();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        // The old ticket's card is now marked DEGISTIRILDI.
        assertShows(openCard(menu, "K7M2PB", "9000000103"), menu.getString(R.string.DEGISTIRILDI));
    }

    @Test
    public void aChangeThatCostsMoreIsPaidByCard() throws Exception {
        server("banka-onay", new JSONObject().put("kartNo", KART));
        BuyTicketActivity buy = toChange("9000000104");
        pickStation(buy, R.id.layoutTo, "ESKİŞEHİR");
        pickDate(buy, R.id.layoutDepar, day(1));
        toChangeSummary(buy).findViewById(R.id.layout_reserve).performClick();
        // 60 TL paid, 113 TL the new trip
        confirmAlert(String.format(buy.getString(R.string.content_info_odenecek), 53.0));
        waitFor("the payment", () -> buy.getVisibleFragment() instanceof Odeme);
        View odeme = screen(buy);
        assertEquals("53,00 TL", text(odeme, R.id.tv_odenecek_tutar));
        payByCard(odeme);
        sold(buy);
    }

    /** A guest's sale of seat 5 on tomorrow's 06:00 Ankara - Eskişehir train for Mehmet Kaya: its payment screen. */
    private BuyTicketActivity toPayment() {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        toPassengers(buy, trips(buy));
        toSummary(buy).findViewById(R.id.layout_reserve).performClick();
        waitFor("the payment", () -> buy.getVisibleFragment() instanceof Odeme);
        return buy;
    }

    /** The member's ticket of the number, chosen for a change on her tickets' detail: the search screen of the change. */
    private BuyTicketActivity toChange(String biletNo) {
        saveCredentials();
        menu = startToHome();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        openCard(menu, "K7M2PB", biletNo).findViewById(R.id.iv_check_rl).performClick();
        screen(menu).findViewById(R.id.degistir).performClick();
        confirmAlert(menu.getString(R.string.content_warning_degistir));
        // Confirming the change warning makes the menu start BuyTicketActivity for a result.
        return started();
    }

    /** The first trip, seat 5 and the passenger of the old ticket with her HES code and mobile number (the ticket's
     *  lacks the leading 0 the form asks for): the summary of the change. */
    private static View toChangeSummary(BuyTicketActivity buy) {
        toPassengers(buy, trips(buy));
        type(screen(buy), R.id.hesCode, "A1B2C3D4E5");
        type(screen(buy), R.id.etCepTel, "05321234567");
        return summary(buy);
    }

    /** The BuyTicketActivity the menu started for a result, once its first screen shows. */
    private BuyTicketActivity started() {
        // Peeking leaves the start queued until it is known to be a BuyTicketActivity; get then
        // removes it from the queue.
        waitFor("the buying screens", () -> shadowOf(menu).peekNextStartedActivityForResult() != null && BuyTicketActivity.class.getName()
                .equals(shadowOf(menu).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        // Robolectric only records the start, so the activity is built from the same intent and
        // taken through setup to the resumed state.
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class, intent).setup().get();
        idle();
        return buy;
    }

    /** The holder, number, expiry (December, next year) and CVC of the card. */
    private static void fillCard(View odeme) {
        type(odeme, R.id.et_ad_soyad, "MEHMET KAYA");
        type(odeme, R.id.credit_card_et, KART);
        // The field groups the digits in fours as they are typed.
        assertEquals("4111 1111 1111 1111", ((EditText) odeme.findViewById(R.id.credit_card_et)).getText().toString());
        ((Spinner) odeme.findViewById(R.id.spinner_month)).setSelection(12);
        ((Spinner) odeme.findViewById(R.id.spinner_year)).setSelection(2);
        type(odeme, R.id.et_security_number, "123");
    }

    /** The card, the agreement, then "Öde" as pay does it. */
    private static void payByCard(View odeme) throws Exception {
        fillCard(odeme);
        odeme.findViewById(R.id.sw_agree).performClick();
        pay(odeme);
    }

    /** "Öde": the bank's 3-D page opens in the WebView, which loads nothing here; the test plays its browser, which the
     *  page sends on to the result address that the payment screen waits for. */
    private static void pay(View odeme) throws Exception {
        WebView web = odeme.findViewById(R.id.webview_3d);
        // The URL loaded before the click lets the wait tell this attempt's bank page from the
        // previous attempt's.
        String onceki = shadowOf(web).getLastLoadedUrl();
        odeme.findViewById(R.id.layoutBtnPay).performClick();
        waitFor("the bank's page", () -> web.getVisibility() == View.VISIBLE && !Objects.equals(onceki, shadowOf(web).getLastLoadedUrl()));
        // onPageStarted is called with the address the bank page redirects to, as a browser would
        // report it to the WebViewClient.
        shadowOf(web).getWebViewClient().onPageStarted(web, StubServer.follow(shadowOf(web).getLastLoadedUrl()), null);
    }

    /** Ticks the coupon's row of the open-ticket list. */
    private static void selectCoupon(View kuponlar, String kuponNo) {
        ListView list = kuponlar.findViewById(R.id.lv_acik_biletler);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built afresh from the adapter rather than taken from the screen, and the
            // click goes to that built row's main_layout.
            View row = list.getAdapter().getView(i, null, list);
            if (viewWithText(row, kuponNo) != null) {
                row.findViewById(R.id.main_layout).performClick();
                return;
            }
        }
        // A missing coupon fails the test and names the coupon number.
        throw new AssertionError("no coupon " + kuponNo);
    }

    /** BuyTicketActivity ends with RESULT_OK; the menu shows the tickets' result list with the new PNR, which is
     *  returned. */
    private String sold(BuyTicketActivity buy) throws Exception {
        // The activity finishing marks the end of the payment, and its result code must be
        // RESULT_OK.
        waitFor("the end of the payment", buy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        Intent sonuc = shadowOf(buy).getResultIntent();
        // Hands the result back to the menu with the activity's own start intent, as the platform
        // would on return.
        shadowOf(menu).receiveResult(buy.getIntent(), Activity.RESULT_OK, sonuc);
        // The PNR is the pnrNO of the first entry's biletRezOzeti in the bilet_rez_list JSON
        // extra.
        String pnr = new JSONArray(sonuc.getStringExtra("bilet_rez_list")).getJSONObject(0).getJSONObject("biletRezOzeti").getString("pnrNO");
        waitFor("the result list", () -> menu.getSupportFragmentManager().findFragmentByTag("BILETLERIM_SONUC") != null
                && rowOf(menu, pnr) != null);
        return pnr;
    }
}
