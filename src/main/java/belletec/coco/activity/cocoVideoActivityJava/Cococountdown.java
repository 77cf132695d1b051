/*
 * Meeting countdown helper bound to a video screen. start_countDown finds the countdown views,
 * picks the message template and starts the CocoCountDown_ssTommss thread, guarded by a static
 * flag. update_countDown applies each countdown event on the UI thread. It either moves the
 * message to the second layout, updates the main text, or hides both layouts and leaves the
 * meeting when the event marks the end.
 */
package belletec.coco.activity.cocoVideoActivityJava;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.thread.CocoCountDown_ssTommss;
import belletec.coco.util.CocoUtil;

public class Cococountdown extends CocoVideoActivity {

    private CocoVideoActivity activity;

    public Cococountdown(Activity activity){

        // Callers must pass a CocoVideoActivity, or the cast throws.
        this.activity = (CocoVideoActivity) activity;
    }

    // start_countDown
    public void start_countDown(int timisup_ss) {

        // Negative values are ignored; 0 still starts a countdown.
        if (timisup_ss <= -1) return;

        // The static flag stops a second thread from starting while one runs.
        if (!CocoCountDown_ssTommss.CocoCountDown_ssTommss_contorl) {

            // countDown_TextView
            countDown_TextView = (TextView) activity.findViewById(R.id.countDown_TextView);
            // countDown_layout_another
            countDown_layout_another = (ConstraintLayout) activity.findViewById(R.id.countDown_layout_another);
            // countDown_TextView_another
            countDown_TextView_another = (TextView) activity.findViewById(R.id.countDown_TextView_another);

            // The template depends on whether the meeting has an owner; "{0}" is filled with
            // minutes later.
            countdown_string = CocoUtil.getString(local().hasOwner ? R.string.info_countdowning_mobile : R.string.info_countdowning_out_mobile);
            Drawable end_after_s = CocoUtil.getDrawable(R.mipmap.icon_warning);
            // Compound drawables are drawn at their bounds, so these are set to the icon's minimum
            // size.
            end_after_s.setBounds(0, 0, end_after_s.getMinimumWidth(), end_after_s.getMinimumHeight());
            // setCompoundDrawablesRelative exists only from API 17 on; older devices get no icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                countDown_TextView.setCompoundDrawablesRelative(end_after_s, null, null, null);
                countDown_TextView_another.setCompoundDrawablesRelative(end_after_s, null, null, null);
            }

            // new CountDown_ssTommss
            CocoCountDown_ssTommss.countdown = timisup_ss;
            countDown_layout.setVisibility(View.VISIBLE);
            // Set before start, so a repeat call made meanwhile is already blocked.
            CocoCountDown_ssTommss.CocoCountDown_ssTommss_contorl = true;
            CocoCountDown_ssTommss CocoCountDown_ssTommss = new CocoCountDown_ssTommss();
            CocoCountDown_ssTommss.start();

        }

    }

    // update_countDown
    public void update_countDown(final CocoMessageEvent event, Activity activity) {

        // Views may only be changed on the UI thread, and the event can arrive from elsewhere.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // display_top and isend are checked on their own, so an event can switch layouts
                // and also end the meeting.
                if (event.display_top) {
                    // countdown layout GONE
                    countDown_layout.setVisibility(View.GONE);
                    // countdown layout another VISIBLE
                    countDown_layout_another.setVisibility(View.VISIBLE);
                    // countdown [mm]分
                    countDown_TextView_another.setText(countdown_string.replace("{0}", event.mm));
                }

                if (event.isend) {
                    // countdown layout GONE
                    countDown_layout.setVisibility(View.GONE);
                    // countdown layout another GONE
                    countDown_layout_another.setVisibility(View.GONE);
                    // doLeave
                    Cococountdown.this.activity.doLeave();

                } else {
                    // countdown [mm]分
                    countDown_TextView.setText(countdown_string.replace("{0}", event.mm));
                }
            }
        });

    }

}
