/*
 * Drives one row of a pop-up menu dialog from raw touch events. Pressing highlights the row with a
 * drawable chosen by its button type, and sliding out of the row's bounds cancels the press.
 * Releasing inside the row runs that type's action. onTouch is the entry point: switch_color and
 * switch_event map the type string to a drawable and to an action. runnable_popupWindow restores
 * the plain background and dismisses the dialog about 150 ms after a release. The isup flag is set
 * on release and cleared on the UI thread after that delay, so a second release in between does
 * not run the action again.
 */
package belletec.coco.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.activity.cocoVideoActivityJava.CocoEmitJson;
import belletec.coco.model.CocoLocalData;
import belletec.coco.util.CocoUtil_Toast;

public class CocoVideoMoreDialog_TouchListener extends CocoRtcBaseActivity implements View.OnTouchListener {
    private LinearLayout linearLayout;
    private View view;

    private Dialog dialog;
    private String toast_string;
    private CocoVideoActivity activity;
    private CocoVideoDialogHelp activity_dialog;
    /**
     * True from an accepted release until the delayed dismissal runs; while it is true, further
     * releases still show the toast but skip the action.
     */
    private boolean isup = false;
    private Intent setSingle = new Intent("setSingle");

    private String TAG_diaglog = "fragment_participant_click弹出dialog>>>>:  ";
    /**
     * Whether the pointer is still inside the row; set on press, updated on every move and read on
     * release.
     */
    private boolean isclick = true;
    /**
     * Last move position, and the row's width and height taken on press; a move outside 0..width
     * by 0..height cancels the click.
     */
    private double move_x=0;
    private double move_y=0;
    private double view_x=0;
    private double view_y=0;
    private String popup_button_type;
    /**
     * Drawable for the pressed state; it is 0 until switch_color sets it, and types without a case
     * in switch_color leave it unchanged.
     */
    private int click_drawable=0;
    private int un_click_drawable = R.drawable.coco_more_dialog_black;
    boolean isOwner =false;
    private CocoEmitJson cocoEmitJson = new CocoEmitJson();

    /**
     * activity must be a CocoVideoActivity and dialogHelp a CocoVideoDialogHelp, or this throws
     * ClassCastException. dialog may be null, in which case no delayed dismissal runs.
     */
    public CocoVideoMoreDialog_TouchListener(View view, LinearLayout linearLayout, Dialog dialog,
                                             String toast_string,
                                             String popup_button_type,
                                             Activity activity,
                                             boolean isOwner,
                                             Activity dialogHelp
    ) {
        this.linearLayout = linearLayout;
        this.dialog = dialog;
        this.activity_dialog = (CocoVideoDialogHelp)dialogHelp;
        this.toast_string = toast_string;
        this.activity = (CocoVideoActivity)activity;
        this.popup_button_type = popup_button_type;
        this.isOwner = isOwner;
        this.view = view;
    }

    /*
     * 多线程管理器-控制dialog关闭
     * */
    private void runnable_popupWindow(Dialog dialog) {
        // The 150 ms wait runs on a worker thread so the UI thread is not blocked. The dismissal
        // and the clearing of isup are posted back through activity.runOnUiThread.
        Thread runnable = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    linearLayout.setBackgroundResource(un_click_drawable);
                    Thread.sleep(150);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isup=false;
                            // switch_event may already have closed the dialog, so it is dismissed
                            // only if still showing.
                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    });

                } catch (InterruptedException e) {
                    Log.d("报错", "run: "+e.toString());
                }
            }
        });
        runnable.start();
    }

    @SuppressLint("ResourceType")
    private void switch_color(String popup_button_type){
        // Only muteAll, lockRoom and fastMode change click_drawable; fastMode uses the bottom-row
        // drawable when isOwner is true and the all-corners one otherwise.
        switch (popup_button_type) {
            case "muteAll":
                this.click_drawable = R.drawable.coco_more_dialog_button_top;
                break;
            case "lockRoom":
                this.click_drawable = R.drawable.coco_more_dialog_button_middle;
                break;
            case "fastMode":
                if (isOwner){
                    this.click_drawable =  R.drawable.coco_more_dialog_button_bottom;
                }else{
                    this.click_drawable =  R.drawable.coco_more_dialog_button_all;
                }
                break;
            case "cloudRecord":
                break;
            case "":
                break;
            default:
                break;
        }

    }

    private void switch_event(String popup_button_type) {
        switch (popup_button_type) {
            case "muteAll":
                // Works as a toggle: the emitted value is the opposite of the stored mute-all
                // flag, so a stored true emits false and a stored false emits true.
                if (CocoLocalData.getMaster_mute_all()){
                    cocoEmitJson.emitIosSocket_muteAll(false);
                }else{
                    cocoEmitJson.emitIosSocket_muteAll(true);
                }
                break;
            case "lockRoom":
                activity.toggleMeetingLocked();
                break;
            case "fastMode":
                // fastMode opens a further dialog through the helper activity instead of acting
                // directly.
                activity_dialog.showfast_mode_dialog();
                break;
            case "cloudRecord":
                break;
            case "":
                break;
            default:
                break;
        }
        // Runs for every type, unknown ones included, so any accepted release closes the dialog, if any.
        if (this.dialog != null) this.dialog.dismiss();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for DOWN and MOVE keeps this view receiving the rest of the gesture.
        switch (event.getAction()) {
            case  MotionEvent.ACTION_DOWN:{
                switch_color(popup_button_type);
                linearLayout.setBackgroundResource(click_drawable);
                // The bounds are measured on every press, so the move test uses the row's current
                // size.
                view_x = linearLayout.getWidth();
                view_y  = linearLayout.getHeight();
                isclick=true;
            } break;
            case  MotionEvent.ACTION_MOVE:{
                // Event coordinates are relative to the touched view and are compared with the
                // size taken on press; for example, a y of -3 or of height + 1 turns the highlight
                // off until the pointer comes back inside.
                this.move_x=event.getX();
                this.move_y=event.getY();
                Log.d(TAG_diaglog, "onTouch: x:y "+""+this.move_x+"   :   "+this.move_y);
                if (this.move_x<0||this.move_x>view_x||this.move_y<0||this.move_y>view_y){
                    isclick=false;
                    linearLayout.setBackgroundResource(un_click_drawable);
                }else{
                    linearLayout.setBackgroundResource(click_drawable);
                    isclick=true;
                }
            } break;
            case MotionEvent.ACTION_UP:{
                linearLayout.setBackgroundResource(un_click_drawable);
                // A release outside the bounds returns false and runs nothing; the plain
                // background has already been restored on the line above.
                if (!isclick) return false;
                if (toast_string!=null)
                    CocoUtil_Toast.toast(activity,toast_string);

                // Only one action runs per dismissal cycle, even if more releases arrive before
                // the 150 ms thread finishes.
                if (!isup){
                    isup=true;
                    switch_event(popup_button_type);
                    // With a null dialog no delayed thread starts, so isup stays true and every
                    // later release skips the action.
                    if (dialog!=null){
                        runnable_popupWindow(dialog);
                    }
                }
            } break;
        }
        return true;
    }
}
