/*
 * Tests the tickets, reservations and open tickets of a guest and of a member, all served from the
 * server's ticket store. Guest tests plant PNRs on the device with Util.addPnr before start-up.
 * startAsMember saves credentials so the member is logged in at start. Tests go through list rows
 * and ticket cards and confirm each alert in turn. They then check the server's effect, for
 * example a refunded status after going back to the list. barcodeText reads an Aztec code back
 * from the image a view shows. pickDate sets a day through the calendar dialog.
 */
package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import stubserver.StubServer;

import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.fragment.TicketsDetayBarcodeActivity;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.Util;

/** The tickets and reservations of a guest (PNRs kept on the device) and of the member, over the stand-in
 *  server's store (stubs/server/data/tickets.json). */
public class TicketsTest extends AppTest {

    @Test
    public void aGuestSeesTheTicketsOfTheStoredPnrsAndUnknownPnrsAreDropped() {
        // Two PNRs are kept on the device before start. The server knows only G5H9TA, so after
        // listing only that PNR remains stored.
        Util.addPnr(context(), "G5H9TA", Constant.IslemTipi.SATIS);
        Util.addPnr(context(), "ZZZ999", Constant.IslemTipi.SATIS);
        MenuActivity menu = startToHome();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        waitFor("the guest's ticket", () -> rowOf(menu, "G5H9TA") != null);
        assertShows(screen(menu), "ANKARA GAR - KONYA");
        assertShows(screen(menu), menu.getString(R.string.GECERLI));
        // The unknown PNR ZZZ999 has been removed from the device's SATIS list.
        assertEquals(Collections.singletonList("G5H9TA"), MainApp.getPnrNoListFromDB(menu, Constant.IslemTipi.SATIS));
    }

    @Test
    public void theMemberSeesTheReservationsTheServerHoldsAndThoseOfPnrsKeptOnTheDevice() {
        // The member's list joins the server's reservation R4T8NA with G5H9RB, a PNR kept on the
        // device.
        Util.addPnr(context(), "G5H9RB", Constant.IslemTipi.REZERVASYON);
        MenuActivity menu = startAsMember();
        screen(menu).findViewById(R.id.my_reservations_layout).performClick();
        waitFor("the device's reservation", () -> rowOf(menu, "G5H9RB") != null);
        assertNotNull(rowOf(menu, "R4T8NA"));
        assertShows(screen(menu), "ANKARA GAR - İSTANBUL(SÖĞÜTLÜÇEŞME)");
        assertShows(screen(menu), "İSTANBUL(SÖĞÜTLÜÇEŞME) - ANKARA GAR");
    }

    @Test
    public void aPurchasesResultIsListedWithoutSearchOrActions() throws Exception {
        MenuActivity menu = startToHome();
        screen(menu).findViewById(R.id.buy_ticket_layout).performClick();
        // The purchase screen is not run. Its intent is kept so receiveResult can answer it as if
        // the payment had finished.
        Intent buy = shadowOf(menu).getNextStartedActivity();
        // what the purchase flow hands back: the sold rows as the server lists them
        JSONObject sold = StubServer.call("https://tickets.example/WebServisWeb/rest/EybisRestApplication/biletRezSorgulaAll",
                new JSONObject().put("islemTipi", 0).put("pnrList", new JSONArray().put("G5H9TA")));
        // The result carries the sold rows as a JSON string with is_odeme true. The list then
        // appears without the search button, and the card shows no selection box and no action
        // buttons.
        shadowOf(menu).receiveResult(buy, Activity.RESULT_OK, new Intent()
                .putExtra("bilet_rez_list", sold.getJSONArray("biletRezDetayList").toString()).putExtra("is_odeme", true));
        confirmAlert(menu.getString(R.string.bilet_basarili));
        assertEquals(View.GONE, screen(menu).findViewById(R.id.bilet_sorgula).getVisibility());
        // Opens the row with this PNR, then the card of this ticket number.
        View card = openCard(menu, "G5H9TA", "9000000106");
        assertEquals(View.GONE, card.findViewById(R.id.iv_check_rl).getVisibility());
        assertEquals(View.GONE, screen(menu).findViewById(R.id.islem_button_rl).getVisibility());
    }

