/*
 * Robolectric tests that drive BuyTicketActivity through buying, reserving and leaving. Each test
 * may first put seat locks into StubServer with server("data"), then walks the screens with the
 * BuyAppTest helpers. It checks visible texts, the fragment on show, the activity's result code
 * and intent, and the seat states read back from the server. AppTest resets the server before each
 * test. openBuy sets the menu field, so a test that ends the activity must have gone through it
 * before it hands the result to menu with receiveResult.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;
import tr.gov.sylevo.tasimacilik.database.BiletPnrNo;
import tr.gov.sylevo.tasimacilik.database.Kisiler;
import tr.gov.sylevo.tasimacilik.database.RezervasyonPnrNo;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.fragment.BiletOzet;
import tr.gov.sylevo.tasimacilik.fragment.KoltukSec;
import tr.gov.sylevo.tasimacilik.fragment.Odeme;
import tr.gov.sylevo.tasimacilik.fragment.SeferSec;
import tr.gov.sylevo.tasimacilik.fragment.SeferSorgula;
import tr.gov.sylevo.tasimacilik.fragment.YolcuBilgisi;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.utility.Constant;

/** Trip search and trip choice, seats, passengers, summary and price, reservation, sale with nothing to pay, cards and
 * leaving, in BuyTicketActivity (on a tall screen, so that every row is laid out). */
@Config(qualifiers = "h2000dp")
public class BuyTest extends BuyAppTest {

    @Test
    public void aSearchListsTheTripsOfTheDayForThePassengers() {
        // Reaches the search screen with ANKARA GAR as origin, ESKİŞEHİR as destination and
        // tomorrow as the date.
        BuyTicketActivity buy = search("ESKİŞEHİR");
        View search = screen(buy);
        search.findViewById(R.id.tv_yolcu_arti).performClick();
        ViewGroup yolcular = search.findViewById(R.id.layout_yolcular);
        ((Spinner) yolcular.getChildAt(1).findViewById(R.id.spinner_tarife)).setSelection(1);
        idle();
        // searchTrips also asserts that no SweetAlert came up in place of the trip list.
        View list = searchTrips(buy);
        // The two spaces between date and route are part of the header text; assertShows matches
        // substrings, so the whole phrase must appear inside one view's text.
        assertShows(list, "Gidiş " + new SimpleDateFormat("dd.MM.yyyy").format(day(1)) + "  ANKARA GAR - ESKİŞEHİR");
        assertShows(list, "06:00");
        assertShows(list, "10:00");
        // one passenger's standard economy fare of the 90-minute ride; free seats without and with access
        assertShows(list, "113.00 TL");
        assertShows(list, "141");
        SeferSorgula seferSorgula = (SeferSorgula) buy.getSupportFragmentManager().findFragmentByTag("SEFER_SORGULA");
        // Two passengers: the default row plus the one added by the plus button.
        assertEquals(2, seferSorgula.getPassengerCount());
        assertEquals("GENÇ", seferSorgula.getTarifeList().get(1).getTariffName());
    }

