/*
 * Provides a LinearLayout the user can drag inside its parent. Each move past a 3 px threshold
 * computes a new box, clamps it to the screen limits cached in onMeasure and applies it as
 * RelativeLayout margins, so the layout expects a RelativeLayout parent. Down and up times go into
 * static fields of CocoUtil_Time, and when CocoUtil_Time.upBiggerdown holds on release, a
 * "toggleThisScreen" event is posted. isDrag reports whether the last move actually repositioned
 * the view.
 */
package belletec.coco.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import belletec.coco.model.CocoMessageEvent;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Time;

import java.text.ParseException;

import org.greenrobot.eventbus.EventBus;

public class MovingLinearLayout extends LinearLayout
{

    /**
     * Point of the last ACTION_DOWN in the view's own coordinates.
     */
    private float downX, downY;
    /**
     * Measured size of the view, kept fixed while dragging.
     */
    private int width, height;
    private int maxWidth, maxHeight;
    private boolean isDrag = false;
    private Context context;
    private CocoUtil_Time timeUtil;

    public MovingLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        timeUtil = new CocoUtil_Time();
    }

    /**
     * Turns an absolute box into params that pin the view to all four parent edges and position it
     * by margins. Example: in a 1080-wide parent, left 100 and right 400 give width 300, left
     * margin 100 and right margin 680.
     */
    private void setRelativeViewLocation(View view, int left, int top, int right, int bottom)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(right - left, bottom - top);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        View v = (View) view.getParent();

        layoutParams.setMargins(left, top, v.getWidth() - right, v.getHeight() - bottom);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 获取虚拟按键的高度
     */

    public int getNavigationBarHeight()
    {
        // This only checks that the platform bool resource exists, not its value, before returning
        // the bar height.
        int resourceId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            resourceId = context.getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public int getStatusBarHeight()
    {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    public boolean isDrag()
    {
        return isDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The horizontal limit is the screen max width plus the status bar height; the vertical
        // limit is the screen max height.
        maxWidth = CocoUtil.getScreenMaxWidth() + getStatusBarHeight();
        maxHeight = CocoUtil.getScreenMaxHight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The result of super is ignored; an enabled view returns true so it receives the whole
        // gesture.
        super.onTouchEvent(event);
        if (isEnabled()) {
            int left, top, right, bottom;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps the parent from intercepting, so the drag is not taken over by a
                    // scrolling ancestor.
                    requestDisallowInterceptTouchEvent(true);
                    isDrag = false;
                    downX = event.getX();
                    downY = event.getY();

                    try {
                        CocoUtil_Time.down_timeCount = CocoUtil_Time.getTime_Standard();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);

                    try {
                        CocoUtil_Time.up_timeCount = CocoUtil_Time.getTime_Standard();

                        if (CocoUtil_Time.upBiggerdown()) {
                            EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    requestDisallowInterceptTouchEvent(
                            true);
                    // Offsets are measured in view coordinates against the down point, and since
                    // the view follows the finger, each move is relative to its current position.
                    float x = event.getX() - downX;
                    float y = event.getY() - downY;
                    // 判断是否拖动
                    if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                        left = (int) (getLeft() + x);
                        right = left + width;
                        top = (int) (getTop() + y);
                        bottom = top + height;
                        // 左越界
                        if (left < 0) {
                            left = 0;
                            right = left + width;
                        }

                        //右越界
                        else if (right > maxWidth) {

                            right = maxWidth;
                            left = right - width;

                        }
                        // 上越界
                        if (top < 0) {
                            top = 0;

                            bottom = top + height;
                        }

                        //  下越界
                        else if (bottom > maxHeight) {
                            bottom = maxHeight;
                            top = bottom - height;

                        }



                        // Setting new params triggers a layout pass at the new position.
                        setRelativeViewLocation(MovingLinearLayout.this, left, top, right, bottom);

                        isDrag = true;
                    } else
                        isDrag = false;
                    break;
                // A cancelled gesture only clears the pressed state and posts no toggle.
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            return true;
        }
        // A disabled view does not consume touches.
        return false;
    }

}
