package belletec.coco.floatButton;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Adds and removes the one small overlay window. Both calls come on the main thread.
 */
public class MyWindowManager {
    static final int WINDOW_SIZE_DP = 40;
    static final int DOT_SIZE_DP = 14;
    private static final int MARGIN_DP = 16;

    private static FloatWindowSmallView smallWindow;

    /**
     * Shows the window in the top right corner, over other apps. Does nothing while one is shown.
     * The caller must hold the overlay permission.
     */
    public static void createSmallWindow(Context context) {
        if (smallWindow != null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the window and key presses go to the app below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.END;
        params.width = (int) (WINDOW_SIZE_DP * density);
        params.height = (int) (WINDOW_SIZE_DP * density);
        params.x = (int) (MARGIN_DP * density);
        params.y = (int) (MARGIN_DP * density);

        smallWindow = new FloatWindowSmallView(context);
        getWindowManager(context).addView(smallWindow, params);
    }

    /**
     * Removes the window if one is shown. With a null context the window's own context is used.
     */
    public static void removeSmallWindow(Context context) {
        if (smallWindow == null) {
            return;
        }
        getWindowManager(context != null ? context : smallWindow.getContext()).removeView(smallWindow);
        smallWindow = null;
        FloatWindowSmallView.context = null;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
