/*
 * Tests station search and regional timetables, each starting at the home screen and opening a
 * screen from the side menu. openFromMenu taps the entry and waits until tag(menu) names the
 * expected screen. searchStation builds on it: it narrows the station list to one match, picks the
 * day in the calendar dialog, checks the date text and opens the station. count returns -1 for a
 * list without an adapter, so a wait can tell a list not yet filled from an empty one. Every
 * count, number and time asserted comes from the server's data, so these tests change with it.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;

/** Station search with a station's trains and a train's stops, and regional timetables. */
public class StationsTest extends AppTest {

    /**
     * Opens the side menu, taps the entry and waits until the shown screen's tag equals tag; the
     * tag is also the label of the wait.
     */
    private static void openFromMenu(MenuActivity menu, int entry, String tag) {
        openSideMenu(menu);
        screen(menu).findViewById(entry).performClick();
        waitFor(tag, () -> tag.equals(tag(menu)));
    }

    /** Filters the stations by the text, picks the day in the calendar and taps the one station left. */
    private static void searchStation(MenuActivity menu, String text, Date date) {
        openFromMenu(menu, R.id.search_station_layout, "ISTASYON_SORGULA");
        ((EditText) screen(menu).findViewById(R.id.etSearchStation)).setText(text);
        ListView list = screen(menu).findViewById(R.id.istasyon_sefer_list);
        // The wait only succeeds when exactly one station matches, so the text passed in must
        // select a single station.
        waitFor("the filtered stations", () -> list.getAdapter().getCount() == 1);
        screen(menu).findViewById(R.id.tarihTxt).performClick();
        tapDay(waitForDialog().findViewById(R.id.calendar_view), date);
        // The field shows the picked day as dd.MM.yyyy, for example 05.03.2030 for 5 March 2030.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(date),
                ((TextView) screen(menu).findViewById(R.id.tarihTxt)).getText().toString());
        // Row 0 is the one station left after filtering.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the station's trains", () -> "ISTASYON_BILGISI".equals(tag(menu)));
    }

    /**
     * Returns -1 while the list has no adapter and the item count after that, so 0 means filled
     * but empty.
     */
    private static int count(View screen, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(list)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void aStationsTrainsOfADayAreSplitFilteredByTypeAndATrainShowsItsStops() {
        MenuActivity menu = startToHome();
        searchStation(menu, "KIRIK", day(1));
        View screen = screen(menu);
        // Waiting for at least 0 only waits until the adapter is set; the exact counts are checked
        // afterwards.
        waitFor("the trains", () -> count(screen, R.id.kalkisli_trenler) >= 0);
        // The station's trains for day(1) fall into three lists: departing, ending at the station
        // and passing through, with two trains in each.
        assertEquals(2, count(screen, R.id.kalkisli_trenler));
        assertEquals(2, count(screen, R.id.son_istasyonlu_trenler));
        assertEquals(2, count(screen, R.id.gecisli_trenler));
        assertEquals(Arrays.asList("32002", "32004"), trainNumbers(screen.findViewById(R.id.kalkisli_trenler)));
        assertEquals(Arrays.asList("32001", "32003"), trainNumbers(screen.findViewById(R.id.son_istasyonlu_trenler)));
        assertEquals(Arrays.asList("52001", "52002"), trainNumbers(screen.findViewById(R.id.gecisli_trenler)));

        // With the regional filter the departing list keeps both 320xx trains and the passing list
        // is empty. The main-line filter does the reverse, so the two 520xx trains count as
        // main-line.
        screen.findViewById(R.id.bolgesel_button).performClick();
        assertEquals(2, count(screen, R.id.kalkisli_trenler));
        assertEquals(0, count(screen, R.id.gecisli_trenler));
        screen.findViewById(R.id.anahat_button).performClick();
        assertEquals(0, count(screen, R.id.kalkisli_trenler));
        assertEquals(2, count(screen, R.id.gecisli_trenler));
        // Pending work is run before a row is tapped, so the filtered list is settled first.
        idle();

        ((RecyclerView) screen.findViewById(R.id.gecisli_trenler)).getChildAt(0).performClick();
        // The stops open in a dialog, so the wait needs the latest dialog to be showing.
        waitFor("the stops", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View stops = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("ANKARA GAR-SİVAS", ((TextView) stops.findViewById(R.id.tv_tren_adi)).getText().toString());
        ListView lv = stops.findViewById(R.id.lv_istasyonlar);
        // The train's four stops, with KAYSERİ and its times among them.
        assertEquals(4, lv.getAdapter().getCount());
        assertShows(stops, "KAYSERİ");
        assertShows(stops, "17:50");
        assertShows(stops, "21:30");
    }

    /**
     * Reads train_number from each child row in order, so only rows that have been laid out as
     * children are counted.
     */
    private static List<String> trainNumbers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.train_number)).getText().toString());
        }
        return out;
    }

    @Test
    public void aStationWithNoTrainsOnThatDayShowsNoTrainLine() {
        MenuActivity menu = startToHome();
        // the İzmir trains run on weekdays only
        int saturday = (Calendar.SATURDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        searchStation(menu, "İZMİR", day(saturday));
        View screen = screen(menu);
        // A day without trains shows the no-line layout, hides the train lists and raises an alert
        // containing "tren bulunamadı".
        waitFor("the answer", () -> screen.findViewById(R.id.tren_hatti_yok_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.trenler_sv).getVisibility());
        assertShows(latestSweetAlert().getWindow().getDecorView(), "tren bulunamadı");
    }

    @Test
    public void afterAnUpgradeTheFullReloadReplacesTheStoredStations() {
        // a station stored by the older version that the server no longer sends
        Parameters.insertDataString(context(), "istasyonlarKey",
                "[{\"istasyonId\":99,\"istasyonAdi\":\"ESKİ HAT\",\"istasyonKodu\":\"ESK\",\"satisSorgudaGelsin\":true}]");
        // The stored version 259 and the opening date make start-up reload everything. The count
        // of 15 then shows that station 99 was replaced rather than kept.
        prefs().edit()
                .putString("acilis_tarihi", "Jan 01, 2025 12:00:00 AM").putInt("versionSavedApp", 259).commit();
        MenuActivity menu = startToHome();
        assertEquals(15, PreferencesManager.getIstasyonList(menu).size());
    }

    @Test
    public void regionsListTheirSubRegionsAndASubRegionShowsItsTimetableGrid() {
        MenuActivity menu = startToHome();
        openFromMenu(menu, R.id.regional_trains_layout, "BOLGESEL_TRENLER");
        // The info alert comes up on opening the regions. Tapping never_show stores never_show
        // true, which is why no alert appears after going back.
        View info = latestSweetAlert().getWindow().getDecorView();
        assertShows(info, menu.getString(R.string.info_regional_train));
        viewWithText(info, menu.getString(R.string.never_show)).performClick();
        assertTrue(prefs().getBoolean("never_show", false));

        ListView regions = screen(menu).findViewById(R.id.istasyon_sefer_list);
        // The wait needs the adapter set and both region rows laid out.
        waitFor("the regions", () -> regions.getAdapter() != null && regions.getChildCount() == 2);
        assertShows(regions, "İZMİR BÖLGESİ");
        ((View) viewWithText(regions, "ANKARA GAR - KIRIKKALE").getParent()).performClick();
        waitFor("the timetable", () -> screen(menu).findViewById(R.id.scrollable_part) != null);

        View grid = screen(menu);
        // The header is the fixed "Sefer No" cell followed by the scrolling train numbers.
        assertEquals(Arrays.asList("Sefer No", "32001", "32002", "32003", "32004"),
                concat(texts(grid.findViewById(R.id.fixed_header)), texts(grid.findViewById(R.id.scroll_header))));
        assertEquals(Arrays.asList("ANKARA GAR", "KIRIKKALE"), texts(grid.findViewById(R.id.fixed_column)));
        // Eight times: two stations by four trains, read in the order the grid lays them out.
        assertEquals(Arrays.asList("08:15", "11:15", "18:15", "21:15", "09:30", "10:00", "19:30", "20:00"),
                texts(grid.findViewById(R.id.scrollable_part)));

        // back on the regions the info is not shown again
        menu.onBackPressed();
        waitFor("the regions", () -> ((ListView) screen(menu).findViewById(R.id.istasyon_sefer_list)).getChildCount() == 2);
        assertNull(latestSweetAlert());
    }

    /**
     * Returns a new list with a's items followed by b's and leaves both inputs unchanged.
     */
    private static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }
}
