/*
 * Drives the app from a cold start to the home screen under different server answers and stored
 * preferences, and checks where start-up ends. One test dismisses the announcement and checks the
 * lists start-up stores. One makes the server report a higher version so the update dialog
 * appears. One stores an unreadable opening date so the list load fails, and one saves credentials
 * so start-up logs the member in. Each test prepares its state before calling start or
 * startToHome, because start-up reads that state.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/** Start-up to the home screen, its version gate and its failure path, and the automatic re-login. */
public class StartTest extends AppTest {

    @Test
    public void startUpStoresTheListsShowsTheMobileAnnouncementAndReachesHome() {
        // start is used instead of startToHome because the announcement dialog has to be dismissed
        // by hand before the home screen can appear.
        MenuActivity menu = start();
        waitFor("the announcement", () -> latestSweetAlert() != null);
        View announcement = latestSweetAlert().getWindow().getDecorView();
        assertShows(announcement, "Bayram seferleri");
        viewWithText(announcement, menu.getString(R.string.okey)).performClick();
        // the web-only announcement is not shown: the home screen comes next
        waitFor("the home screen", () -> menu.findViewById(R.id.layoutHome).getVisibility() == View.VISIBLE);
        // After OK no further alert is up, so this announcement was the only one start-up showed.
        assertNull(latestSweetAlert());
        // 15 stations and 5 tariffs are what the server's lists hold; changing that data means
        // changing these numbers.
        assertEquals(15, PreferencesManager.getIstasyonList(menu).size());
        assertEquals(5, PreferencesManager.getTarifeList(menu).size());
        assertShows(menu.findViewById(R.id.layoutHome), menu.getString(R.string.bilet_al));
        // a second start brings only the lists changed since the first, but the parameters whole
        assertTrue(Util.isMernisKontrol(startToHome()));
    }

    @Test
    public void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
        // The data part of the server's answer now carries versNo2 261, and the app takes that as
        // newer than its own version.
        server("data", new JSONObject().put("mobilVersiyon", new JSONObject().put("versNo2", 261).put("threeD", true)));
        MenuActivity menu = start();
        waitFor("the update dialog", () -> latestSweetAlert() != null);
        assertShows(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.new_version_required));
    }

    @Test
    public void aRefusedListLoadEndsInTheLoadingFailedDialog() {
        // a date that the server can't read makes it refuse satisVeriYukle
        prefs().edit().putString("acilis_tarihi", "dün").putInt("versionSavedApp", 260).commit();
        // Both preferences were written with commit before start, so start-up reads the unreadable
        // date and sends it with satisVeriYukle.
        MenuActivity menu = start();
        waitFor("the error dialog", () -> latestSweetAlert() != null);
        assertShows(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.settings_loading_failed));
        // The failed load also leaves no user stored.
        assertFalse(PreferencesManager.isUserSaved(menu));
    }

    @Test
    public void savedCredentialsLogTheMemberInAtStart() {
        // The credentials must be saved before start-up, since the re-login happens during
        // start-up.
        saveCredentials();
        MenuActivity menu = startToHome();
        assertNotNull(PreferencesManager.getUser(menu));
        openSideMenu(menu);
        assertShows(screen(menu), "AYŞE YILMAZ");
    }
}
