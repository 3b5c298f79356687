package app.control.core.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * The bitmap stretched to width by height; filter smooths it as it is scaled.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
