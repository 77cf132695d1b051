/*
 * Builds and shows the video meeting screen's dialogs on the CocoVideoActivity given to the
 * constructor, while meeting state comes from local() and helpers such as getThis() and
 * okHttpClient() inherited from CocoRtcBaseActivity. Most custom dialogs follow one order. They
 * create a themed Dialog and show it, then set outside-touch behaviour and the animation. They
 * inflate a layout, fill its texts and give each button a touch listener with a tag string, then
 * attach the content view last. The invite flow starts in show_title_passwoerd, which reuses
 * cached invite data or fetches the share link and builds the copy text with getShareContent, then
 * calls popup_password, whose button copies that text through doShareClipboard. networkDialog
 * carries one alert from showNetworkDialog to dismissNetworkDialog.
 */
package belletec.coco.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.download.CocotoJson;
import belletec.coco.http.CocoHttpCallBack;
import belletec.coco.http.CocoHttpGetTask;
import belletec.coco.http.CocoHttpsUtil;
import belletec.coco.model.CocoLocalData;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;
import belletec.coco.zhugeio.CocoZhugeio;
import belletec.coco.zhugeio.CocoZhugeio_string;

import com.google.gson.JsonObject;

public class CocoVideoDialogHelp extends CocoRtcBaseActivity {

    /**
     * Log tag used by every Log call in this class.
     */
    private String TAG_diaglog = "弹出dialog>>>>:  ";
    //下方为分享密码弹窗必备的弹窗元素
    private String title;
    /**
     * title and description are written by getShareContent and read back only there to assemble
     * content.
     */
    private String description;
    /**
     * Text that popup_password's copy button puts on the clipboard; it is assigned only in the
     * success callback of show_title_passwoerd, so a popup shown from the cached path copies the
     * text built by the last successful request.
     */
    private String content;
    //复制后延迟关闭弹窗的线程是否在运行
    private volatile boolean in_thread = false;
    /**
     * Owner of the dialogs built here; the dialogs, inflation, orientation and broadcasts go
     * through this reference rather than through this class's own activity state.
     */
    private CocoVideoActivity activity;

    public CocoVideoDialogHelp(Activity context) {
        // The cast requires a CocoVideoActivity; any other Activity makes the constructor throw
        // ClassCastException.
        activity = (CocoVideoActivity) context;
    }

    /**
     * 游客离开会议逻辑。
     */
    private void anonymous() {
        // Tells the server over the shared socket that this user leaves, shows the leave toast,
        // then broadcasts an Intent whose action and extra are both "anonymous_doleave" for
        // receivers registered on that action.
        CocoIOSocket.instance().emit("LEAVE_MEETING");
        CocoUtil_Toast.toast(getThis(), CocoUtil.getString(R.string.option_leave_meeting_mobile));
        Intent intent = new Intent("anonymous_doleave");
        intent.putExtra("anonymous_doleave", "anonymous_doleave");
        activity.sendBroadcast(intent);
    }

