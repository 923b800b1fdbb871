package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.SplashActivity;

/** Base of the app's tests: the stand-in server, a start from SplashActivity, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Before
    public void resetServer() throws Exception {
        server("reset", new JSONObject());
    }

    /** A control call to the stand-in server ("reset", "data", ...). */
    protected static JSONObject server(String op, JSONObject body) throws Exception {
        return StubServer.call("https://tickets.example/stub/" + op, body);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
    }

    /** The registered member's e-mail and password saved as remember-me keeps them, for a log-in at start. */
    protected static void saveCredentials() {
        prefs().edit().putString("eposta", "ayse@example.com").putString("sifre", "Sifre123").commit();
    }

    /** Launches SplashActivity as the launcher does and follows it to MenuActivity; waits for the home screen. */
    protected MenuActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        return menu;
    }

    /** start(), then each start-up announcement is read and closed with its OK button, as a user does, until the
     *  home screen shows. */
    protected MenuActivity startToHome() {
        MenuActivity menu = start();
        View home = menu.findViewById(R.id.layoutHome);
        String neverShow = menu.getString(R.string.never_show);
        String okey = menu.getString(R.string.okey);
        while (true) {
            waitFor("the home screen", () -> home.getVisibility() == View.VISIBLE && home.getAnimation() == null
                    || latestSweetAlert() != null);
            Dialog dialog = latestSweetAlert();
            if (dialog == null) {
                return menu;
            }
            View content = dialog.getWindow().getDecorView();
            if (viewWithText(content, neverShow) == null) {
                throw new AssertionError("the start-up stopped at a dialog: " + texts(content));
            }
            viewWithText(content, okey).performClick();
        }
    }

    /** The SweetAlertDialog shown last, if it is showing. */
    protected static SweetAlertDialog latestSweetAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof SweetAlertDialog && d.isShowing() ? (SweetAlertDialog) d : null;
    }

    /** The view of the fragment shown in the activity's main_fragment container. */
    protected static View screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
    }

    /** The tag of the fragment shown in the activity's main_fragment container. */
    protected static String tag(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getTag();
    }

    /** Home's navigation icon, then the side menu. */
    protected static void openSideMenu(MenuActivity menu) {
        screen(menu).findViewById(R.id.navigation).performClick();
        waitFor("the side menu", () -> "ANASAYFA_MENU".equals(tag(menu)));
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

    /** Taps the day's cell in the month of the calendar that holds it. */
    protected static void tapDay(CalendarPickerView calendar, Date date) {
        for (int m = 0; m < calendar.getAdapter().getCount(); m++) {
            View cell = withTag(calendar.getAdapter().getView(m, null, calendar), date);
            if (cell != null) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no day " + date);
    }

    private static View withTag(View v, Object tag) {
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

    /** Runs the main looper (its clock 100 ms a step) until the condition holds, letting the server's answers arrive
     *  and animations end (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The dialog shown last, once it is showing. */
    protected static Dialog waitForDialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Visible texts of a view tree. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The visible view showing exactly this text, or null. */
    protected static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void assertShows(View root, String text) {
        assertTrue(text + " not in " + texts(root), texts(root).stream().anyMatch(t -> t.contains(text)));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    /** Waits for the SweetAlert showing the text and presses its confirm button. */
    protected static void confirmAlert(String text) {
        waitFor("a dialog with " + text, () -> latestSweetAlert() != null
                && texts(latestSweetAlert().getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
        SweetAlertDialog dialog = latestSweetAlert();
        dialog.findViewById(R.id.confirm_button).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    /** Opens the PNR's detail from the list on screen and returns the card of the ticket or reservation number. */
    protected static View openCard(MenuActivity menu, String pnr, String no) {
        waitFor("the PNR " + pnr, () -> rowOf(menu, pnr) != null);
        ListView list = screen(menu).findViewById(R.id.lv_biletler);
        View row = rowOf(menu, pnr);
        list.performItemClick(row, (Integer) row.getTag(), 0);
        waitFor("the card of " + no, () -> menu.getSupportFragmentManager().findFragmentByTag("BILETLERIM_DETAY") != null
                && screen(menu).findViewById(R.id.detay_viewPager) != null && cardOf(menu, no) != null);
        return cardOf(menu, no);
    }

    protected static View cardOf(MenuActivity menu, String no) {
        ViewGroup pager = screen(menu).findViewById(R.id.detay_viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (viewWithText(pager.getChildAt(i), no) != null) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The list row of the PNR (built by the list's adapter, the row's position as its tag), or null. */
    protected static View rowOf(MenuActivity menu, String pnr) {
        ListView list = screen(menu).findViewById(R.id.lv_biletler);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (viewWithText(row, pnr) != null) {
                row.setTag(i);
                return row;
            }
        }
        return null;
    }
}