    @Test
    public void aPnrIsFoundWithAPassengersSurnameOnly() {
        MenuActivity menu = startToHome();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        // A guest with no stored PNRs starts on the empty list.
        waitFor("the empty list", () -> screen(menu).findViewById(R.id.kayit_yok_ll).getVisibility() == View.VISIBLE);
        screen(menu).findViewById(R.id.bilet_sorgula).performClick();
        Dialog sheet = waitForDialog();
        ((EditText) sheet.findViewById(R.id.pnr_no)).setText("g5h9ta");
        ((EditText) sheet.findViewById(R.id.soyad)).setText("yılmaz");
        // The first surname is refused with the cevap_998 alert and the sheet stays open for a
        // second try. The lowercase PNR is still matched to G5H9TA.
        sheet.findViewById(R.id.tv_tamam).performClick();
        confirmAlert(menu.getString(R.string.cevap_998));
        ((EditText) sheet.findViewById(R.id.soyad)).setText("demir");
        sheet.findViewById(R.id.tv_tamam).performClick();
        waitFor("the ticket found", () -> rowOf(menu, "G5H9TA") != null);
        // Once a ticket is found, the sheet closes.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void theMemberFindsTicketsByTravelDatesAtMostSevenDaysApart() {
        MenuActivity menu = startAsMember();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        waitFor("the member's tickets", () -> rowOf(menu, "K7M2PB") != null);
        screen(menu).findViewById(R.id.bilet_sorgula).performClick();
        Dialog sheet = waitForDialog();
        sheet.findViewById(R.id.radioButton_date).performClick();
        // Calendar months are zero-based, as DatePicker.updateDate expects. 10 to 18 June is 8
        // days apart and is refused; 10 to 12 June is accepted.
        pickDate(sheet.findViewById(R.id.start_date), 2030, Calendar.JUNE, 10);
        pickDate(sheet.findViewById(R.id.end_date), 2030, Calendar.JUNE, 18);
        sheet.findViewById(R.id.tv_tamam).performClick();
        confirmAlert(menu.getString(R.string.startdate_enddate_dif7));
        pickDate(sheet.findViewById(R.id.end_date), 2030, Calendar.JUNE, 12);
        sheet.findViewById(R.id.tv_tamam).performClick();
        waitFor("the tickets of those days", () -> !sheet.isShowing());
        // Only the ticket travelling within 10–12 June is listed: K7M2PA is in the range, K7M2PB
        // is not.
        assertNotNull(rowOf(menu, "K7M2PA"));
        assertNull(rowOf(menu, "K7M2PB"));
    }