    /**
     * 点击复制执行代码。
     */
    private void doShareClipboard(String content, Dialog dialog) {
        // Reaches the clipboard service through CocoUtil's context instead of the dialog's
        // activity; setPrimaryClip replaces whatever clip was there, stored as plain text under
        // the label "Label".
        ClipboardManager cmb = (ClipboardManager) CocoUtil.getContext().getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Label", content));

        CocoUtil_Toast.toast(CocoUtil.getContext().getApplicationContext(), CocoUtil.getString(R.string.invite_copied_invitation_mobile));
        CocoZhugeio.zhugeio_W2_Click(CocoUtil.getContext().getApplicationContext(), CocoZhugeio_string.Zhugeio_canhuiren_copyinvite);
        // The popup closes about 150 ms after a copy; taps inside that window copy again, but the
        // flag keeps them from queuing extra dismiss threads.
        if (!in_thread) {
            in_thread = true;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(150);
                        // The user may already have closed the dialog by touching outside it
                        // during the sleep, so dismiss is called only while it is still showing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        in_thread = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Fills title with my name followed by the invite title text, and description with the room-id
     * label, ": " and roomName. It then joins title, description and meetingUrl with blank lines
     * between them. For name N, room R and URL U the result is N plus the title text, a blank
     * line, the label, ": ", R, a blank line, then U. The buffer is emptied with delete between
     * pieces so each field holds only its own text.
     */
    private String getShareContent(String meetingUrl) {
        StringBuffer sb = new StringBuffer();
        //标题的名字
        sb.append(local().me.name);
        sb.append(CocoUtil.getString(R.string.invite_meeting_title_mobile));
        title = sb.toString();
        sb.delete(0, sb.length());
        sb.append(CocoUtil.getString(R.string.invite_room_id_mobile) + ": ");
        sb.append(local().roomName);
        description = sb.toString();
        sb.delete(0, sb.length());
        sb.append(title + "\n\n" + description + "\n\n" + meetingUrl);
        return sb.toString();
    }

    /**
     * Shows the invite card near the top of the screen with meeting id, password, URL and title
     * read from local(); callers set invite_url and content first, as show_title_passwoerd does
     * before calling it.
     */
    private void popup_password() {
        Activity activity = this.activity;
        final Dialog dialog = new Dialog(activity, R.style.CocoPassword_dialogTheme);
        dialog.dismiss();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(activity, R.layout.coco_password_dialog, null);
        dialog.getWindow().setGravity(Gravity.TOP); //显示在顶部
        //修改y值
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // With TOP gravity, lp.y = 150 places the window 150 px below the top edge.
        lp.y = 150;
        contentView.setElevation(10F);
        window.setAttributes(lp);

        TextView passwordTextView_meetingId = contentView.findViewById(R.id.password_textview_meetingId);
        TextView passwordTextView_btn_text = contentView.findViewById(R.id.password_btn_text);
        TextView passwordTextView_password = contentView.findViewById(R.id.password_textview_password);
        TextView passwordTextView_url = contentView.findViewById(R.id.password_textview_url);
        TextView passwordTextView_title = contentView.findViewById(R.id.password_title);
        ConstraintLayout password_bt_layout = contentView.findViewById(R.id.password_bt_layout);

        // replace removes every "8160-" substring from roomId before display; a roomId without it
        // is shown unchanged.
        passwordTextView_meetingId.setText(CocoUtil.getString(R.string.invite_room_id_mobile) + ": " + local().roomId.replace("8160-", ""));
        passwordTextView_url.setText(local().invite_url);

        // invite_password holds the literal "no_password" when the room has none; any other value
        // is shown after the password label.
        if (!"no_password".equals(local().invite_password)) {
            Log.d(TAG_diaglog, "show_title_passwoerd>>>>: 该房间有密码, 显示密码文本");
            passwordTextView_password.setText(CocoUtil.getString(R.string.invite_password) + ": " + local().invite_password);
        } else {
            Log.d(TAG_diaglog, "show_title_passwoerd>>>>: 该房间没密码, 隐藏显示密码文本");
            passwordTextView_password.setVisibility(View.GONE);
        }
        // A null or empty invite title falls back to meeting_title, and the fallback is written
        // back into local() so later popups already find a title.
        if (local().invite_title == null || local().invite_title.equals("") || local().invite_title == "") {
            local().invite_title = local().meeting_title;
        }
        passwordTextView_title.setText(local().invite_title);

        passwordTextView_btn_text.setVisibility(View.VISIBLE);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);  //添加动画

        // The copy area works on raw touches: ACTION_DOWN sets it activated, ACTION_UP clears
        // that, reports the tap through CocoZhugeio and copies content. Returning true consumes
        // every event, so the view never gets a click of its own.
        contentView.findViewById(R.id.password_bt_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        password_bt_layout.setActivated(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        password_bt_layout.setActivated(false);
                        CocoZhugeio.zhugeio_W2_Click(CocoUtil.getContext(), CocoZhugeio_string.Zhugeio_invite_title_click);
                        doShareClipboard(content, dialog);
                        break;
                }
                return true;
            }
        });
        dialog.setContentView(contentView);
    }

    /**
     * Shown by show_title_passwoerd when userType is not "member". The cancel button's listener
     * gets the cancel text and a null tag, the confirm button's listener a null text and the tag
     * "dialog_anonymous".
     */
    public void anonymous_Dialog(Context context) {
        final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);

        View contentView = View.inflate(activity, R.layout.coco_anonymous_dialog, null);

        TextView anonymous_cancel = contentView.findViewById(R.id.anonymous_cancel_btn_textiew);
        TextView anonymous_ok = contentView.findViewById(R.id.anonymous_ok_btn_textiew);


        anonymous_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(anonymous_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), null, activity));
        anonymous_ok.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(anonymous_ok, dialog, null, "dialog_anonymous", activity));
        dialog.setContentView(contentView);
    }

    /**
     * Kept so dismissNetworkDialog can close the network alert later; null when no alert is
     * tracked.
     */
    private AlertDialog networkDialog;

    /**
     * Dismisses the tracked alert and clears the reference, so a second call finds null and does
     * nothing; an exception from dismiss is swallowed and leaves the field unchanged.
     */
    public void dismissNetworkDialog() {
        try {
            if (networkDialog != null) {
                networkDialog.dismiss();
                networkDialog = null;
            }

        } catch (Exception e) {
        }
    }

    /**
     * All four texts come from local()'s Restrict_* fields. The upgrade button's listener receives
     * info and the tag "limitedJoin". The cancel button's listener receives the cancel text and an
     * empty tag.
     */
    public void showLimited_join_Dialog(Context context, String info) {
        final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(activity, R.layout.coco_join_limited, null);

        TextView limited_title = contentView.findViewById(R.id.joinLimited_title);
        limited_title.setText(local().Restrict_title);
        TextView limited_content_head = contentView.findViewById(R.id.joinLimited_content_head);
        limited_content_head.setText(local().Restrict_content);
        TextView limited_cancel = contentView.findViewById(R.id.joinLimited_cancel_btn_textiew);
        limited_cancel.setText(local().Restrict_cancel);
        TextView limited_ok = contentView.findViewById(R.id.joinLimited_ok_btn_textiew);
        limited_ok.setText(local().Restrict_upgrade);

        limited_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(limited_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), "", activity));
        limited_ok.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(limited_ok, dialog, info, "limitedJoin", activity));

        dialog.setContentView(contentView);
    }

    /**
     * Outside touches do not cancel this dialog; its buttons carry the tags
     * "sharePermission_cancel" and "sharePermission_open".
     */
    public void showLimited_sharePermission_Dialog(Context context) {
        final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);
        View contentView = View.inflate(activity, R.layout.coco_share_request_open_permission, null);
        TextView sharePermission_cancel = contentView.findViewById(R.id.sharePermission_cancel_btn_textiew);
        TextView sharePermission_ok = contentView.findViewById(R.id.sharePermission_ok_btn_textiew);

        sharePermission_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(sharePermission_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), "sharePermission_cancel", activity));
        sharePermission_ok.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(sharePermission_ok, dialog, null, "sharePermission_open", activity));

        dialog.setContentView(contentView);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void showMeetingLeaveDialog() {
        // Portrait is requested before the dialog is built so the layout inflates in portrait;
        // this method never restores the previous orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //强制竖屏弹窗
        final Dialog dialog = new Dialog(activity, R.style.CocoPassword_dialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);
        View contentView = View.inflate(activity, R.layout.coco_confirm_join_new_meeting, null);
        //其中content_head当有句式分隔是会显示该句式前半段,content_tail只在有句式分隔时才会显示该句式后半段
        TextView confirm_new_meeting_content_head = contentView.findViewById(R.id.new_meeting_join_content_head);
        TextView confirm_new_meeting_content_tail = contentView.findViewById(R.id.new_meeting_join_content_tail);
        String confirm_meeting_in_progress_mobile = CocoUtil.getString(R.string.confirm_meeting_in_progress_mobile);
        // Splits the message at its first full-width comma, or at the first ASCII comma when there
        // is none. head keeps the text up to and including the comma, and tail gets the rest plus
        // "?". For "AB，CD", head is "AB，" and tail is "CD?". With no comma of either kind both
        // stay empty, so neither TextView shows text.
        String part = "，";
        String str_head = "";
        String str_tail = "";
        if (confirm_meeting_in_progress_mobile.indexOf("，") > -1) {
            str_head = confirm_meeting_in_progress_mobile.substring(0, confirm_meeting_in_progress_mobile.indexOf("，") + 1);
            str_tail = confirm_meeting_in_progress_mobile.substring(confirm_meeting_in_progress_mobile.indexOf(part) + 1) + "?";
        } else {
            part = ",";
            if (confirm_meeting_in_progress_mobile.indexOf(",") > -1) {
                str_head = confirm_meeting_in_progress_mobile.substring(0, confirm_meeting_in_progress_mobile.indexOf(",") + 1);
                str_tail = confirm_meeting_in_progress_mobile.substring(confirm_meeting_in_progress_mobile.indexOf(part) + 1) + "?";
            }
        }

        confirm_new_meeting_content_head.setText(str_head);
        confirm_new_meeting_content_tail.setText(str_tail);

        TextView new_meeting_cancel = contentView.findViewById(R.id.new_meeting_cancel_btn_textiew);
        TextView new_meeting_ok = contentView.findViewById(R.id.new_meeting_ok_btn_textiew);


        new_meeting_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(new_meeting_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), "dialog_showMeetingLeaveDialog_cancel", activity));
        new_meeting_ok.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(new_meeting_ok, dialog, null, "dialog_showMeetingLeaveDialog", activity));

        dialog.setContentView(contentView);
    }

    /**
     * Menu at the lower right with mute-all, lock-room and fast-mode rows. Each row names the
     * action opposite to the current state: with fast mode on, the fast-mode row shows the
     * turn-off text.
     */
    public void showMoreDialog(CocoLocalData local) {
        final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
        dialog.show();
        View contentView = View.inflate(activity, R.layout.coco_more_dialog, null);
        TextView more_allmute_textview = contentView.findViewById(R.id.more_muteall_textview);
        TextView more_locekroom_textview = contentView.findViewById(R.id.more_lcokroom_textview);
        TextView more_fastmode_textview = contentView.findViewById(R.id.more_fastmode_textview);

        LinearLayout ll1 = contentView.findViewById(R.id.ll1);
        LinearLayout ll3 = contentView.findViewById(R.id.ll3);
        LinearLayout ll4 = contentView.findViewById(R.id.ll4);

        View more_muteall_image = contentView.findViewById(R.id.more_muteall_imageview);
        // The mute-all icon is activated while mute-all is off.
        more_muteall_image.setActivated(!CocoLocalData.getMaster_mute_all());

        // These labels are passed to the row listeners; the mute-all text shown on screen comes
        // from R.string, but the copy handed to the listener comes from CocotoJson.get_dl.
        String text_fast_mode = CocoLocalData.getFast_mode() ? CocotoJson.get_dl("control_off_speed_mode_mobile") : CocotoJson.get_dl("control_on_speed_mode_mobile");
        String text_all_mute = CocoLocalData.getMaster_mute_all() ? CocotoJson.get_dl("control_unmute_all_mobile") : CocotoJson.get_dl("control_mute_all_mobile");
        String text_lock_room = local().isLocked ? CocotoJson.get_dl("control_unlock_mobile") : CocotoJson.get_dl("control_lock_mobile");
        more_allmute_textview.setText(CocoUtil.getString(CocoLocalData.getMaster_mute_all() ? R.string.control_unmute_all_mobile : R.string.control_mute_all_mobile));
        more_locekroom_textview.setText(local().isLocked ? CocotoJson.get_dl("control_unlock_mobile") : CocotoJson.get_dl("control_lock_mobile"));
        more_fastmode_textview.setText(CocoLocalData.getFast_mode() ? CocotoJson.get_dl("control_off_speed_mode_mobile") : CocotoJson.get_dl("control_on_speed_mode_mobile"));

        // Owners see every row. For anyone else the mute-all and lock rows and two separator views
        // are hidden, which leaves fast mode, and every row listener receives ownerHasControl =
        // false. Ownership is read from the local parameter, while the other flags come from
        // local() and CocoLocalData.
        boolean ownerHasControl = true;
        if (!local.isAmOwner()) {
            ownerHasControl = false;
            contentView.findViewById(R.id.ll1).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll3).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll3line).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll2line).setVisibility(View.GONE);
        }

        ll1.setOnTouchListener(new CocoVideoMoreDialog_TouchListener(contentView, ll1, dialog, text_all_mute, "muteAll", activity, ownerHasControl, this));
        ll3.setOnTouchListener(new CocoVideoMoreDialog_TouchListener(contentView, ll3, dialog, text_lock_room, "lockRoom", activity, ownerHasControl, this));
        ll4.setOnTouchListener(new CocoVideoMoreDialog_TouchListener(contentView, ll4, dialog, text_fast_mode, "fastMode", activity, ownerHasControl, this));


        Window window = dialog.getWindow();    //得到dialog的window
        if (window != null) {
            // BOTTOM | RIGHT gravity anchors the menu to the lower-right corner, and lp.y = 150
            // lifts it 150 px above the bottom edge; the window wraps its content in both
            // directions.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            WindowManager.LayoutParams lp = window.getAttributes();    //得到dialog的params
            lp.y = 150;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
    }

    /**
     * One-button alert with the network error text; the positive button has no listener, so
     * pressing it only closes the alert. Any exception while building or showing it is swallowed.
     */
    public void showNetworkDialog() {
        try {
            CocotoJson dialog_language = new CocotoJson();

            networkDialog = new AlertDialog.Builder(activity)
                    .setMessage(dialog_language.get_dl("info_net_error_mobile"))
                    .setPositiveButton(dialog_language.get_dl("confirm_ok_action_mobile"), null)
                    .create();
            networkDialog.show();
            // AlertDialog creates its buttons during show(), so getButton must come after show();
            // called earlier it returns null.
            networkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.coco_blue));
        } catch (Exception e) {
        }
    }

    /**
     * Button texts re-read from CocotoJson on each showOpenAVDialog call.
     */
    private String confirm_ok_action_mobile;
    private String confirm_cancel_action_mobile;

    /**
     * One caller-supplied listener serves both buttons and can tell them apart by its which
     * argument, BUTTON_POSITIVE or BUTTON_NEGATIVE. Either button also closes the dialog,
     * including when the listener is null. Both button colours are set after show() for the reason
     * noted in showNetworkDialog.
     */
    public void showOpenAVDialog(String message, DialogInterface.OnClickListener onClickListener) {
        confirm_ok_action_mobile = CocotoJson.get_dl("confirm_ok_action_mobile");
        confirm_cancel_action_mobile = CocotoJson.get_dl("confirm_cancel_action_mobile");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(confirm_ok_action_mobile, onClickListener)
                .setNegativeButton(confirm_cancel_action_mobile, onClickListener)
                .create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.coco_black));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.coco_black));
    }

    /**
     * Leave confirmation built from coco_leave_room_members: cancel passes the cancel text and an
     * empty tag, leave passes the tag "dialog_leave_members_leave".
     */
    public void showQuitDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CocoPassword_dialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);
        View contentView = View.inflate(activity, R.layout.coco_leave_room_members, null);

        TextView TextView_cancel = contentView.findViewById(R.id.leave_members_cancel_btn_textiew);
        TextView TextView_leave = contentView.findViewById(R.id.leave_members_ok_btn_textiew);


        TextView_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(TextView_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), "", activity));
        TextView_leave.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(TextView_leave, dialog, null, "dialog_leave_members_leave", activity));

        dialog.setContentView(contentView);
    }

    /**
     * Variant built from coco_leave_room_owner with a third button: end and leave have separate
     * tags, "dialog_leave_owner_end" and "dialog_leave_owner_leave". The caller picks between this
     * and showQuitDialog.
     */
    public void showQuitOwnerDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CocoPassword_dialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);

        View contentView = View.inflate(activity, R.layout.coco_leave_room_owner, null);

        TextView TextView_cancel = contentView.findViewById(R.id.leave_owner_cancel_btn_textiew);
        TextView TextView_end = contentView.findViewById(R.id.leave_owner_end_btn_textiew);
        TextView TextView_leave = contentView.findViewById(R.id.leave_owner_leave_btn_textiew);


        TextView_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(TextView_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), "", activity));
        TextView_end.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(TextView_end, dialog, null, "dialog_leave_owner_end", activity));
        TextView_leave.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(TextView_leave, dialog, null, "dialog_leave_owner_leave", activity));

        dialog.setContentView(contentView);
    }


    /**
     * Outside touches are ignored here; only the confirm button carries a tag,
     * "endShareWhiteBoard", and cancel passes the cancel text with a null tag.
     */
    public void show_confirm_cancel_share_whiteboard(Context context) {

        final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);
        View contentView = View.inflate(activity, R.layout.coco_share_whiteboard_cancel, null);
        TextView END_SHARE_WHITE_BOARD_cancel = contentView.findViewById(R.id.endShareWhiteBoard_cancel_btn_textiew);
        TextView END_SHARE_WHITE_BOARD_ok = contentView.findViewById(R.id.endShareWhiteBoard_ok_btn_textiew);

        END_SHARE_WHITE_BOARD_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(END_SHARE_WHITE_BOARD_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), null, activity));
        END_SHARE_WHITE_BOARD_ok.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(END_SHARE_WHITE_BOARD_ok, dialog, null, "endShareWhiteBoard", activity));

        dialog.setContentView(contentView);
    }

    /**
     * Same two-button shape as the whiteboard dialog above; the confirm tag is
     * "show_confirm_shareScreen".
     */
    public void show_confirm_shareScreen(Context context) {

        final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);

        View contentView = View.inflate(activity, R.layout.coco_share_screen, null);
        TextView SHARE_SCREEN_cancel = contentView.findViewById(R.id.shareScreen_cancel_btn_textiew);
        TextView SHARE_SCREEN_ok = contentView.findViewById(R.id.shareScreen_ok_btn_textiew);
        SHARE_SCREEN_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(SHARE_SCREEN_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), null, activity));
        SHARE_SCREEN_ok.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(SHARE_SCREEN_ok, dialog, null, "show_confirm_shareScreen", activity));
        dialog.setContentView(contentView);
    }


    /**
     * Bottom sheet with a left box tagged "share_whiteboard" and a right box tagged
     * "share_screen"; all box sizes are computed from the screen size before the content view is
     * attached.
     */
    public void show_share_bottom_popwindow_small(Context context) {
        int screenMaxWidth = CocoUtil.getScreenMaxWidth();
        int screenMaxHight = CocoUtil.getScreenMaxHight();
        final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
        // Gravity and animation are set on the window before show(), so the first appearance
        // already uses them.
        dialog.getWindow().setGravity(Gravity.BOTTOM); //显示在底部
        String whiteboard_text = CocoUtil.getString(R.string.control_share_content_board_mobile);
        String sharescreen_text = CocoUtil.getString(R.string.control_share_content_screen_mobile);
        dialog.getWindow().setWindowAnimations(R.style.coco_share_bottom_anim_style);  //添加动画
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(activity, R.layout.coco_share_bottom_popwindow_small, null);
        ((TextView) contentView.findViewById(R.id.sharescreen_textview)).setText(sharescreen_text);
        ImageView left_image_bg = contentView.findViewById(R.id.left_image_bg);
        TextView whiteboard_textview = contentView.findViewById(R.id.whieboard_textview);
        whiteboard_textview.setText(whiteboard_text);

        ConstraintLayout middle_line_layout = contentView.findViewById(R.id.middle_line);
        ViewGroup.LayoutParams middle_line_layout_Params = middle_line_layout.getLayoutParams();

        ImageView left_image = contentView.findViewById(R.id.left_image);
        ImageView right_image = contentView.findViewById(R.id.right_image);
        ConstraintLayout left_lan_text = contentView.findViewById(R.id.left_lan_text);
        ConstraintLayout right_lan_text = contentView.findViewById(R.id.right_lan_text);
        ConstraintLayout left_src = contentView.findViewById(R.id.left_src);
        ConstraintLayout right_src = contentView.findViewById(R.id.right_src);

        ConstraintLayout share_outside = contentView.findViewById(R.id.share_outside);
        ViewGroup.LayoutParams share_outside_Params = share_outside.getLayoutParams();

        // These LayoutParams are changed in place without setLayoutParams; the new sizes take
        // effect because the views are measured only after setContentView attaches them.
        ViewGroup.LayoutParams left_lan_text_Params = left_lan_text.getLayoutParams();
        ViewGroup.LayoutParams right_lan_text_Params = right_lan_text.getLayoutParams();

        ViewGroup.LayoutParams left_src_Params = left_src.getLayoutParams();
        ViewGroup.LayoutParams right_src_Params = right_src.getLayoutParams();

        if (CocoUtil.getOrientation_isPortrait()) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            //竖屏：中心区域高度与两侧盒子宽度都按屏幕宽度的比例计算
            middle_line_layout_Params.height = (int) (CocoUtil.getScreenMaxWidth() * 0.3964);
            // For a 1080 px wide screen, 1080 × 0.3964 = 428.1, truncated to 428 px for the middle
            // height and each of the four side widths.
            int sideLength = (int) (screenMaxWidth * 0.3964);
            left_src_Params.width = sideLength;
            right_src_Params.width = sideLength;
            left_lan_text_Params.width = sideLength;
            right_lan_text_Params.width = sideLength;
        } else {
            ConstraintLayout bot_line_layout = contentView.findViewById(R.id.bot_line);
            ViewGroup.LayoutParams bot_line_layout_Params = bot_line_layout.getLayoutParams();
            ViewGroup.MarginLayoutParams bot_line_layout_Params_bg = (ViewGroup.MarginLayoutParams) bot_line_layout_Params;
            // Landscape sets side margins on the bottom line of screen width × 0.08164: for 2340
            // px that gives 191 px, and the window below is 2340 × 0.8 = 1872 px wide.
            int marginA = (int) (screenMaxWidth * 0.08164);
            bot_line_layout_Params_bg.setMargins(marginA, 0, marginA, 0);
            double heightRatio = 0;
            //横屏：按屏幕宽度和是否平板选择占屏幕高度的比例
            if (screenMaxWidth > 1420) {
                if (CocoUtil.isPad(activity.getApplicationContext())) {
                    heightRatio = 0.3564;
                } else {
                    heightRatio = 0.4564;
                }
            } else {
                heightRatio = 0.5364;
            }
            // For a 2340 × 1080 phone: the width exceeds 1420 and it is not a pad, so the ratio is
            // 0.4564, and 1080 × 0.4564 = 492.9 truncates to 492 px. A width of 1420 or less
            // always uses 0.5364.
            int sideLength = (int) (screenMaxHight * heightRatio);
            middle_line_layout_Params.height = sideLength;
            left_src_Params.width = sideLength;
            right_src_Params.width = sideLength;
            left_lan_text_Params.width = sideLength;
            right_lan_text_Params.width = sideLength;

            left_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            right_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            dialog.getWindow().setLayout((int) (screenMaxWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        //显示模式选择
        if (local().Scene_Mode.equals("education")) {
            // In "education" mode the whiteboard label and left box are hidden, and the right box
            // and its label stretch to full width, so only screen sharing remains. Scene_Mode must
            // be non-null because equals is called on it.
            whiteboard_textview.setVisibility(View.GONE);
            left_src.setVisibility(View.GONE);
            whiteboard_textview.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            right_src_Params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            right_lan_text_Params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            right_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The close control dismisses the sheet directly, without any tagged listener.
        contentView.findViewById(R.id.DialogFragment_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        left_src.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(left_src, dialog, null, "share_whiteboard", activity));
        right_src.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(right_src, dialog, null, "share_screen", activity));
        dialog.setContentView(contentView);
    }

    /**
     * Entry point for the invite popup. A null userType is defaulted to "member" and stored in
     * local(). Members either reuse the cached invite or fetch a new share link; any other
     * userType gets anonymous_Dialog instead.
     */
    public void show_title_passwoerd(Context context) {
        Log.d(TAG_diaglog, "show_title_passwoerd>>>>:  未已储存过信息，开始请求");
        if (local().userType == null) {
            local().userType = "member";
        }

        if (local().userType.equals("member")) {
            try {
                // Cache hit only when the password has not changed since the last request and both
                // invite_title and invite_url are set. invite_password must be non-null here; a
                // null one throws, the catch below logs it, and nothing is shown.
                if (local().invite_password.equals(local().old_password) && local().invite_title != null && local().invite_url != null) {
                    popup_password();
                } else {
                    Log.d(TAG_diaglog, "show_title_passwoerd>>>>:  未已储存过信息，开始请求");
                    // 从服务端获取分享链接信息

                    String url = CocoHttpsUtil.url_meeting_share_link + "?id=" + local().meetingId;
                    // Requests url_meeting_share_link with "?id=" and meetingId appended, e.g.
                    // meetingId 42 gives "...?id=42", using the headers from
                    // CocoHttpsUtil.createHeader.
                    new CocoHttpGetTask(okHttpClient(), url, CocoHttpsUtil.createHeader(CocoUtil.getContext()), new CocoHttpCallBack() {
                        @Override
                        public void onCallback(String json) {
                            // When parseResultNone returns null, nothing is shown. On success,
                            // content is rebuilt and old_password is synced so the next call hits
                            // the cache. invite_url is stored before popup_password reads it.
                            JsonObject parseData = CocoHttpsUtil.parseResultNone(getThis(), json);
                            if (parseData != null) {
                                Log.d(TAG_diaglog, "show_title_passwoerd>>>>: 开始请求成功，开始弹出");
                                String meetingUrl = CocoHttpsUtil.parseUrl(parseData);
                                content = getShareContent(meetingUrl);
                                if (!local().invite_password.equals(local().old_password)) {
                                    Log.d(TAG_diaglog, "show_title_passwoerd>>>>: 密码发生改变，新:老 >>>" + local().invite_password + " : " + local().old_password);
                                    local().old_password = local().invite_password;
                                }
                                local().invite_url = meetingUrl;
                                //弹出布局
                                popup_password();
                            }
                        }
                    }).execute();
                }
            } catch (Exception e) {
                Log.e(TAG_diaglog, "show_title_passwoerd>>>>: 报错！！！！" + e.toString());
            }
        } else {
            anonymous_Dialog(activity);
        }
    }

    /**
     * Confirms a fast-mode toggle, worded for the opposite of the current state. When fast mode is
     * off, the title is the turn-on text, the confirm text is split at its comma as in
     * showMeetingLeaveDialog, and the tail is shown. When it is on, the title is the turn-off
     * text, the head is the close text plus "?", and the tail is hidden.
     */
    public void showfast_mode_dialog() {
        final Dialog dialog = new Dialog(activity, R.style.CocoPassword_dialogTheme);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);
        View contentView = View.inflate(activity, R.layout.coco_faset_mode, null);
        //其中content_head当有句式分隔是会显示该句式前半段,content_tail只在有句式分隔时才会显示该句式后半段
        TextView fast_content_head = contentView.findViewById(R.id.fast_content_head);
        TextView fast_content_tail = contentView.findViewById(R.id.fast_content_tail);
        TextView fast_title = contentView.findViewById(R.id.fast_title);
        if (!CocoLocalData.getFast_mode()) {
            fast_title.setText(CocoUtil.getString(R.string.control_on_speed_mode_mobile));
            String confirm_turn_on_speed_mode_mobile = CocoUtil.getString(R.string.confirm_turn_on_speed_mode_mobile);
            String part = "，";
            String str_head = "";
            String str_tail = "";
            if (confirm_turn_on_speed_mode_mobile.indexOf("，") > -1) {
                str_head = confirm_turn_on_speed_mode_mobile.substring(0, confirm_turn_on_speed_mode_mobile.indexOf("，") + 1);
                str_tail = confirm_turn_on_speed_mode_mobile.substring(confirm_turn_on_speed_mode_mobile.indexOf(part) + 1) + "?";
            } else {
                part = ",";
                if (confirm_turn_on_speed_mode_mobile.indexOf(",") > -1) {
                    str_head = confirm_turn_on_speed_mode_mobile.substring(0, confirm_turn_on_speed_mode_mobile.indexOf(",") + 1);
                    str_tail = confirm_turn_on_speed_mode_mobile.substring(confirm_turn_on_speed_mode_mobile.indexOf(part) + 1) + "?";
                }
            }

            fast_content_head.setText(str_head);
            fast_content_tail.setText(str_tail);
            // For "X，Y" head is "X，" and tail "Y?"; with no comma both are empty, yet the tail
            // view is still made visible.
            fast_content_tail.setVisibility(View.VISIBLE);
        } else {
            fast_title.setText(CocoUtil.getString(R.string.control_off_speed_mode_mobile));
            fast_content_head.setText(CocoUtil.getString(R.string.confirm_close_mobile) + "?");
            fast_content_tail.setVisibility(View.GONE);
        }

        TextView fast_cancel = contentView.findViewById(R.id.fast_cancel_btn_textiew);
        TextView fast_ok = contentView.findViewById(R.id.fast_ok_btn_textiew);


        fast_cancel.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(fast_cancel, dialog, CocoUtil.getString(R.string.confirm_cancel_action_mobile), null, activity));
        // Only the confirm button carries a tag, "dialog_fast"; cancel passes the cancel text with
        // a null tag.
        fast_ok.setOnTouchListener(new CocoVideoDialogHelp_TouchListener(fast_ok, dialog, null, "dialog_fast", activity));

        dialog.setContentView(contentView);
    }

}
