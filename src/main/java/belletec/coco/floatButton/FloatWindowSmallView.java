package belletec.coco.floatButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The small overlay shown while this phone shares its screen: a red dot on a dark round
 * background, drawn in code.
 */
public class FloatWindowSmallView extends LinearLayout {
    /**
     * The context the shown view was made with; null while no window exists.
     */
    public static Context context;

    public FloatWindowSmallView(Context context) {
        super(context);
        FloatWindowSmallView.context = context;
        setGravity(Gravity.CENTER);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0x99000000);
        setBackground(background);

        // 共享中的红点
        int dotSize = (int) (MyWindowManager.DOT_SIZE_DP * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        View dotView = new View(context);
        dotView.setBackground(dot);
        addView(dotView, new LayoutParams(dotSize, dotSize));
    }
}
