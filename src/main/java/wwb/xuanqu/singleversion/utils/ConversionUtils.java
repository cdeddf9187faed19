/*
 * Converts between dp and pixels using the system-wide display density, not a view's own metrics;
 * getPixelsFromDp truncates, so at density 2.75 an input of 15 dp gives 41 px.
 */
package wwb.xuanqu.singleversion.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ConversionUtils {
    public static int getPixelsFromDp(float size) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (size * metrics.density);
    }

    public static float getDpFromPixels(int size) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return size / metrics.density;
    }
}
