/*
 * Gives press feedback to a dialog button, either a TextView or a ConstraintLayout, and on release
 * runs the action named by dialog_type against the owning CocoVideoActivity. Down records the view
 * size and highlights the button, move clears the highlight outside those bounds, and up acts only
 * while the button is still highlighted. switch_event maps each type to an activity call, a socket
 * emit or a broadcast on the backtocurrentPosition action, and then dismisses the dialog. The
 * class extends CocoRtcBaseActivity, and gotoUpgrade takes local() from it.
 */
package belletec.coco.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;

public class CocoVideoDialogHelp_TouchListener extends CocoRtcBaseActivity implements View.OnTouchListener {
    private CocoVideoActivity activity;
    private String TAG_diaglog="CocoVideo弹出dialog>>>>:  ";
    //记录抬起事件是否正在处理中
    private volatile boolean isup = false;
    private TextView textView = null;
    /**
     * Each constructor fills one of textView and constraintLayout; the code checks textView for
     * null to tell which one is in use.
     */
    private ConstraintLayout constraintLayout;
    private Dialog dialog = null;
    private boolean isclick = true;
    private double move_x = 0, move_y = 0, view_x = 0, view_y = 0;
    private String toast_string;//抬起时显示的提示字符串
    private String dialog_type;

    /**
     * The activity must be a CocoVideoActivity, or this cast fails.
     */
    public CocoVideoDialogHelp_TouchListener(TextView textView, Dialog dialog, String toast_string, String dialog_type, Activity activity) {
        this.textView = textView;
        this.dialog = dialog;
        this.toast_string = toast_string;
        this.activity = (CocoVideoActivity)activity;
        if (dialog_type == null) {
            dialog_type = "";
        }
        this.dialog_type = dialog_type;
    }

    /**
     * Variant for a layout-based button; it highlights with the sharebottom drawables and
     * schedules no delayed thread on release.
     */
    public CocoVideoDialogHelp_TouchListener(ConstraintLayout constraintLayout, Dialog dialog, String toast_string, String dialog_type, Activity activity) {
        this.constraintLayout = constraintLayout;
        this.dialog = dialog;
        this.toast_string = toast_string;
        this.activity = (CocoVideoActivity)activity;
        if (dialog_type == null) {
            dialog_type = "";
        }
        this.dialog_type = dialog_type;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if(textView != null){
                    view_x = textView.getWidth();
                    view_y = textView.getHeight();
                }else{
                    view_x = constraintLayout.getWidth();
                    view_y = constraintLayout.getHeight();
                }
                change_textColor(true);
            }
            break;

            //在出发了按下事件的view中触发（即在页面此view的区域内触发）
            case MotionEvent.ACTION_UP: {
                // A release after the finger left the bounds returns false and runs nothing.
                if (!isclick) {
                    return false;
                }

                // The toast is shown before the action on every release that gets this far, even
                // while isup blocks the action.
                if (toast_string != null) {
                    CocoUtil_Toast.toast(activity, toast_string);
                }
                change_textColor(false);
                if (!isup) {
                    isup = true;
                    switch_event(dialog_type);
                    // Only the TextView variant starts the delayed thread that resets isup.
                    if(textView != null){
                        runnable(dialog,dialog_type);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                move_x = event.getX();
                move_y = event.getY();
                Log.d(TAG_diaglog, "onTouch: x:y " + move_x + "   :   " + move_y);
                // Bounds are the size captured on ACTION_DOWN: with height 80, a y of 90 is
                // outside.
                if (move_x < 0 || move_x > view_x) {
                    change_textColor(false);
                    break;
                }
                if (move_y < 0 || move_y > view_y) {
                    change_textColor(false);
                    break;
                }
                change_textColor(true);
            }
            break;
        }
        return true;
    }


    private void change_textColor(boolean isclick) {
        int backRes = 0;
        if(textView != null){
            if(isclick){
                backRes = dialog_type == "limitedJoin" ? R.drawable.coco_btn_joinlimited_ok_down : R.drawable.coco_dialog_up_background;
            }else{
                backRes = dialog_type == "limitedJoin" ? R.drawable.coco_btn_joinlimited_ok_up : R.drawable.coco_more_dialog_bg;
            }
            textView.setBackgroundResource(backRes);
        }else{
            // The layout variant uses its own pressed and released backgrounds whatever
            // dialog_type is.
            int res = isclick ? R.drawable.coco_dialog_sharebottom_down:R.drawable.coco_dialog_sharebottom_up;
            constraintLayout.setBackgroundResource(res);
        }
        this.isclick = isclick;
    }


