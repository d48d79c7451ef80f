package com.kakao.adfit.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

/**
 * Reads the size of the display the context belongs to.
 */
public final class DisplaySize {

    private DisplaySize() {
    }

    /**
     * On API 30 and later the current window metrics bounds are used, before that the default
     * display size.
     */
    public static Point getSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The two paths can differ. The window bounds include system bars, while the display size
        // may leave out decorations such as the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            return new Point(bounds.width(), bounds.height());
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