    @Test
    public void aConnectionIsOneJourneyWithItsLegsTheWaitAndTheSumOfTheFares() {
        // No date is picked here, yet searchTrips still requires the search to pass without an
        // alert.
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "KONYA");
        pickStation(buy, R.id.layoutTo, "ESKİŞEHİR");
        View list = searchTrips(buy);
        assertShows(list, "1 aktarma");
        // Opening journey 0 lays out both legs, so the two train names and the wait show only
        // after the expand.
        expand(list, 0);
        assertShows(screen(buy), "YHT 81202");
        assertShows(screen(buy), "YHT 81005");
        assertShows(screen(buy), "Bekleme süresi");
        // 132 (Konya - Ankara, 105 minutes) + 113 (Ankara - Eskişehir, 90 minutes)
        assertShows(screen(buy), "245.00 TL");
    }

    @Test
    public void aReservationListsOnlyTheTrainsThatTakeReservations() {
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "ANKARA GAR");
        pickStation(buy, R.id.layoutTo, "KIRIKKALE");
        // Switches the search to reservation mode before it is sent.
        screen(buy).findViewById(R.id.rb_rezervasyon).performClick();
        View list = searchTrips(buy);
        assertShows(list, "12:00");
        // texts(...).contains needs a whole view text equal to "08:15", unlike assertShows, which
        // accepts a substring.
        assertFalse(texts(list).contains("08:15"));
        assertFalse(texts(list).contains("18:15"));
    }

    @Test
    public void aDayWithoutTrainsShowsNoTrip() {
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "İZMİR (BASMANE)");
        pickStation(buy, R.id.layoutTo, "MANİSA");
        // the regional trains of İzmir run from Monday to Friday
        Calendar saturday = Calendar.getInstance();
        saturday.setTime(day(1));
        // Steps forward from tomorrow to the first Saturday; if tomorrow is Saturday the loop
        // never runs. Example: today Thursday, tomorrow Friday, one step gives Saturday.
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            saturday.add(Calendar.DAY_OF_MONTH, 1);
        }
        pickDate(buy, R.id.layoutDepar, saturday.getTime());
        // Pressed directly rather than through searchTrips, which would fail on the expected
        // alert.
        screen(buy).findViewById(R.id.tv_sorgula).performClick();
        confirmAlert(buy.getString(R.string.sefer_sec_no_data));
        // After the no-trip alert is closed, the search screen stays in front.
        assertTrue(buy.getVisibleFragment() instanceof SeferSorgula);
    }

    @Test
    public void aSearchWithoutStationsOrWithoutTheReturnDateIsRefused() {
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "ANKARA GAR");
        // The destination is still empty here, so the alert is the all-fields warning.
        screen(buy).findViewById(R.id.tv_sorgula).performClick();
        confirmAlert(buy.getString(R.string.content_warning_all_fields));
        pickStation(buy, R.id.layoutTo, "ESKİŞEHİR");
        screen(buy).findViewById(R.id.rb_gidis_donus).performClick();
        // Round trip is chosen without a return date, which must give the same warning.
        screen(buy).findViewById(R.id.tv_sorgula).performClick();
        // latestSweetAlert only returns a showing dialog, and confirmAlert waited for the previous
        // one to close, so this must be a new alert shown straight from the click.
        assertShows(latestSweetAlert().getWindow().getDecorView(), buy.getString(R.string.content_warning_all_fields));
        idle();
        assertTrue(buy.getVisibleFragment() instanceof SeferSorgula);
    }

    @Test
    public void choosingAWagonTypeAndAFareKeepsTheChoiceForTheSeats() {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        View list = trips(buy);
        ((View) viewWithText(list, "BUSİNESS").getParent()).performClick();
        idle();
        assertShows(list, "180.00 TL");
        // The view showing the optional string switches the journey to the flexible fare.
        viewWithText(list, buy.getString(R.string.optional)).performClick();
        idle();
        // the journey row shows the flexible fare at once
        assertShows(list, "216.00 TL");
        // Only idle() is run before the check, so the seat screen must come up without waiting on
        // the server.
        list.findViewById(R.id.layout_btnNext).performClick();
        idle();
        assertTrue(buy.getVisibleFragment() instanceof KoltukSec);
        SeferSec seferSec = (SeferSec) buy.getSupportFragmentManager().findFragmentByTag("GIDIS_SEFER_SEC");
        // SeferSec keeps its choices by journey index; index 0 is the journey opened by trips().
        assertEquals("YHT 81001", seferSec.getTrips().get(0).getTrenAdi());
        assertEquals("BUSİNESS", seferSec.getVagonTipleriMap().get(0).getVagonTip());
        assertEquals(Constant.FiyatTipi.ESNEK, seferSec.getFiyatTipleriMap().get(0));
    }

    @Test
    public void aFullTripOrNoTripIsNotTakenOn() throws Exception {
        // every seat of tomorrow's 06:00 run is taken
        JSONArray kilitler = new JSONArray();
        // Seat counts of wagons 1 to 4: the loop puts 40 + 40 + 40 + 24 = 144 locks, one per seat.
        int[] koltuklar = {40, 40, 40, 24};
        for (int v = 1; v <= 4; v++) {
            for (int k = 1; k <= koltuklar[v - 1]; k++) {
                kilitler.put(lock(v, String.valueOf(k)));
            }
        }
        server("data", new JSONObject().put("koltukKilitleri", kilitler));
        BuyTicketActivity buy = search("ESKİŞEHİR");
        View list = searchTrips(buy);
        // Next with no journey opened brings the choose-first alert.
        list.findViewById(R.id.layout_btnNext).performClick();
        confirmAlert(buy.getString(R.string.seciniz));
        expand(list, 0);
        // Once opened, the journey shows the full-wagon text.
        assertShows(list, buy.getString(R.string.dolu));
        list.findViewById(R.id.layout_btnNext).performClick();
        // Read right away from the click, while the alert shows the full text.
        assertShows(latestSweetAlert().getWindow().getDecorView(), buy.getString(R.string.dolu));
        idle();
        // Neither refusal leaves the trip list.
        assertTrue(buy.getVisibleFragment() instanceof SeferSec);
    }

    @Test
    public void theTrainHeaderOpensItsStopList() {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        View list = trips(buy);
        // Tapping the train header opens a dialog with the train's stops.
        list.findViewById(R.id.layout_tren_baslik).performClick();
        View stops = waitForDialog().getWindow().getDecorView();
        assertShows(stops, "YHT 81001");
        // The stop list holds the whole run, stations beyond the searched pair among them.
        assertShows(stops, "İSTANBUL(SÖĞÜTLÜÇEŞME)");
    }

    @Test
    public void backFromTheSearchLeavesWithNothingReturned() {
        BuyTicketActivity buy = openBuy();
        // main_menu is the activity's own view, not a fragment's.
        buy.findViewById(R.id.main_menu).performClick();
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
        // receiveResult hands the activity's result to menu's onActivityResult, since the two
        // activities were built apart.
        shadowOf(menu).receiveResult(buy.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutHome).getVisibility());
    }

    @Test
    public void aChosenSeatIsLockedUntilBackGivesItBack() throws Exception {
        // The no-argument toSeats below: tomorrow's 06:00 run, first wagon's map shown.
        BuyTicketActivity buy = toSeats();
        tapSeat(buy, "5");
        assertShows(screen(buy), "Vagon 1 / Koltuk 5");
        // takenSeats reads the server's map, so the choice is a lock kept by the server and not
        // only on screen.
        assertEquals(List.of("5"), takenSeats(1));
        buy.onBackPressed();
        waitFor("the trip list", () -> buy.getVisibleFragment() instanceof SeferSec);
        assertEquals(List.of(), takenSeats(1));
        // koltuklarimsMap is the activity's record of held seats; back must clear it as well as
        // the server lock.
        assertTrue(buy.koltuklarimsMap.isEmpty());
    }

    @Test
    public void aTakenSeatCannotBeChosenAndEveryPassengerNeedsASeat() throws Exception {
        // Seat 3 is locked before the map is read, so the map itself marks it as taken.
        server("data", new JSONObject().put("koltukKilitleri", new JSONArray().put(lock(1, "3"))));
        BuyTicketActivity buy = toSeats();
        // Only idle(): tapSeat's wait would time out here, since "Koltuk seçilmedi" stays and no
        // alert comes.
        viewWithText(screen(buy).findViewById(R.id.layout_vagon_harita), "3").performClick();
        idle();
        assertShows(screen(buy), "Koltuk seçilmedi");
        // taken by someone else after the map was read
        server("data", new JSONObject().put("koltukKilitleri", new JSONArray().put(lock(1, "3")).put(lock(1, "4"))));
        tapSeat(buy, "4");
        confirmAlert("Seçtiğiniz koltuk başka bir yolcu tarafından alınmıştır.");
        assertShows(screen(buy), "Koltuk seçilmedi");
        // With the only passenger still without a seat, Next is refused with the passenger's
        // number in the text.
        screen(buy).findViewById(R.id.layout_btnNext).performClick();
        assertShows(latestSweetAlert().getWindow().getDecorView(), "1. yolcu için koltuk seçiniz.");
        assertTrue(buy.getVisibleFragment() instanceof KoltukSec);
    }

    @Test
    public void aRoundTripListsAndSeatsEachDirectionAndPricesBoth() throws Exception {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        // Round trip is switched on after search() has set origin, destination and departure.
        screen(buy).findViewById(R.id.rb_gidis_donus).performClick();
        pickDate(buy, R.id.layoutArrivalDate, day(2));
        View gidis = searchTrips(buy);
        // The outbound list must show the 17:30 train and not the 09:52 of the return day.
        assertShows(gidis, "17:30");
        assertFalse(texts(gidis).contains("09:52"));
        expand(gidis, 0);
        toSeats(buy, gidis);
        tapSeat(buy, "5");
        // Next on the outbound seat screen leads to the return trip list, not to the passengers.
        screen(buy).findViewById(R.id.layout_btnNext).performClick();
        waitFor("the return trips", () -> buy.getVisibleFragment() instanceof SeferSec);
        View donus = screen(buy);
        assertShows(donus, "Dönüş " + new SimpleDateFormat("dd.MM.yyyy").format(day(2)) + "  ESKİŞEHİR - ANKARA GAR");
        assertShows(donus, "09:52");
        assertFalse(texts(donus).contains("17:30"));
        expand(donus, 0);
        // Takes seat 5 on the return train too, then the passenger screen.
        toPassengers(buy, donus);
        // 113 TL out (90 minutes), 110 TL back (88 minutes)
        assertEquals("223.00", toplam(toSummary(buy)));
    }

    @Test
    public void aSavedPersonFillsAPassengerWhoIsCheckedBeforeTheSummary() {
        Yolcu mehmet = new Yolcu();
        mehmet.setAd("MEHMET");
        mehmet.setSoyad("KAYA");
        mehmet.setDogumTarihi("Jun 02, 1985");
        mehmet.setTckn("10000000214");
        mehmet.setCepTel("05321112233");
        mehmet.setePosta("mehmet@example.com");
        Kisiler.insertYolcu(context(), mehmet);
        BuyTicketActivity buy = toPassengers();
        View yolcu = screen(buy);
        yolcu.findViewById(R.id.spinner_contacts).performClick();
        ((View) viewWithText(waitForDialog().getWindow().getDecorView(), "MEHMET KAYA").getParent()).performClick();
        waitFor("the person's data", () -> text(yolcu, R.id.etAd).equals("MEHMET"));
        assertEquals("10000000214", text(yolcu, R.id.etTcNo));
        assertEquals("02.06.1985", text(yolcu, R.id.dogum_tarihi));
        // The saved person has no HES code, so it is typed before going on.
        type(yolcu, R.id.hesCode, "M4K8T2P9R6");
        yolcu.findViewById(R.id.layout_btnNext).performClick();
        waitFor("the summary", () -> buy.getVisibleFragment() instanceof BiletOzet);
    }

    @Test
    public void aPassengerWhoseIdentityOrHesCodeFailsTheCheckIsRefused() {
        BuyTicketActivity buy = toPassengers();
        View yolcu = screen(buy);
        // The identity number differs from the accepted one only in its last digit; this refusal
        // uses the yanlis_yolcu_tcno text.
        fill(yolcu, "Mehmet", "Kaya", "10000000215", "02.06.1985", "M4K8T2P9R6");
        yolcu.findViewById(R.id.layout_btnNext).performClick();
        // String.format puts the name as typed into the expected text.
        confirmAlert(String.format(buy.getString(R.string.yanlis_yolcu_tcno), "Mehmet Kaya"));
        // the server's identity check: the birth date does not match
        fill(yolcu, "Mehmet", "Kaya", "10000000214", "03.06.1985", "M4K8T2P9R6");
        yolcu.findViewById(R.id.layout_btnNext).performClick();
        confirmAlert(String.format(buy.getString(R.string.yolcu_mernis_kontrol), "Mehmet Kaya"));
        // the HES code is another person's
        fill(yolcu, "Mehmet", "Kaya", "10000000214", "02.06.1985", "A1B2C3D4E5");
        yolcu.findViewById(R.id.layout_btnNext).performClick();
        confirmAlert(String.format(buy.getString(R.string.yolcu_hescode_kontrol), "Mehmet Kaya"));
        assertTrue(buy.getVisibleFragment() instanceof YolcuBilgisi);
    }

    @Test
    public void theSummaryShowsTheServersPriceAndAPromotionRePricesIt() {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        ViewGroup yolcular = screen(buy).findViewById(R.id.layout_yolcular);
        ((Spinner) yolcular.getChildAt(0).findViewById(R.id.spinner_tarife)).setSelection(1);
        View list = trips(buy);
        viewWithText(list, buy.getString(R.string.optional)).performClick();
        toPassengers(buy, list);
        View ozet = toSummary(buy);
        // the flexible fare of the 90-minute ride, 135 TL, less the young tariff's 20 %
        assertEquals("108.00", toplam(ozet));
        Spinner promosyon = ozet.findViewById(R.id.spinner_promo);
        // The promotion list comes from the server; two entries are expected.
        waitFor("the promotions", () -> promosyon.getCount() == 2);
        assertEquals("Esnek bilet %5", promosyon.getItemAtPosition(1).toString());
        promosyon.setSelection(1);
        // 108.00 less 5 %: 108.00 × 0.95 = 102.60.
        waitFor("the promotion's price", () -> toplam(ozet).equals("102.60"));
    }

    @Test
    public void aGuestsReservationComesBackInTheResultListAndItsPnrIsStored() throws Exception {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        // Reservation mode is set after search(), before the trip list is fetched.
        screen(buy).findViewById(R.id.rb_rezervasyon).performClick();
        toPassengers(buy, trips(buy));
        View ozet = toSummary(buy);
        // In reservation mode the summary's action button reads as reservation.
        assertEquals(buy.getString(R.string.rezervasyon_yap), text(ozet, R.id.tv_reserve));
        ozet.findViewById(R.id.layout_reserve).performClick();
        // The agreement switch is still off, so the first press is refused.
        confirmAlert(buy.getString(R.string.sozlesme_kabul_edilmedi));
        ozet.findViewById(R.id.sw_agree).performClick();
        // the seat's lock is gone and another passenger holds the seat
        server("data", new JSONObject().put("koltukKilitleri", new JSONArray().put(lock(1, "5"))));
        ozet.findViewById(R.id.layout_reserve).performClick();
        confirmAlert("koltuğunuz başka bir yolcuya verilmiştir");
        server("data", new JSONObject().put("koltukKilitleri", new JSONArray()));
        // With the locks cleared, the third press succeeds and ends the activity.
        ozet.findViewById(R.id.layout_reserve).performClick();
        waitFor("the reservation", buy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        // the retry sends the passenger's entry once
        assertEquals(1, new JSONArray(shadowOf(buy).getResultIntent().getStringExtra("bilet_rez_list")).length());
        // The result goes to menu's onActivityResult, which opens the reservation results.
        shadowOf(menu).receiveResult(buy.getIntent(), Activity.RESULT_OK, shadowOf(buy).getResultIntent());
        waitFor("the reservations", () -> menu.getSupportFragmentManager().findFragmentByTag("REZERVASYONLARIM_SONUC") != null);
        // A guest's reservation PNR is stored on the device, one entry for one reservation.
        List<String> pnrs = RezervasyonPnrNo.getAllRezervasyonPnrNos(context());
        assertEquals(1, pnrs.size());
        waitFor("the reservation's card", () -> texts(screen(menu)).stream().anyMatch(t -> t.contains(pnrs.get(0))));
        // the reserved seat stays taken
        assertEquals(List.of("5"), takenSeats(1));
    }

    @Test
    public void aTicketTheSubscriptionCoversIsSoldFromTheSummaryWithoutPayment() throws Exception {
        // Logs the member in at start, then searches to ESKİŞEHİR.
        BuyTicketActivity buy = searchAsMember("ESKİŞEHİR");
        toPassengers(buy, trips(buy));
        View ozet = toSummaryWithCard(buy);
        // The subscription leaves nothing to pay, and the button becomes the buy text.
        assertEquals("0.00", toplam(ozet));
        assertEquals(buy.getString(R.string.bileti_al), text(ozet, R.id.tv_reserve));
        ozet.findViewById(R.id.sw_agree).performClick();
        ozet.findViewById(R.id.layout_reserve).performClick();
        waitFor("the sale", buy::isFinishing);
        Intent sonuc = shadowOf(buy).getResultIntent();
        // is_odeme marks the result as a sale rather than a reservation.
        assertTrue(sonuc.getBooleanExtra("is_odeme", false));
        shadowOf(menu).receiveResult(buy.getIntent(), Activity.RESULT_OK, sonuc);
        waitFor("the tickets", () -> menu.getSupportFragmentManager().findFragmentByTag("BILETLERIM_SONUC") != null);
        // The sale's summary is read from the first entry of the result list.
        JSONObject ozeti = new JSONArray(sonuc.getStringExtra("bilet_rez_list")).getJSONObject(0).getJSONObject("biletRezOzeti");
        waitFor("the ticket's card", () -> texts(screen(menu)).stream().anyMatch(t -> t.contains(ozeti.optString("pnrNO"))));
        assertFalse(ozeti.getString("biletNO").isEmpty());
        // The sold seat stays taken on the server.
        assertEquals(List.of("5"), takenSeats(1));
        // a member's tickets are the member's; no PNR is kept on the device
        assertTrue(BiletPnrNo.getAllBiletPnrNos(context()).isEmpty());
    }

    @Test
    public void aSeatThePermitCoversIsSoldFromTheSummaryWithoutPayment() throws Exception {
        // the member with a permit registry number, logged in at start
        prefs().edit().putString("eposta", "mkaya@example.com").putString("sifre", "Sifre123").commit();
        BuyTicketActivity buy = search("KONYA");
        toSeats(buy, trips(buy));
        tapSeat(buy, "5");
        // After the seat tap, an AlertDialog lists the member's permits; the wait ends once the
        // holder's row shows.
        waitFor("the member's permits", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "MEHMET KAYA ( Kendisi )") != null);
        AlertDialog permiler = (AlertDialog) ShadowDialog.getLatestDialog();
        View permi = viewWithText(permiler.getWindow().getDecorView(), "MEHMET KAYA ( Kendisi )");
        // Climbs from the name text to the row that is a direct child of the ExpandableListView,
        // which performItemClick needs.
        while (!(permi.getParent() instanceof ExpandableListView)) {
            permi = (View) permi.getParent();
        }
        ((ExpandableListView) permi.getParent()).performItemClick(permi, 0, 0);
        idle();
        // The positive button applies the chosen permit to the seat.
        permiler.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        screen(buy).findViewById(R.id.layout_btnNext).performClick();
        waitFor("the passengers", () -> buy.getVisibleFragment() instanceof YolcuBilgisi
                && ((ViewGroup) screen(buy).findViewById(R.id.lvYolcuBilgisi)).getChildCount() > 0);
        View yolcu = screen(buy);
        // the permit holder's name, locked
        assertEquals("MEHMET", text(yolcu, R.id.etAd));
        // The permit fixes the passenger's names, so both fields are disabled.
        assertFalse(yolcu.findViewById(R.id.etAd).isEnabled());
        assertFalse(yolcu.findViewById(R.id.etSoyad).isEnabled());
        // The other fields are typed one by one, not through fill(), which would also try to set
        // the locked names.
        type(yolcu, R.id.etTcNo, "10000000214");
        type(yolcu, R.id.dogum_tarihi, "02.06.1985");
        type(yolcu, R.id.hesCode, "M4K8T2P9R6");
        type(yolcu, R.id.etCepTel, "05329876543");
        type(yolcu, R.id.etEmail, "mkaya@example.com");
        View ozet = summary(buy);
        assertEquals("0.00", toplam(ozet));
        ozet.findViewById(R.id.sw_agree).performClick();
        ozet.findViewById(R.id.layout_reserve).performClick();
        waitFor("the sale", buy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertFalse(new JSONArray(shadowOf(buy).getResultIntent().getStringExtra("bilet_rez_list")).getJSONObject(0)
                .getJSONObject("biletRezOzeti").getString("biletNO").isEmpty());
    }

    @Test
    public void aMembersDiscountCardLowersThePassengersPrice() {
        BuyTicketActivity buy = searchAsMember("KONYA");
        toPassengers(buy, trips(buy));
        // the standard fare of the 105-minute ride, 132 TL, less the young card's 20 %
        assertEquals("105.60", toplam(toSummaryWithCard(buy)));
    }

    @Test
    public void theEndOfThePaymentTimeGivesTheSeatsBackAndReturnsHome() throws Exception {
        BuyTicketActivity buy = toPassengers();
        // On a priced sale the action button leads to the payment screen.
        toSummary(buy).findViewById(R.id.layout_reserve).performClick();
        waitFor("the payment", () -> buy.getVisibleFragment() instanceof Odeme);
        // Moves the main looper's clock on by ten minutes at once, so the payment timer runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertShows(latestSweetAlert().getWindow().getDecorView(), buy.getString(R.string.odeme_suresi_expired));
        assertHome(buy);
    }

    @Test
    public void tenIdleMinutesGiveTheSeatsBackAndReturnHome() throws Exception {
        BuyTicketActivity buy = toSeats();
        tapSeat(buy, "5");
        // Moves the static last interaction time back 600 × 1000 ms, ten minutes;
        // onUserInteraction then finds the session has lapsed.
        MainApp.lastUserInteraction -= 600 * 1000L;
        buy.onUserInteraction();
        assertShows(latestSweetAlert().getWindow().getDecorView(), buy.getString(R.string.session_expired));
        assertHome(buy);
    }

    /** BuyTicketActivity ends with EXIT_BUY_TICKET for the home screen, which shows, and no seat is held any more. */
    private void assertHome(BuyTicketActivity buy) throws Exception {
        // EXIT_BUY_TICKET is the result that sends menu back to home.
        waitFor("the end", buy::isFinishing);
        assertEquals(Constant.EXIT_BUY_TICKET, shadowOf(buy).getResultCode());
        shadowOf(menu).receiveResult(buy.getIntent(), Constant.EXIT_BUY_TICKET, shadowOf(buy).getResultIntent());
        waitFor("home", () -> menu.findViewById(R.id.layoutHome).getVisibility() == View.VISIBLE);
        // Ending the activity must release the server lock on seat 5 of wagon 1.
        assertEquals(List.of(), takenSeats(1));
    }

    /** search(to) with the member logged in at start (saved e-mail and password). */
    private BuyTicketActivity searchAsMember(String to) {
        // The credentials must be saved before search(), since the log-in happens during start-up.
        saveCredentials();
        return search(to);
    }

    /** The member's card for the passenger (the switch fills in the member), her HES code and a mobile number the
     *  form takes: the summary, once it shows the price. */
    private static View toSummaryWithCard(BuyTicketActivity buy) {
        View yolcu = screen(buy);
        // The subscription switch fills the passenger with the member's data from the server,
        // hence the wait.
        yolcu.findViewById(R.id.sw_abonman).performClick();
        waitFor("the member's data", () -> text(yolcu, R.id.etAd).equals("AYŞE"));
        // The member's HES code is typed over whatever the switch left in the field.
        type(yolcu, R.id.hesCode, "A1B2C3D4E5");
        type(yolcu, R.id.etCepTel, "05321234567");
        return summary(buy);
    }

    /** Ankara - Eskişehir tomorrow, the 06:00 train in economy: its seat screen. */
    private BuyTicketActivity toSeats() {
        // The economy class is the default class of journey 0 after trips().
        BuyTicketActivity buy = search("ESKİŞEHİR");
        toSeats(buy, trips(buy));
        return buy;
    }

    private BuyTicketActivity toPassengers() {
        // Same path as toSeats(), then seat 5 and the passenger screen.
        BuyTicketActivity buy = search("ESKİŞEHİR");
        toPassengers(buy, trips(buy));
        return buy;
    }

    /** The total of the summary. */
    private static String toplam(View ozet) {
        // tv_fiyat inside layout_toplam is the total; the summary may hold other price views with
        // the same id.
        return text(ozet.findViewById(R.id.layout_toplam), R.id.tv_fiyat);
    }

    /** The seats of a wagon of tomorrow's 06:00 run that the server gives as taken (as any other app would see them). */
    private static List<String> takenSeats(int vagonSiraNo) throws Exception {
        // The wagon header id is tomorrow's eight-digit yyyyMMdd number times 100 plus the wagon
        // number, so wagon 1 ends in 01.
        long vagonBaslikId = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(day(1))) * 100 + vagonSiraNo;
        // Calls the server's wagon map endpoint directly, as the app would, for the run 1001 that
        // lock() also keys on.
        JSONObject harita = StubServer.call("https://tickets.example/WebServisWeb/rest/EybisRestApplication/vagonHaritasiOku",
                new JSONObject().put("seferBaslikId", 1001).put("vagonBaslikId", vagonBaslikId).put("vagonSiraNo", vagonSiraNo));
        JSONArray durumlar = harita.getJSONObject("vagonHaritasiIcerikDVO").getJSONArray("koltukDurumlari");
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < durumlar.length(); i++) {
            // Any state other than 0 counts as taken.
            if (durumlar.getJSONObject(i).getInt("durum") != 0) {
                taken.add(durumlar.getJSONObject(i).getString("koltukNo"));
            }
        }
        return taken;
    }
}
