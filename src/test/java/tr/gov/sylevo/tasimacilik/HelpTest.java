/*
 * Robolectric tests of the help centre. Each test reaches the list through openHelpCentre, which
 * waits until the list exists and its progress bar is gone, and then drives the screens with
 * clicks and typed text. Stored applications are seeded straight into BasvuruDB and read back from
 * it afterwards, so the device's database is both input and evidence. openFormAsAyse and pick fill
 * the new-application form the way a user would. The tests assert the alerts that block a
 * submission before they assert the one that succeeds.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import tr.gov.sylevo.tasimacilik.database.BasvuruDB;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.Basvuru;

/** The help centre's applications kept on the device, viewing and querying one, submitting one. */
public class HelpTest extends AppTest {

    /**
     * This identity number is used for seeding, typing and checking the stored record. The query
     * test contrasts it with another eleven-digit number that the app rejects before sending any
     * request.
     */
    private static final String TCKN = "10000000146";

    /** Home (or side menu) help_center_layout -> BasvurularimFragment, once the help desk has opened its session. */
    private MenuActivity openHelpCentre(boolean fromSideMenu) {
        MenuActivity menu = startToHome();
        // The query test takes the side-menu route and the other tests take the home tile, so both
        // entry points reach the same list.
        if (fromSideMenu) {
            openSideMenu(menu);
        }
        screen(menu).findViewById(R.id.help_center_layout).performClick();
        // Checking the progress bar as well keeps the tests from asserting rows of a list that is
        // still loading.
        waitFor("the help centre", () -> screen(menu).findViewById(R.id.lv_basvurlar) != null
                && screen(menu).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return menu;
    }

    @Test
    public void myApplicationsListTheTrackingNumbersKeptOnTheDeviceAndShowOne() {
        // The applications are seeded in the order 240001 then 99, yet the list below shows 99
        // first, so the assertion pins the list's own order rather than insertion order.
        BasvuruDB.insertBasvuru(context(), new Basvuru(TCKN, "240001", "", ""));
        BasvuruDB.insertBasvuru(context(), new Basvuru(TCKN, "99", "", ""));
        MenuActivity menu = openHelpCentre(false);
        // kayit_yok is GONE here with two rows, and VISIBLE in the submission test, which starts
        // from an empty database.
        assertEquals(View.GONE, screen(menu).findViewById(R.id.kayit_yok).getVisibility());
        assertEquals(Arrays.asList("99", "240001"), texts(screen(menu).findViewById(R.id.lv_basvurlar)));

        tapRow(screen(menu), "240001");
        waitFor("the application", () -> screen(menu).findViewById(R.id.ekler) != null);
        View shown = menu.getWindow().getDecorView();
        // The name, dates, status and attachment are not in the seeded record, whose last two
        // fields are empty, so the details screen gets them for 240001. The birth date is shown
        // with dots.
        for (String text : new String[]{"Başvuru No: 240001", "Ayşe Yılmaz", TCKN, "05.03.1990", "Kapatıldı",
                "10.01.2025 - 09:15:00", "12.01.2025 - 14:30:00", "İlgili birime iletilmiştir", "bilet.pdf"}) {
            assertShows(shown, text);
        }
    }

    @Test
    public void theQuerySheetChecksTheIdentityShowsTheServersRefusalAndOpensAFoundApplication() {
        MenuActivity menu = openHelpCentre(true);
        screen(menu).findViewById(R.id.talepSorgulama).performClick();
        Dialog sheet = waitForDialog();
        View content = sheet.getWindow().getDecorView();
        // This identity is refused on the device: the alert is read straight after the click with
        // no wait, unlike the server's refusal below.
        type(content, R.id.tcKimlikNo, "12345678901");
        type(content, R.id.takipNumarasi, "240001");
        content.findViewById(R.id.tv_tamam).performClick();
        assertShows(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.warning_yanlis_tcno));
        latestSweetAlert().dismiss();

        type(content, R.id.tcKimlikNo, TCKN);
        // A valid identity with an unknown tracking number reaches the help desk, whose refusal
        // arrives asynchronously, hence the wait.
        type(content, R.id.takipNumarasi, "240999");
        content.findViewById(R.id.tv_tamam).performClick();
        waitFor("the refusal", () -> latestSweetAlert() != null);
        assertShows(latestSweetAlert().getWindow().getDecorView(), "No application was found");
        latestSweetAlert().dismiss();

        // Only the tracking number is retyped; the identity field still holds the valid number
        // typed above.
        type(content, R.id.takipNumarasi, "240001");
        content.findViewById(R.id.tv_tamam).performClick();
        waitFor("the application", () -> screen(menu).findViewById(R.id.ekler) != null);
        assertShows(screen(menu), "Ayşe Yılmaz");
        // A found application closes the sheet and is shown without being added to the device's
        // list.
        assertFalse(sheet.isShowing());
        assertTrue(BasvuruDB.getAllBasvurular(context()).isEmpty());
    }

    /** Taps the list row that shows the text (the rows, not their texts, take the taps). */
    private static void tapRow(View list, String text) {
        ((View) viewWithText(list, text).getParent()).performClick();
    }

    /** Picks an entry of a picker sheet (dialog_spinner) by its text. */
    private static void pick(View field, String value) {
        field.performClick();
        Dialog sheet = waitForDialog();
        tapRow(sheet.getWindow().getDecorView(), value);
        // Lets the sheet's dismissal and the chosen entry reach the form before the next field is
        // touched.
        idle();
    }

