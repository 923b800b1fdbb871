/*
 * Robolectric UI tests that drive MenuActivity through log-in, forgotten password, registration,
 * the account centre, profile and password changes, train card and subscription screens, and saved
 * passengers, all against StubServer. Each test starts at home, either logged out through
 * startToHome or logged in through startLoggedIn. It then clicks views by id, types into fields
 * and confirms each alert by its exact message. Server state is checked directly through
 * serverMember, which makes its own log-in call to the stub. That way a change made in the app can
 * be asserted on the server side as well as on screen.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;

/** Log in, forgot password, register, account centre, profile, password, cards, saved passengers. */
public class AccountTest extends AppTest {

    /**
     * The member the stub server knows; the tests expect this member to be shown as AYŞE YILMAZ
     * with a train card.
     */
    private static final String EPOSTA = "ayse@example.com";
    private static final String SIFRE = "Sifre123";

    /** Home with the member logged in at start from saved credentials. */
    private MenuActivity startLoggedIn() {
        // The credentials are saved before the activity starts, so the app finds them at launch
        // and logs in; the assertion fails the test early if that log-in did not happen.
        saveCredentials();
        MenuActivity menu = startToHome();
        assertNotNull(PreferencesManager.getUser(menu));
        return menu;
    }

    private static void click(View root, int id) {
        // Each click is followed by idle so that the fragment change, dialog or request it
        // triggers is processed before the caller inspects the screen.
        root.findViewById(id).performClick();
        idle();
    }

    /** The member as the server holds it now (its own log-in call), or null when the password is wrong. */
    private static JSONObject serverMember(String eposta, String sifre) throws Exception {
        // A wrong password yields an answer without crmMusteriDVO, and optJSONObject then returns
        // null rather than throwing, which tests use to assert a password is rejected.
        JSONObject answer = StubServer.call("https://tickets.example/WebServisWeb/rest/EybisRestApplication/crmOturumAc",
                new JSONObject().put("email", eposta).put("sifre", sifre));
        return answer.optJSONObject("crmMusteriDVO");
    }

    /** Home's login button, then the e-mail and password without remember-me. */
    private static void logIn(MenuActivity menu, String eposta, String sifre) {
        // screen(menu) is fetched again at every step because the click on loginButton replaces
        // what is shown.
        click(screen(menu), R.id.loginButton);
        type(screen(menu), R.id.etEmail, eposta);
        type(screen(menu), R.id.etPass, sifre);
        click(screen(menu), R.id.btn_giris_yap);
        confirmAlert(menu.getString(R.string.did_login));
    }

    private View openAccount(MenuActivity menu) {
        click(screen(menu), R.id.nameSurname);
        // update_info_layout serves as the marker that the account centre has replaced the home
        // screen.
        waitFor("the account centre", () -> screen(menu).findViewById(R.id.update_info_layout) != null);
        return screen(menu);
    }

    @Test
    public void logInWithRememberMeAfterAWrongPassword() {
        MenuActivity menu = startToHome();
        click(screen(menu), R.id.loginButton);
        View login = screen(menu);
        type(login, R.id.etEmail, EPOSTA);
        type(login, R.id.etPass, "Yanlis1");
        // The form view is kept after the failure because a failed log-in leaves the same form on
        // screen, so the second attempt reuses it.
        click(login, R.id.btn_giris_yap);
        confirmAlert(menu.getString(R.string.login_failed));
        assertNull(PreferencesManager.getUser(menu));

        type(login, R.id.etPass, SIFRE);
        // Turning on remember-me is what makes the password land in prefs under "sifre"; logIn
        // below omits it, and the test further down relies on that difference.
        click(login, R.id.beniHatirlaSwitch);
        click(login, R.id.btn_giris_yap);
        confirmAlert(menu.getString(R.string.did_login));
        waitFor("home", () -> screen(menu).findViewById(R.id.nameSurname) != null);
        assertShows(screen(menu), "AYŞE YILMAZ");
        assertEquals(SIFRE, prefs().getString("sifre", ""));
        assertNotNull(PreferencesManager.getUser(menu).akilliKartWSDVO);
    }

