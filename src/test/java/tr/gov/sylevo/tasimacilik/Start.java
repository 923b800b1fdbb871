package tr.gov.sylevo.tasimacilik;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;

/**
 * The start command (README): starts the stand-in server, launches SplashActivity under Robolectric, lets the
 * start-up run to the home screen, prints the texts the screen shows and writes it to target/home.png.
 * Not a test: the default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void home() throws Exception {
        MenuActivity menu = start();
        View home = menu.findViewById(R.id.layoutHome);
        String neverShow = menu.getString(R.string.never_show);
        // Start-up announcements come first: each is read and closed with its OK button, as a user does.
        while (true) {
            waitFor("the home screen", () -> home.getVisibility() == View.VISIBLE && home.getAnimation() == null
                    || ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof SweetAlertDialog) || !dialog.isShowing()) {
                break;
            }
            View content = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + texts(content));
            if (viewWithText(content, neverShow) == null) {
                throw new AssertionError("the start-up stopped at a dialog");
            }
            dialog.findViewById(R.id.confirm_button).performClick();
        }
        View screen = menu.getWindow().getDecorView();
        System.out.println("Home screen: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }
}