    /** BasvurularimFragment textViewAddTalep -> BasvuruEkle, with the applicant's fields filled in. */
    private static View openFormAsAyse(MenuActivity menu) {
        screen(menu).findViewById(R.id.textViewAddTalep).performClick();
        waitFor("the form", () -> screen(menu).findViewById(R.id.buttonSave) != null);
        View form = screen(menu);
        type(form, R.id.etName, "Ayşe");
        type(form, R.id.etSurname, "Yılmaz");
        type(form, R.id.etTcNo, TCKN);
        // The date is typed as bare digits, and the details screen later shows it back as
        // 05.03.1990.
        type(form, R.id.dogum_tarihi, "05031990");
        type(form, R.id.etCepTel, "05321234567");
        type(form, R.id.etEmail, "ayse@example.com");
        return form;
    }

    @Test
    public void aSubmittedApplicationWithAnAttachmentIsKeptOnTheDeviceAndByTheHelpDesk() throws Exception {
        MenuActivity menu = openHelpCentre(false);
        assertEquals(View.VISIBLE, screen(menu).findViewById(R.id.kayit_yok).getVisibility());
        View form = openFormAsAyse(menu);
        pick(form.findViewById(R.id.etTrenTuru), "High speed (YHT)");
        pick(form.findViewById(R.id.etTrenAdi), "Ankara - Konya");

        // A real file in a temporary directory lets the picker result carry a file Uri that the
        // form can read and measure.
        File pdf = new File(Files.createTempDirectory("talep").toFile(), "fatura.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 fatura".getBytes(StandardCharsets.US_ASCII));
        form.findViewById(R.id.tvYukle).performClick();
        // Robolectric records the started picker instead of showing it; receiveResult below
        // answers it as the user's choice would.
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        idle();
        assertShows(form.findViewById(R.id.horizontalRecyclerView), "fatura.pdf");

        form.findViewById(R.id.checkboxKVKK).performClick();
        type(form, R.id.etTalep, "Klima çalışmıyordu.");
        // The first submission has a text too short for the form, so the talep_kisa alert blocks
        // it and nothing is stored.
        form.findViewById(R.id.buttonSave).performClick();
        assertShows(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.talep_kisa));
        latestSweetAlert().dismiss();

        type(form, R.id.etTalep, "Ankara - Konya seferinde klima hiç çalışmıyordu.");
        form.findViewById(R.id.buttonSave).performClick();
        waitFor("the list again", () -> screen(menu).findViewById(R.id.lv_basvurlar) != null
                && screen(menu).findViewById(R.id.lv_basvurlar).getVisibility() == View.VISIBLE);
        List<Basvuru> kept = BasvuruDB.getAllBasvurular(context());
        assertEquals(1, kept.size());
        assertEquals(TCKN, kept.get(0).getIdentity());
        // The single stored record carries the identity and the tracking number the help desk
        // gave, which is also the row tapped next.
        assertEquals("240002", kept.get(0).getTracking());

        waitFor("the row", () -> viewWithText(screen(menu), "240002") != null);
        tapRow(screen(menu), "240002");
        waitFor("the application", () -> screen(menu).findViewById(R.id.ekler) != null);
        for (String text : new String[]{"Ayşe Yılmaz", "05.03.1990", "05321234567", "Ankara - Konya seferinde klima",
                "Received", "fatura.pdf"}) {
            assertShows(screen(menu), text);
        }
    }

    @Test
    public void anAttachmentLargerThan5MbIsRefused() throws Exception {
        MenuActivity menu = openHelpCentre(false);
        screen(menu).findViewById(R.id.textViewAddTalep).performClick();
        waitFor("the form", () -> screen(menu).findViewById(R.id.buttonSave) != null);
        File big = new File(Files.createTempDirectory("talep").toFile(), "video.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 5242881 bytes is 5 × 1024 × 1024 + 1, one byte over five megabytes; setLength sizes
            // the file without writing its content.
            f.setLength(5242881);
        }
        screen(menu).findViewById(R.id.tvYukle).performClick();
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(big)));
        idle();
        assertShows(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.dosya_boyutu_en_fazla_5_mb_olabilir));
        // The refused file leaves the attachment strip with no items.
        assertEquals(0, ((RecyclerView) screen(menu).findViewById(R.id.horizontalRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aStationRequestWithNoTrainIsSentOnceTheNoticeIsAccepted() {
        MenuActivity menu = openHelpCentre(false);
        View form = openFormAsAyse(menu);
        pick(form.findViewById(R.id.etBasvuruTur), "Request");
        type(form, R.id.et_istasyon_adi, "Eskişehir");
        type(form, R.id.etTalep, "Eskişehir garında engelli asansörü istiyoruz.");
        form.findViewById(R.id.buttonSave).performClick();
        // Type, station and text are all filled, so the only alert left is the one for the
        // unaccepted KVKK notice.
        assertShows(latestSweetAlert().getWindow().getDecorView(), menu.getString(R.string.kvkk_kabul_edilmedi));
        latestSweetAlert().dismiss();

        form.findViewById(R.id.checkboxKVKK).performClick();
        form.findViewById(R.id.buttonSave).performClick();
        waitFor("the row", () -> screen(menu).findViewById(R.id.lv_basvurlar) != null
                && viewWithText(screen(menu), "240002") != null);
    }
}