    @Test
    public void forgotPasswordRefusesAnUnknownEmailAndSendsForAKnownOne() {
        MenuActivity menu = startToHome();
        click(screen(menu), R.id.loginButton);
        View login = screen(menu);
        // Each pair holds the e-mail to type and the exact alert expected; the unknown address
        // comes first, the known one second.
        String[][] cases = {{"kimse@example.com", "Bu e-posta adresiyle kayıtlı üye bulunamadı."},
                {EPOSTA, "Yeni şifreniz ayse@example.com adresine gönderildi."}};
        for (String[] c : cases) {
            click(login, R.id.tv_forget_pass);
            // The sheet is a dialog, not part of screen(menu), so its root is reached through its
            // tv_tamam button in the latest dialog.
            View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tv_tamam).getRootView();
            type(sheet, R.id.etEmail, c[0]);
            click(sheet, R.id.tv_tamam);
            confirmAlert(c[1]);
        }
        waitFor("home", () -> screen(menu).findViewById(R.id.loginButton) != null);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        MenuActivity menu = startToHome();
        openSideMenu(menu);
        click(screen(menu), R.id.registerText);
        View form = screen(menu);
        type(form, R.id.etPass, "Yeni1234");
        type(form, R.id.etPassAgain, "Yeni1234");
        type(form, R.id.etTcNo, "12345678950");
        type(form, R.id.etName, "MEHMET");
        type(form, R.id.etSurname, "KAYA");
        type(form, R.id.etCepTel, "05321112233");
        type(form, R.id.etEmail, EPOSTA);
        type(form, R.id.dogum_tarihi, "05031990");
        click(form, R.id.btn_uye_ol_ly);
        // an e-mail that is already a member's is refused by the server
        confirmAlert("Bu e-posta adresiyle kayıtlı bir üyelik var.");

        // Only the e-mail is retyped; the rest of the form keeps what was entered for the refused
        // attempt.
        type(form, R.id.etEmail, "mehmet@example.com");
        click(form, R.id.btn_uye_ol_ly);
        confirmAlert(menu.getString(R.string.success_uye_kaydi));
        waitFor("home", () -> screen(menu).findViewById(R.id.loginButton) != null);

