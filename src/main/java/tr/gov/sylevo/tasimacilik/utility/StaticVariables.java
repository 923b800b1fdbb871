/*
 * Reads display metrics from a Context's resources: the pixels-per-dp density, and the screen
 * width in dp, where 1080 px at density 3.0 gives 360.
 */
package tr.gov.sylevo.tasimacilik.utility;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class StaticVariables {
    public static float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.density;
    }

    public static float getDpWith(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float density = dm.density;
        return dm.widthPixels / density;
    }
}
