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

import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Date;

import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.fragment.SeferSec;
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
        CalendarPickerView calendar = dialog.findViewById(R.id.calendar_view);
        for (int m = 0; m < calendar.getAdapter().getCount(); m++) {
            View cell = withTag(calendar.getAdapter().getView(m, null, calendar), date);
            if (cell != null) {
                cell.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no day " + date);
    }

    protected static View withTag(View v, Object tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withTag(((ViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Midnight of the day n days from today. */
    protected static Date day(int n) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }
}