    @Test
    public void aTicketsCardShowsItsBarcodeCopiesThePnrAndOpensTheBarcodeScreen() throws Exception {
        MenuActivity menu = startAsMember();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        View card = openCard(menu, "K7M2PA", "9000000101");
        // each card takes its own ticket's barcode, whole (the passenger's name with its Turkish letters)
        String text = barcodeText(card.findViewById(R.id.barcode));
        // The server's barcode call for this ticket number gives the aztecString the card's image
        // must encode, character for character.
        assertEquals(StubServer.call(Constant.URL_Barkod_Uret, new JSONObject().put("biletNo", "9000000101"))
                .getString("aztecString"), text);
        card.findViewById(R.id.iv_info_ll).performClick();
        // The stops dialog counts as loaded once its list has more than one row.
        waitFor("the train's stops", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_istasyonlar) instanceof ListView
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_istasyonlar)).getCount() > 1);
        card.findViewById(R.id.copy_pnr).performClick();
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the PNR as the first item of the primary clip and shows the pnr_kopyalandı
        // toast.
        assertEquals("K7M2PA", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(menu.getString(R.string.pnr_kopyalandı), ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.barcode).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The barcode screen is built by hand from the intent the card tap started.
        TicketsDetayBarcodeActivity barcode = Robolectric.buildActivity(TicketsDetayBarcodeActivity.class, intent).setup().get();
        assertShows(barcode.getWindow().getDecorView(), "9000000101");
        // The barcode text is split on '|', and the second field is the ticket number; in
        // "A|9000000101|B", index 1 is 9000000101.
        assertEquals("9000000101", barcodeText(barcode.findViewById(R.id.barcode)).split("\\|")[1]);
    }

    @Test
    public void aRefundedTicketIsRefundedOnTheServer() {
        MenuActivity menu = startAsMember();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        View card = openCard(menu, "K7M2PA", "9000000101");
        // Ticking the card selects the ticket that iptal_et then acts on.
        card.findViewById(R.id.iv_check_rl).performClick();
        screen(menu).findViewById(R.id.iptal_et).performClick();
        // Three alerts in order: the warning, the 250.00 TL refund amount, then the result. Each
        // one must be confirmed before the next appears.
        confirmAlert(menu.getString(R.string.content_warning_iade_bilet));
        confirmAlert("9000000101 numaralı biletiniz için iade tutarı 250.00 TL'dir.");
        confirmAlert("1 biletiniz iade edildi. İade tutarı: 250.00 TL.");
        assertShows(cardOf(menu, "9000000101"), menu.getString(R.string.IADE_EDILDI));
        // Back on the list, the row shows the status as re-read after the refund.
        menu.onBackPressed();
        waitFor("the list again", () -> rowOf(menu, "K7M2PA") != null);
        assertShows(rowOf(menu, "K7M2PA").findViewById(R.id.status), menu.getString(R.string.IADE_EDILDI));
    }

    @Test
    public void aCancelledReservationIsCancelledOnTheServer() {
        MenuActivity menu = startAsMember();
        screen(menu).findViewById(R.id.my_reservations_layout).performClick();
        View card = openCard(menu, "R4T8NA", "8000000201");
        card.findViewById(R.id.iv_check_rl).performClick();
        screen(menu).findViewById(R.id.iptal_et).performClick();
        confirmAlert(menu.getString(R.string.content_warning_iptal_rezervasyon));
        confirmAlert("1 rezervasyonunuz iptal edildi.");
        menu.onBackPressed();
        waitFor("the list again", () -> rowOf(menu, "R4T8NA") != null);
        assertShows(rowOf(menu, "R4T8NA").findViewById(R.id.status), menu.getString(R.string.IPTAL_EDILDI));
    }

    @Test
    public void aGuestsTicketBecomesACouponKeptOnTheDeviceAndListedAsAnOpenTicket() throws Exception {
        Util.addPnr(context(), "G5H9TA", Constant.IslemTipi.SATIS);
        MenuActivity menu = startToHome();
        screen(menu).findViewById(R.id.my_tickets_layout).performClick();
        View card = openCard(menu, "G5H9TA", "9000000106");
        // The ticket is ticked so that bileti_al turns it into an open ticket.
        card.findViewById(R.id.iv_check_rl).performClick();
        screen(menu).findViewById(R.id.bileti_al).performClick();
        confirmAlert("1 biletiniz toplam 220.00 TL tutarında açık bilete çevrilecektir. Onaylıyor musunuz?");
        confirmAlert("AB100005");
        // The new coupon number is kept on the device, which is how a guest's open tickets are
        // found again.
        assertEquals("[\"AB100005\"]", MainApp.getKuponListJArr(menu).toString());
        menu.onBackPressed();
        // The two back presses leave the card and then the list before the side menu is opened.
        menu.onBackPressed();
        openOpenTickets(menu);
        waitFor("the coupon", () -> texts(screen(menu)).contains("AB100005"));
        assertShows(screen(menu), "ANKARA GAR - KONYA");
    }

    @Test
    public void theMembersUnusedCouponsAreHerOpenTickets() {
        MenuActivity menu = startAsMember();
        openOpenTickets(menu);
        waitFor("the member's coupon", () -> texts(screen(menu)).contains("AB100001"));
        // The server holds two coupons for the member; the used one, AB100002, must stay out of
        // the list.
        assertFalse("a used coupon is not listed", texts(screen(menu)).contains("AB100002"));
    }

    @Test
    public void aValidCouponIsLookedUpByItsNumber() {
        MenuActivity menu = startToHome();
        openOpenTickets(menu);
        // The empty-list view is kept so that, after the lookup, the test can check it is hidden
        // on the same screen.
        View none = screen(menu).findViewById(R.id.kayit_yok_ll);
        waitFor("no open tickets", () -> none.getVisibility() == View.VISIBLE);
        screen(menu).findViewById(R.id.layout_sorgula).performClick();
        Dialog sheet = waitForDialog();
        EditText kuponNo = sheet.findViewById(R.id.et_kupon_no);
        // Three numbers are tried: an unknown one gives the not-found alert, AB100004 gives
        // no_tickets_to_show, and AB100003 is listed.
        kuponNo.setText("AB999999");
        sheet.findViewById(R.id.tv_tamam).performClick();
        confirmAlert("AB999999 numaralı açık bilet bulunamadı.");
        kuponNo.setText("AB100004");
        sheet.findViewById(R.id.tv_tamam).performClick();
        confirmAlert(menu.getString(R.string.no_tickets_to_show));
        kuponNo.setText("AB100003");
        sheet.findViewById(R.id.tv_tamam).performClick();
        waitFor("the coupon looked up", () -> texts(screen(menu)).contains("AB100003"));
        assertEquals(View.GONE, none.getVisibility());
    }

    /** Home, side menu, "Açık Biletlerim". */
    private static void openOpenTickets(MenuActivity menu) {
        // Waits until the open-tickets list view exists, which marks that screen as shown.
        openSideMenu(menu);
        screen(menu).findViewById(R.id.open_tickets_layout).performClick();
        waitFor("the open tickets", () -> screen(menu).findViewById(R.id.lv_acik_biletler) != null);
    }

    /** The text of the Aztec barcode an image view shows. */
    private static String barcodeText(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable. All pixels are read row by row with the width as
        // stride, so a 300×300 image gives 90000 ARGB ints. The binarizer turns them into black
        // and white, and AztecReader decodes the text, throwing when no code is found.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new AztecReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Picks a day in the calendar dialog that the date field opens. */
    private static void pickDate(View field, int year, int month, int day) {
        // The date field opens the calendar dialog, the day is set on its DatePicker, and OK
        // applies it.
        field.performClick();
        Dialog calendar = waitForDialog();
        ((DatePicker) calendar.findViewById(R.id.datePicker)).updateDate(year, month, day);
        calendar.findViewById(R.id.ok_button).performClick();
    }

    /** The member's saved credentials log her in at start. */
    private MenuActivity startAsMember() {
        // Saving the credentials first makes start-up log the member in on the way home.
        saveCredentials();
        return startToHome();
    }
}