        logIn(menu, "mehmet@example.com", "Yeni1234");
        // getAdSoyad is expected to join name and surname with a space, for example "MEHMET" and
        // "KAYA" give "MEHMET KAYA".
        assertEquals("MEHMET KAYA", PreferencesManager.getUser(menu).getCrmMusteriDVO().getAdSoyad());
    }

    @Test
    public void accountCentreShowsTheMemberAndBackDoesNotReturnToItAfterLoggingOut() {
        MenuActivity menu = startLoggedIn();
        View account = openAccount(menu);
        assertShows(account, "AYŞE YILMAZ");

        click(account, R.id.logout_layout);
        // Logging out asks for confirmation in a sweet alert; its "yes" button is found by text
        // inside that alert's window.
        viewWithText(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.yes)).performClick();
        waitFor("home", () -> "ANASAYFA".equals(tag(menu)));
        assertNull(PreferencesManager.getUser(menu));
        // Pressing back from home after logging out must leave the tag at ANASAYFA, so the account
        // centre must not be reachable by going back.
        menu.onBackPressed();
        idle();
        assertEquals("ANASAYFA", tag(menu));
    }

    @Test
    public void corporateMembersCannotUpdateAndMembersWithoutACardHaveNoCardScreen() throws Exception {
        // The stub data is replaced before the app starts, since the app reads the member at
        // launch: kayitTur 2 is expected to trigger the corporate update warning, and the empty
        // akilliKartlar array to trigger trenkart_yok.
        JSONObject uye = serverMember(EPOSTA, SIFRE).put("kayitTur", 2);
        server("data", new JSONObject().put("uyeler", new JSONArray().put(uye)).put("akilliKartlar", new JSONArray()));
        MenuActivity menu = startLoggedIn();
        View account = openAccount(menu);
        click(account, R.id.update_info_layout);
        confirmAlert(menu.getString(R.string.warning_kurumsal_uyelik_guncelleme));
        click(account, R.id.trencard_info);
        confirmAlert(menu.getString(R.string.trenkart_yok));
        // Both refusals must leave the account centre on screen, checked by identity of the view.
        assertTrue(screen(menu) == account);
    }

    @Test
    public void updateProfileReachesTheServer() throws Exception {
        MenuActivity menu = startLoggedIn();
        click(openAccount(menu), R.id.update_info_layout);
        View form = screen(menu);
        // The form is expected to be pre-filled from the server member, with the birth date shown
        // as dd.MM.yyyy.
        assertEquals("05321234567", ((EditText) form.findViewById(R.id.etCepTel)).getText().toString());
        assertEquals("15.03.1990", ((EditText) form.findViewById(R.id.dogum_tarihi)).getText().toString());
        type(form, R.id.etCepTel, "05329998877");
        type(form, R.id.etAdres, "İstanbul");
        click(form, R.id.btn_uye_ol_ly);
        confirmAlert("Bilgileriniz güncellendi.");
        waitFor("the account centre", () -> screen(menu).findViewById(R.id.update_info_layout) != null);
        JSONObject uye = serverMember(EPOSTA, SIFRE);
        assertEquals("05329998877", uye.getString("cepTelNo"));
        assertEquals("İstanbul", uye.getString("adres"));
        // cinsiyet was not edited, so this asserts the update sends untouched fields back
        // unchanged.
        assertEquals("K", uye.getString("cinsiyet"));
    }

    @Test
    public void changePasswordAfterAWrongOldPassword() throws Exception {
        MenuActivity menu = startLoggedIn();
        click(openAccount(menu), R.id.change_pass_layout);
        View form = screen(menu);
        type(form, R.id.old_pass, "Yanlis1");
        type(form, R.id.new_pass, "Yeni1234");
        type(form, R.id.new_pass_again, "Yeni1234");
        click(form, R.id.change_pass_button);
        // With saved credentials the expected message differs from the server's "Eski şifreniz
        // hatalı." in the test below.
        confirmAlert("Eski şifrenizi yanlış girdiniz");

        // Only the old password is retyped; the new-password fields keep their values from the
        // refused attempt.
        type(form, R.id.old_pass, SIFRE);
        click(form, R.id.change_pass_button);
        confirmAlert("Şifreniz değiştirildi.");
        // The new password must replace the saved one in prefs and also be accepted by the server.
        assertEquals("Yeni1234", prefs().getString("sifre", ""));
        assertNotNull(serverMember(EPOSTA, "Yeni1234"));
    }

    @Test
    public void withoutRememberMeTheServerChecksTheOldPassword() throws Exception {
        MenuActivity menu = startToHome();
        logIn(menu, EPOSTA, SIFRE);
        waitFor("home", () -> screen(menu).findViewById(R.id.nameSurname) != null);
        click(openAccount(menu), R.id.change_pass_layout);
        View form = screen(menu);
        type(form, R.id.old_pass, "Yanlis1");
        type(form, R.id.new_pass, "Yeni1234");
        type(form, R.id.new_pass_again, "Yeni1234");
        click(form, R.id.change_pass_button);
        confirmAlert("Eski şifreniz hatalı.");
        // The old password still logs in on the server, so the refused change altered nothing.
        assertNotNull(serverMember(EPOSTA, SIFRE));
    }

    @Test
    public void trainCardAndSubscriptions() {
        MenuActivity menu = startLoggedIn();
        click(openAccount(menu), R.id.trencard_info);
        View card = screen(menu);
        waitFor("the card", () -> card.findViewById(R.id.layout_tren_card).getVisibility() == View.VISIBLE);
        // Name and card number are expected on two lines of one text.
        assertShows(card, "AYŞE YILMAZ\nM1001");
        assertNotNull(((ImageView) card.findViewById(R.id.iv_barcode)).getDrawable());

        // Back returns to the account centre, where abonman_info is clicked next.
        menu.onBackPressed();
        idle();
        click(screen(menu), R.id.abonman_info);
        View abonman = screen(menu);
        waitFor("the subscriptions", () -> ((ListView) abonman.findViewById(R.id.abonman_list_view)).getAdapter() != null);
        assertShows(abonman, "YHT AYLIK ABONMAN");
        assertShows(abonman, "ESKİŞEHİR");
        ((SegmentedButtonGroup) abonman.findViewById(R.id.rg_abonman_indirim)).getButton(1).performClick();
        idle();
        assertShows(abonman, "GENÇ KART");
    }

    /**
     * The passenger list is reached from home without logging in; every test that uses it starts
     * with startToHome.
     */
    private View openKisilerim(MenuActivity menu) {
        click(screen(menu), R.id.information_layout);
        click(screen(menu), R.id.layout_kisilerim);
        return screen(menu);
    }

    private static void fillKisi(View form, String ad, String tcNo) {
        type(form, R.id.etName, ad);
        type(form, R.id.etSurname, "YILDIZ");
        type(form, R.id.etTcNo, tcNo);
        type(form, R.id.dogum_tarihi, "01022000");
        type(form, R.id.etEmail, "ali@example.com");
    }

    /** Taps the list row that shows the passenger's name. */
    private static void tapRow(MenuActivity menu, String name) {
        ((View) viewWithText(screen(menu), name).getParent()).performClick();
        idle();
    }

    @Test
    public void addEditAndDeleteASavedPassenger() {
        MenuActivity menu = startToHome();
        View list = openKisilerim(menu);
        assertShows(list, "Kayıtlı kişi bulunamadı.");
        click(list, R.id.layout_add_kisi);
        fillKisi(screen(menu), "ALİ", "12345678950");
        // In the add form, layout_edit_kisi saves the new passenger and returns to the list.
        click(screen(menu), R.id.layout_edit_kisi);
        tapRow(menu, "ALİ YILDIZ");

        // edit: the name and the identity number change; one passenger remains
        View form = screen(menu);
        // The birth date typed as "01022000" is expected back as "01.02.2000".
        assertEquals("01.02.2000", ((EditText) form.findViewById(R.id.dogum_tarihi)).getText().toString());
        type(form, R.id.etName, "VELİ");
        type(form, R.id.etTcNo, "23456789138");
        click(form, R.id.layout_edit_kisi);
        // One row after changing the identity number shows the edit replaced the passenger rather
        // than adding a second.
        assertEquals(1, ((ListView) screen(menu).findViewById(R.id.kisilerim_list)).getAdapter().getCount());
        tapRow(menu, "VELİ YILDIZ");
        click(screen(menu), R.id.layout_delete_kisi);
        assertShows(screen(menu), "Kayıtlı kişi bulunamadı.");
    }

    @Test
    public void invalidIdentityAndPassportNumbersAreRefused() {
        MenuActivity menu = startToHome();
        click(openKisilerim(menu), R.id.layout_add_kisi);
        View form = screen(menu);
        // The test expects this eleven-digit number to be refused, unlike "12345678950", which the
        // other tests accept.
        fillKisi(form, "ALİ", "12345678901");
        click(form, R.id.layout_edit_kisi);
        confirmAlert(menu.getString(R.string.warning_yanlis_tcno));

        // sw_no_tc switches the number field to passport mode, so "U12" is then checked as a
        // passport number and is expected to be refused.
        click(form, R.id.sw_no_tc);
        type(form, R.id.etTcNo, "U12");
        click(form, R.id.layout_edit_kisi);
        confirmAlert(menu.getString(R.string.warning_yanlis_pasaport_no));
        // Neither refusal may leave the form; the check is by identity of the view.
        assertTrue(screen(menu) == form);
    }
}
