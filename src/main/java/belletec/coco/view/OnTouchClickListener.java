package belletec.coco.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 根据滑动距离和按下时间
 */
public abstract class OnTouchClickListener implements View.OnTouchListener
{

    private static final float CLICK_LENGTH = 50;             //点击判定最大距离
    private static final long CLICK_TIME = 200L;          //点击时间
    private long lastTime = 0L;
    private MotionEvent lastEvent;


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //记录按下时间
            lastTime = System.currentTimeMillis();
            // Keeps a copy of the DOWN event (the system reuses the event object) so ACTION_UP can
            // measure the distance from it.
            lastEvent = MotionEvent.obtain(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap means release within 200 ms and less than 50 px from the press on each axis.
            if (System.currentTimeMillis() - lastTime < CLICK_TIME
                && Math.abs(event.getX() - lastEvent.getX()) < CLICK_LENGTH
                && Math.abs(event.getY() - lastEvent.getY()) < CLICK_LENGTH) {      //时间判定
                OnTouchClick(v);    //判定为点击事件，执行OnTouchClick方法
            }
        }
        // Returns false so the view still handles every event itself.
        return false;
    }

    public abstract void OnTouchClick(View v);
}
