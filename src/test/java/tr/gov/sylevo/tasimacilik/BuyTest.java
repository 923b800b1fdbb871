package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.fragment.KoltukSec;
import tr.gov.sylevo.tasimacilik.fragment.SeferSec;
import tr.gov.sylevo.tasimacilik.fragment.SeferSorgula;
import tr.gov.sylevo.tasimacilik.utility.Constant;

/** Trip search and trip choice in BuyTicketActivity (on a tall screen, so that every row is laid out). */
@Config(qualifiers = "h2000dp")
public class BuyTest extends BuyAppTest {

    @Test
    public void aSearchListsTheTripsOfTheDayForThePassengers() {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        View search = screen(buy);
        search.findViewById(R.id.tv_yolcu_arti).performClick();
        ViewGroup yolcular = search.findViewById(R.id.layout_yolcular);
        ((Spinner) yolcular.getChildAt(1).findViewById(R.id.spinner_tarife)).setSelection(1);
        idle();
        View list = searchTrips(buy);
        assertShows(list, "Gidiş " + new SimpleDateFormat("dd.MM.yyyy").format(day(1)) + "  ANKARA GAR - ESKİŞEHİR");
        assertShows(list, "06:00");
        assertShows(list, "10:00");
        // one passenger's standard economy fare of the 90-minute ride; free seats without and with access
        assertShows(list, "113.00 TL");
        assertShows(list, "141");
        SeferSorgula seferSorgula = (SeferSorgula) buy.getSupportFragmentManager().findFragmentByTag("SEFER_SORGULA");
        assertEquals(2, seferSorgula.getPassengerCount());
        assertEquals("GENÇ", seferSorgula.getTarifeList().get(1).getTariffName());
    }

    @Test
    public void aConnectionIsOneJourneyWithItsLegsTheWaitAndTheSumOfTheFares() {
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "KONYA");
        pickStation(buy, R.id.layoutTo, "ESKİŞEHİR");
        View list = searchTrips(buy);
        assertShows(list, "1 aktarma");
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
        screen(buy).findViewById(R.id.rb_rezervasyon).performClick();
        View list = searchTrips(buy);
        assertShows(list, "12:00");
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
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            saturday.add(Calendar.DAY_OF_MONTH, 1);
        }
        pickDate(buy, R.id.layoutDepar, saturday.getTime());
        screen(buy).findViewById(R.id.tv_sorgula).performClick();
        confirmAlert(buy.getString(R.string.sefer_sec_no_data));
        assertTrue(buy.getVisibleFragment() instanceof SeferSorgula);
    }

    @Test
    public void aSearchWithoutStationsOrWithoutTheReturnDateIsRefused() {
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "ANKARA GAR");
        screen(buy).findViewById(R.id.tv_sorgula).performClick();
        confirmAlert(buy.getString(R.string.content_warning_all_fields));
        pickStation(buy, R.id.layoutTo, "ESKİŞEHİR");
        screen(buy).findViewById(R.id.rb_gidis_donus).performClick();
        screen(buy).findViewById(R.id.tv_sorgula).performClick();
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
        viewWithText(list, buy.getString(R.string.optional)).performClick();
        idle();
        // the journey row shows the flexible fare at once
        assertShows(list, "216.00 TL");
        list.findViewById(R.id.layout_btnNext).performClick();
        idle();
        assertTrue(buy.getVisibleFragment() instanceof KoltukSec);
        SeferSec seferSec = (SeferSec) buy.getSupportFragmentManager().findFragmentByTag("GIDIS_SEFER_SEC");
        assertEquals("YHT 81001", seferSec.getTrips().get(0).getTrenAdi());
        assertEquals("BUSİNESS", seferSec.getVagonTipleriMap().get(0).getVagonTip());
        assertEquals(Constant.FiyatTipi.ESNEK, seferSec.getFiyatTipleriMap().get(0));
    }

    @Test
    public void aFullTripOrNoTripIsNotTakenOn() throws Exception {
        // every seat of tomorrow's 06:00 run is taken
        JSONArray kilitler = new JSONArray();
        int[] koltuklar = {40, 40, 40, 24};
        for (int v = 1; v <= 4; v++) {
            for (int k = 1; k <= koltuklar[v - 1]; k++) {
                kilitler.put(lock(v, String.valueOf(k)));
            }
        }
        server("data", new JSONObject().put("koltukKilitleri", kilitler));
        BuyTicketActivity buy = search("ESKİŞEHİR");
        View list = searchTrips(buy);
        list.findViewById(R.id.layout_btnNext).performClick();
        confirmAlert(buy.getString(R.string.seciniz));
        expand(list, 0);
        assertShows(list, buy.getString(R.string.dolu));
        list.findViewById(R.id.layout_btnNext).performClick();
        assertShows(latestSweetAlert().getWindow().getDecorView(), buy.getString(R.string.dolu));
        idle();
        assertTrue(buy.getVisibleFragment() instanceof SeferSec);
    }

    @Test
    public void theTrainHeaderOpensItsStopList() {
        BuyTicketActivity buy = search("ESKİŞEHİR");
        View list = trips(buy);
        list.findViewById(R.id.layout_tren_baslik).performClick();
        View stops = waitForDialog().getWindow().getDecorView();
        assertShows(stops, "YHT 81001");
        assertShows(stops, "İSTANBUL(SÖĞÜTLÜÇEŞME)");
    }

    @Test
    public void backFromTheSearchLeavesWithNothingReturned() {
        BuyTicketActivity buy = openBuy();
        buy.findViewById(R.id.main_menu).performClick();
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
        shadowOf(menu).receiveResult(buy.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutHome).getVisibility());
    }
}