    /**
     * Waits 150 ms on a new thread, then clears isup and dismisses the dialog if it is still
     * showing.
     */
    private void runnable(final Dialog dialog,String event_type) {
        // 开一个线程
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(150);// 暂停0.15秒后，再执行下面的程序
                    isup = false;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Dispatches on the type string; the empty string and unknown types do nothing, and the dialog
     * is dismissed after every case.
     */
    private void switch_event(String dialog_type) {
        Log.d(TAG_diaglog, "弹窗消失>>>>: 处理switch_event");
        Log.d(TAG_diaglog, ">>>事件为: "+dialog_type);
        switch (dialog_type) {
            case "":
                Log.d(TAG_diaglog, "不做处理");
                break;
            case "dialog_fast":
                // Passes the opposite of the stored fast-mode flag, which toggles it.
                activity.fastmode_userOperationVideo(!CocoLocalData.getFast_mode());
                break;
            case "dialog_anonymous":
                anonymous();
                break;
            case "dialog_leave_owner_leave":
                activity.doExit();
                break;
            case "dialog_leave_owner_end":
                activity.doLeave();
                break;
            case "dialog_leave_members_leave":
                activity.doExit();
                break;
            case "dialog_showMeetingLeaveDialog":
                // Orientation is unlocked before leaving or finishing the activity.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                activity.doLeaveAll();
                break;
            case "dialog_showMeetingLeaveDialog_cancel":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                activity.finish();
                break;
            case "show_confirm_shareScreen":
                shareScreen_SendBoardcast();
                break;
            case "sharePermission_open":
                sharePermission_open();
                break;
            case "sharePermission_cancel":
                sharePermission_cancel();
                break;
            case "endShareWhiteBoard":
                activity.share_whiteboard_cancel();
                break;
            case "limitedJoin":
                gotoUpgrade();
                break;
            case "share_whiteboard":
                CocoVideoActivity.click_phone_share = true;
                activity.click_start_share_whiteBoard();
                break;
            case "share_screen":
                activity.click_start_shareScreen();
                dialog.dismiss();
                break;
        }
        // Runs after every case, so the dialog closes right away, before the delayed thread wakes.
        dialog.dismiss();
    }

    /**
     * Same leave flow as the user list listener: socket LEAVE_MEETING, the leave toast, then the
     * anonymous_doleave broadcast with extra value anonymous_doleave.
     */
    private void anonymous() {
        // 通知服务器主动离开，让服务器那边知道
        // 服务器需要通知其他用户,发送消息来实现点击离开
        CocoIOSocket.instance().emit("LEAVE_MEETING");
        // 先获取字符串,然后再显示提示;
        CocoUtil_Toast.toast(activity, CocoUtil.getString(R.string.option_leave_meeting_mobile));
        Intent intent = new Intent("anonymous_doleave");
        intent.putExtra("anonymous_doleave","anonymous_doleave");
        activity.sendBroadcast(intent);
    }

    /**
     * Leaves the meeting on the socket. Only when the local userType is member does it also
     * broadcast anonymous_doleave with extra normal_doleave. It always shows toast_string, which
     * the release handler has already shown once.
     */
    private void gotoUpgrade(){
        CocoIOSocket.instance().emit("LEAVE_MEETING");
        if(local().userType.equals("member")){
            Intent intent_break = new Intent("anonymous_doleave");
            intent_break.putExtra("anonymous_doleave","normal_doleave");
            activity.sendBroadcast(intent_break);
        }
        CocoUtil_Toast.toast(activity,toast_string);
    }

    // 关闭分享权限
    private void sharePermission_cancel(){
        // Each command goes out as the backtocurrentPosition action, with an extra of the same key
        // that names the command; here the command is close_share.
        Intent intent = new Intent("backtocurrentPosition");
        intent.putExtra("backtocurrentPosition","close_share");
        activity.sendBroadcast(intent);
    }
    //授予分享权限
    private void sharePermission_open(){
        Intent intent;
        // The static display_capture flag picks the command: redo_permission when set,
        // redo_capture otherwise.
        if(CocoVideoActivity.display_capture){
            intent = new Intent("backtocurrentPosition");
            intent.putExtra("backtocurrentPosition","redo_permission");
            activity.sendBroadcast(intent);
        }else{
            intent = new Intent("backtocurrentPosition");
            intent.putExtra("backtocurrentPosition","redo_capture");
            activity.sendBroadcast(intent);
        }

    }

    // 点击确认，分享屏幕
    private void shareScreen_SendBoardcast(){
        // Sends start_share_screen under backtocurrentPosition for the confirmed screen share.
        Intent intent = new Intent("backtocurrentPosition");
        intent.putExtra("backtocurrentPosition","start_share_screen");
        activity.sendBroadcast(intent);
    }
}
