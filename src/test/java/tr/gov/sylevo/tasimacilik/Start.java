package tr.gov.sylevo.tasimacilik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
        MenuActivity menu = startToHome();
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
