package ocr.library.android.core.util;

import android.graphics.RectF;

public final class RectUtils {

    private RectUtils() {
    }

    /**
     * Scales the rectangle in place about its centre, e.g. 0.5 keeps the middle half.
     */
    public static void scaleRect(RectF rect, float scaleX, float scaleY) {
        rect.inset(rect.width() * (1 - scaleX) / 2, rect.height() * (1 - scaleY) / 2);
    }
}
