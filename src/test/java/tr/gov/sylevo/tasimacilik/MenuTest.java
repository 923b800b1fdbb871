/*
 * Robolectric tests of the menu activity's navigation and session handling, which mostly read the
 * shown fragment's tag through tag(menu) to tell which screen is up. Logging in and out is checked
 * against PreferencesManager and the stored preferences. The idle timeout is driven by back-dating
 * MainApp.lastUserInteraction and then calling onUserInteraction. Leaving the app is played
 * through Instrumentation lifecycle calls. The push test runs the messaging service directly and
 * inspects the notification that Robolectric records.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.SplashActivity;
import tr.gov.sylevo.tasimacilik.utility.MyFirebaseMessagingService;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;

/** The side menu, logging out, information, the idle timeout and push messages. */
public class MenuTest extends AppTest {

    @Test
    public void theSideMenuRoutesEveryEntryAndShowsLoginOrRegisterToAGuest() {
        MenuActivity menu = startToHome();
        // Each entry maps to the fragment tag it must show, and LinkedHashMap keeps the visiting
        // order as written.
        Map<Integer, String> entries = new LinkedHashMap<>();
        entries.put(R.id.loginText, "LOGIN");
        entries.put(R.id.registerText, "UYE_OL");
        entries.put(R.id.my_tickets_layout, "BILETLERIM");
        entries.put(R.id.reservations_layout, "REZERVASYONLARIM");
        entries.put(R.id.open_tickets_layout, "ACIK_BILETLERIM");
        entries.put(R.id.search_station_layout, "ISTASYON_SORGULA");
        entries.put(R.id.regional_trains_layout, "BOLGESEL_TRENLER");
        entries.put(R.id.help_center_layout, "BASVURULAR");
        entries.put(R.id.home_page_layout, "ANASAYFA");
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            openSideMenu(menu);
            View side = screen(menu);
            // With no saved credentials, every pass also checks that the member-only entries stay
            // hidden.
            assertEquals(View.GONE, side.findViewById(R.id.logoutLayout).getVisibility());
            assertEquals(View.GONE, side.findViewById(R.id.hesap_merkezi_layout).getVisibility());
            side.findViewById(entry.getKey()).performClick();
            waitFor(entry.getValue(), () -> entry.getValue().equals(tag(menu)));
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE: it pops the ANASAYFA_MENU entry
            // and everything above it, so the next pass opens the side menu from the same starting
            // state.
            menu.getSupportFragmentManager().popBackStackImmediate("ANASAYFA_MENU", 1);
        }
        // the navigation icon closes the menu
        openSideMenu(menu);
        screen(menu).findViewById(R.id.navigation).performClick();
        // Home reached through the navigation icon carries the tag ANASAYFA_ILK, not the ANASAYFA
        // seen after logout or a timeout.
        waitFor("home", () -> "ANASAYFA_ILK".equals(tag(menu)));
    }

    @Test
    public void aMemberSeesNameAccountAndLogoutAndLogsOutAfterYes() {
        // Saved credentials make the side menu show the member's name and hide the login and
        // register links.
        saveCredentials();
        MenuActivity menu = startToHome();
        openSideMenu(menu);
        View side = screen(menu);
        assertEquals(View.GONE, side.findViewById(R.id.loginOrRegisterLayout).getVisibility());
        assertShows(side, "AYŞE YILMAZ");
        side.findViewById(R.id.hesap_merkezi_layout).performClick();
        waitFor("the account centre", () -> "HESABIM".equals(tag(menu)));
        // Going back from the account centre returns to the side menu, whose logout entry is
        // clicked next.
        menu.onBackPressed();
        idle();

        // "no" keeps the member logged in
        screen(menu).findViewById(R.id.logoutLayout).performClick();
        // Answering no dismisses the question without clearing the stored user.
        viewWithText(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.no)).performClick();
        assertNotNull(PreferencesManager.getUser(menu));

        screen(menu).findViewById(R.id.logoutLayout).performClick();
        View dialog = latestSweetAlert().getWindow().getDecorView();
        assertShows(dialog, menu.getString(R.string.cikis_yapilsinmi));
        viewWithText(dialog, menu.getString(R.string.yes)).performClick();
        waitFor("home", () -> "ANASAYFA".equals(tag(menu)));
        assertNull(PreferencesManager.getUser(menu));
        // Logging out removes the stored eposta and sifre keys as well as the user object.
        assertFalse(prefs().contains("eposta"));
        assertFalse(prefs().contains("sifre"));
        waitFor("the login button", () -> screen(menu).findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
    }

    @Test
    public void informationShowsTheSalesRulesTheContactVersionAndTheRateLink() {
        MenuActivity menu = startToHome();
        screen(menu).findViewById(R.id.information_layout).performClick();
        waitFor("the information screen", () -> "AYARLAR".equals(tag(menu)));

        screen(menu).findViewById(R.id.layout_satis_kurallari).performClick();
        assertShows(waitForDialog().getWindow().getDecorView(), "Satış ve Taşıma Kuralları");
        ShadowDialog.getLatestDialog().dismiss();

        screen(menu).findViewById(R.id.layout_puan_ver).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        // The rating intent's data is the store's details address for the app's own package name.
        assertEquals("market://details?id=" + menu.getPackageName(), rate.getDataString());

        screen(menu).findViewById(R.id.layout_iletisim).performClick();
        waitFor("the contact screen", () -> "ILETISIM".equals(tag(menu)));
        assertShows(screen(menu), "Versiyon: " + MainApp.versionName);
    }

    @Test
    public void tenIdleMinutesAwayFromHomeBringTheCountdownAndHomeWhichDoesNotTimeOut() {
        MenuActivity menu = startToHome();
        screen(menu).findViewById(R.id.information_layout).performClick();
        waitFor("the information screen", () -> "AYARLAR".equals(tag(menu)));

        menu.onUserInteraction();
        // Back-dating by 590 s keeps the idle time under the ten minutes in the test name, so no
        // alert appears.
        MainApp.lastUserInteraction -= 590 * 1000L;
        menu.onUserInteraction();
        assertNull(latestSweetAlert());

        // A further 600 s puts it past ten minutes: the session_expired alert appears with its
        // confirm button hidden, and the app goes home by itself.
        MainApp.lastUserInteraction -= 600 * 1000L;
        menu.onUserInteraction();
        View dialog = latestSweetAlert().getWindow().getDecorView();
        assertShows(dialog, menu.getString(R.string.session_expired));
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_button).getVisibility());
        waitFor("home", () -> "ANASAYFA".equals(tag(menu)) && latestSweetAlert() == null);
        // The timeout clears the whole back stack, not just the information screen.
        assertEquals(0, menu.getSupportFragmentManager().getBackStackEntryCount());

        // On home, 601 s of idle time raises no alert, because home does not time out.
        MainApp.lastUserInteraction -= 601 * 1000L;
        menu.onUserInteraction();
        assertNull(latestSweetAlert());
    }

    @Test
    public void leavingTheAppDuringTheCountdownBringsHomeOnComingBack() {
        MenuActivity menu = startToHome();
        screen(menu).findViewById(R.id.information_layout).performClick();
        waitFor("the information screen", () -> "AYARLAR".equals(tag(menu)));
        // 601 s, just over ten minutes, starts the countdown before the activity is sent to the
        // background.
        MainApp.lastUserInteraction -= 601 * 1000L;
        menu.onUserInteraction();
        assertShows(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.session_expired));

        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The lifecycle calls follow the platform's order for leaving and returning, with state
        // saved before stop.
        system.callActivityOnPause(menu);
        system.callActivityOnSaveInstanceState(menu, new Bundle());
        system.callActivityOnStop(menu);
        // Advances the main looper by four seconds while the activity is stopped; home is expected
        // only once the activity comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        system.callActivityOnRestart(menu);
        system.callActivityOnStart(menu);
        system.callActivityOnResume(menu);
        waitFor("home", () -> "ANASAYFA".equals(tag(menu)) && latestSweetAlert() == null);
        assertEquals(0, menu.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensSplash() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A notification-only message with a null title and a body; the posted notification takes
        // its title from fcm_message_title and its text from the body.
        service.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(), new RemoteMessage.Notification(null, "Seferler normale döndü")));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under notification id 0, on a channel the manager must already have.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals(context().getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(context().getString(R.string.fcm_message_title), shadowOf(notification).getContentTitle());
        assertEquals("Seferler normale döndü", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent opens SplashActivity with FLAG_ACTIVITY_CLEAR_TOP set, which is checked
        // by masking the flags.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
