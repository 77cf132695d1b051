/*
 * Reports a double tap when two ACTION_DOWN events come less than 300 ms apart, using a static
 * time shared by every instance; after a double tap the time resets, so a third tap starts afresh.
 * Touches are never consumed.
 */
package belletec.coco.view;

import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleClickListener implements View.OnTouchListener
{

    public static final long DOUBLE_TIME = 300;
    private static long lastClickTime;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long clickTime = System.currentTimeMillis();
            long time = clickTime - lastClickTime;
            if (time < DOUBLE_TIME) {
                onDoubleClick(v);
                clickTime = 0;
            }
            lastClickTime = clickTime;
        }
        return false;
    }

    public abstract void onDoubleClick(View v);
}
