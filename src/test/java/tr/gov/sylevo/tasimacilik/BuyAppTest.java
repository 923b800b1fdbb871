package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

import java.util.Date;

import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.fragment.BiletOzet;
import tr.gov.sylevo.tasimacilik.fragment.KoltukSec;
import tr.gov.sylevo.tasimacilik.fragment.SeferSec;
import tr.gov.sylevo.tasimacilik.fragment.YolcuBilgisi;
import tr.gov.sylevo.tasimacilik.model.IstasyonBilgisi;

/** Steps of the buying tests: from home to the trip search and the trip list of BuyTicketActivity. */
public abstract class BuyAppTest extends AppTest {

    protected MenuActivity menu;

    /** Sefer Ara, then the outbound trip list. */
    protected static View searchTrips(BuyTicketActivity buy) {
        View search = screen(buy);
        search.findViewById(R.id.tv_sorgula).performClick();
        waitFor("the trip list", () -> buy.getVisibleFragment() instanceof SeferSec || latestSweetAlert() != null);
        assertNull(latestSweetAlert());
        return screen(buy);
    }

    /** Taps the journey row at this position (the first rows are the journeys until one is open). */
    protected static void expand(View screen, int group) {
        ExpandableListView list = screen.findViewById(R.id.lv_seferler);
        list.performItemClick(list.getChildAt(group), group, group);
        idle();
    }

    /** Home, then "Bilet Al": the search screen of BuyTicketActivity. */
    protected BuyTicketActivity openBuy() {
        menu = startToHome();
        screen(menu).findViewById(R.id.buy_ticket_layout).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class, intent).setup().get();
        idle();
        return buy;
    }

    /** Opens the station chooser from the row, types the name and taps the station. */
    protected static void pickStation(BuyTicketActivity buy, int row, String name) {
        View search = screen(buy);
        search.findViewById(row).performClick();
        ((EditText) search.findViewById(R.id.etSearchStation)).setText(name);
        ListView list = search.findViewById(R.id.istasyon_sefer_list);
        waitFor(name + " in the list", () -> position(list, name) >= 0 && list.getCount() < 10);
        int p = position(list, name);
        list.performItemClick(null, p, p);
        idle();
    }

    protected static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((IstasyonBilgisi) list.getItemAtPosition(i)).getIstasyonAdi())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the calendar from the row and taps the day. */
    protected static void pickDate(BuyTicketActivity buy, int row, Date date) {
        screen(buy).findViewById(row).performClick();
        Dialog dialog = waitForDialog();
        tapDay(dialog.findViewById(R.id.calendar_view), date);
        idle();
    }

    /** Home, "Bilet Al", then from ANKARA GAR to the station tomorrow on the search screen. */
    protected BuyTicketActivity search(String to) {
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "ANKARA GAR");
        pickStation(buy, R.id.layoutTo, to);
        pickDate(buy, R.id.layoutDepar, day(1));
        return buy;
    }

    /** The trip list with its first journey open. */
    protected static View trips(BuyTicketActivity buy) {
        View list = searchTrips(buy);
        expand(list, 0);
        return list;
    }

    /** "Devam" on the trip list: the seat screen, once the map of the first wagon shows. */
    protected static void toSeats(BuyTicketActivity buy, View list) {
        list.findViewById(R.id.layout_btnNext).performClick();
        waitFor("the seat map", () -> buy.getVisibleFragment() instanceof KoltukSec
                && ((ViewGroup) screen(buy).findViewById(R.id.layout_vagon_harita)).getChildCount() > 0);
    }

    /** Seat 5 for the passenger, then the passenger screen. */
    protected static void toPassengers(BuyTicketActivity buy, View list) {
        toSeats(buy, list);
        tapSeat(buy, "5");
        screen(buy).findViewById(R.id.layout_btnNext).performClick();
        waitFor("the passengers", () -> buy.getVisibleFragment() instanceof YolcuBilgisi
                && ((ViewGroup) screen(buy).findViewById(R.id.lvYolcuBilgisi)).getChildCount() > 0);
    }

    /** The passenger is Mehmet Kaya (whom the identity and HES checks know): the summary, once it shows the price. */
    protected static View toSummary(BuyTicketActivity buy) {
        View yolcu = screen(buy);
        fill(yolcu, "Mehmet", "Kaya", "10000000214", "02.06.1985", "M4K8T2P9R6");
        return summary(buy);
    }

    /** "Devam" on the passenger screen: the summary, once it shows the price. */
    protected static View summary(BuyTicketActivity buy) {
        screen(buy).findViewById(R.id.layout_btnNext).performClick();
        waitFor("the summary", () -> buy.getVisibleFragment() instanceof BiletOzet
                && screen(buy).findViewById(R.id.layout_toplam).getVisibility() == View.VISIBLE);
        return screen(buy);
    }

    /** Types a passenger's name, identity number, birth date (dd.MM.yyyy), HES code and contact details. */
    protected static void fill(View yolcu, String ad, String soyad, String tckn, String dogumTarihi, String hesCode) {
        type(yolcu, R.id.etAd, ad);
        type(yolcu, R.id.etSoyad, soyad);
        type(yolcu, R.id.etTcNo, tckn);
        type(yolcu, R.id.dogum_tarihi, dogumTarihi);
        type(yolcu, R.id.hesCode, hesCode);
        type(yolcu, R.id.etCepTel, "05321112233");
        type(yolcu, R.id.etEmail, "yolcu@example.com");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Another passenger's lock on a seat of a wagon of tomorrow's 06:00 Ankara - Eskişehir run, as the stand-in
     *  server keeps its locks ("koltukKilitleri"). */
    protected static JSONObject lock(int vagonSiraNo, String koltukNo) throws Exception {
        return new JSONObject().put("koltukLockId", 0).put("koltukNo", koltukNo)
                .put("anahtar", "1001|" + new SimpleDateFormat("yyyy-MM-dd").format(day(1)) + "|" + vagonSiraNo);
    }

    /** Taps the seat on the map and waits for the server's answer. */
    protected static void tapSeat(BuyTicketActivity buy, String koltukNo) {
        viewWithText(screen(buy).findViewById(R.id.layout_vagon_harita), koltukNo).performClick();
        waitFor("the lock", () -> !texts(screen(buy)).contains("Koltuk seçilmedi") || latestSweetAlert() != null);
    }
}
