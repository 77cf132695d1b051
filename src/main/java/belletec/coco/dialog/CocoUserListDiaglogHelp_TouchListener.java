/*
 * Gives a dialog label press feedback and runs an action when the finger is released over it. Down
 * records the label size and highlights it, move clears the highlight once the finger leaves those
 * bounds, and up acts only if the label is still highlighted. dialog_type chooses the action. The
 * isup flag blocks repeats until a background thread dismisses the dialog 150 ms later.
 */
package belletec.coco.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import belletec.coco.R;
import belletec.coco.activity.CocoUserListActivity;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;

public class CocoUserListDiaglogHelp_TouchListener implements View.OnTouchListener {
    private CocoUserListActivity activity;
    private String TAG_diaglog="CocoVideo弹出dialog>>>>:  ";
    //记录抬起事件是否正在处理中
    private boolean isup = false;
    private TextView textView = null;
    private Dialog dialog = null;
    /**
     * Mirrors the last highlight state; ACTION_UP returns false without acting while it is false.
     */
    private boolean isclick = true;
    private double move_x = 0, move_y = 0, view_x = 0, view_y = 0;
    private String toast_string;//固定值 字符串(只限弹框取消键专用)
    private String dialog_type;

    public CocoUserListDiaglogHelp_TouchListener(TextView textView, Dialog dialog, String toast_string, String dialog_type, Activity activity) {
        this.textView = textView;
        this.dialog = dialog;
        this.toast_string = toast_string;
        this.activity = (CocoUserListActivity) activity;
        // A null type becomes the empty string, which switch_event treats as no action; this also
        // keeps the string switch from receiving null.
        if (dialog_type == null) {
            dialog_type = "";
        }
        this.dialog_type = dialog_type;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view_x = textView.getWidth();
                view_y = textView.getHeight();
                change_textColor(true);
            }
            break;

            //在出发了按下事件的view中触发（即在页面此view的区域内触发）
            case MotionEvent.ACTION_UP: {
                // A release after the finger slid off the label does nothing beyond returning
                // false.
                if (!isclick) {
                    return false;
                }

                change_textColor(false);
                if (toast_string != null) {
                    CocoUtil_Toast.toast(activity, toast_string);
                }
                if (!isup) {
                    isup = true;
                    switch_event(dialog_type);
                    runnable(dialog);
                } else {
                    Log.e(TAG_diaglog, "弹窗>>>手势取消>>> 已经在处理中，禁止重复触发事件");
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                move_x = event.getX();
                move_y = event.getY();
                Log.d(TAG_diaglog, "onTouch: x:y " + move_x + "   :   " + move_y);
                // Coordinates are relative to the view: with width 200, an x of 250 or -5 counts
                // as outside and clears the highlight.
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
        if (textView != null) {
            if (isclick) {
                backRes = dialog_type == "limitedJoin" ? R.drawable.coco_btn_joinlimited_ok_down : R.drawable.coco_dialog_up_background;
            } else {
                backRes = dialog_type == "limitedJoin" ? R.drawable.coco_btn_joinlimited_ok_up : R.drawable.coco_more_dialog_bg;
            }
        }
        textView.setBackgroundResource(backRes);
        // Stored so the next ACTION_UP knows whether the finger ended inside the label.
        this.isclick = isclick;
    }


    /**
     * Waits 150 ms on a new thread, then clears isup and dismisses the dialog if it is still
     * showing.
     */
    private void runnable(final Dialog dialog) {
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
     * Only dialog_anonymous triggers work; the empty type and any other value do nothing.
     */
    private void switch_event(String dialog_type) {
        switch (dialog_type) {
            case "":
                break;
            case "dialog_anonymous":
                anonymous();
                break;
        }
    }

    /**
     * Tells the server through the socket that this user leaves, shows the leave message, then
     * broadcasts anonymous_doleave so any registered receiver can complete the exit.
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
}
