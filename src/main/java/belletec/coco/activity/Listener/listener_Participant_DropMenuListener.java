/*
 * Handles clicks on a participant row's drop-menu button or on a mic/camera button. It runs in two
 * modes chosen by the constructor: popup mode, where a PopupWindow and its content view are
 * supplied, and type mode, where a button image and an action type are supplied. Each click copies
 * the clicked user's state into the static CocoUserListData fields. It then runs the action named
 * by type, which may emit a socket event for audio or video. Finally it shows the button's "down"
 * image, switches it back to "up" after about 50 ms, and in popup mode toggles the popup and
 * attaches touch listeners to its two rows.
 */
package belletec.coco.activity.Listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.DralogFragment.fragment_Participant_TouchListener;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserData;
import belletec.coco.model.CocoUserListData;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.util.CocoUtil;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Click listener for a participant's drop-down menu / mic-camera button
 */
public class listener_Participant_DropMenuListener implements View.OnClickListener {

    private PopupWindow popupWindow = null;
    private String TAG = "DialogFragment_ParticipantPAge:>> ";  //log 标志
    private Context context;
    private CocoVideoActivity activity;
    private CocoUserData user;
    private String type = null;
    /**
     * One Intent with action "setSingle" is reused for every broadcast; its "setSingle" extra is
     * overwritten with the latest action before each send.
     */
    private Intent setSingle = new Intent("setSingle");
    private int mkf_sxt_down = R.drawable.userlist_page_participant_item_sxt_mkf_down;
    private int mkf_sxt_up = R.drawable.userlist_page_participant_item_sxt_mkf_up;
    private ImageView userlist_dropMenu;
    private LinearLayout userlist_ll3;
    private LinearLayout userlist_ll4;
    private TextView ll3text;
    private TextView ll4text;
    private String participants_mute_mobile;
    private String participants_unmute_mobile;
    private String participants_stop_video_mobile;
    private String participants_start_video_mobile;

    private ImageView mkf_sxt_img;
    private List<CocoUserData> mUsers;
    private ImageView mkf;
    private int position;
    private View view;

    /**
     * Popup mode: view is the popup's content view, and ll3text and ll4text are looked up in it.
     * type stays null, so clicks only open the menu.
     */
    public listener_Participant_DropMenuListener(CocoVideoActivity activity, Context context, CocoUserData user, View view,
                                                 List<CocoUserData> mUsers, int position, PopupWindow popupWindow,
                                                 ImageView userlist_dropMenu, ImageView mkfImg)
    {
        this.mUsers = mUsers;
        this.position = position;
        this.popupWindow = popupWindow;
        this.context = context;
        this.activity = activity;
        this.user = user;
        this.view = view;
        this.mkf = mkfImg;
        this.userlist_dropMenu = userlist_dropMenu;
        ll3text = view.findViewById(R.id.ll3text);
        ll4text = view.findViewById(R.id.ll4text);
        initial();
    }
    /**
     * Type mode: popupWindow and view stay null, so initial() does nothing. onClick animates
     * mkf_sxt_img and dispatches on type.
     */
    public listener_Participant_DropMenuListener(CocoVideoActivity activity, CocoUserData user, List<CocoUserData> mUsers, int position,ImageView mkf_sxt_img,String type) {
        this.mUsers = mUsers;
        this.position = position;
        this.activity = activity;
        this.user = user;
        this.mkf_sxt_img = mkf_sxt_img;
        this.type = type;
        initial();
    }
    /**
     * initial()初始化数据
     */
    private void initial() {
        // Only popup mode reaches this setup. In type mode the mute and video strings and the two
        // row layouts are never loaded.
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.coco_password_anim_style);
            // Replaces any dismiss listener set on this window before the constructor ran.
            popupWindow.setOnDismissListener(null);
            popupWindow.setClippingEnabled(false);                          //窗口显示可超过屏幕
            participants_mute_mobile = CocoUtil.getString(R.string.participants_mute_mobile);//mute
            participants_unmute_mobile = CocoUtil.getString(R.string.participants_unmute_mobile);//unmute
            participants_stop_video_mobile = CocoUtil.getString(R.string.participants_stop_video_mobile);//close vedio
            participants_start_video_mobile = CocoUtil.getString(R.string.participants_start_video_mobile);//open vedio
            userlist_ll3 = view.findViewById(R.id.userlist_ll3);
            userlist_ll4 = view.findViewById(R.id.userlist_ll4);
        }

    }


    /**
     * Toggles the popup window below the microphone icon
     */
    private void popWindowDisplay() {
        // Toggles the popup: a click while it is showing dismisses it, otherwise it opens anchored
        // below the microphone icon with no offset.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(mkf, 0, 0);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Restores the "up" background about 50 ms after onClick set "down". It sleeps on a new thread
     * and posts the change to the UI thread. If the sleep is interrupted, the reset is skipped and
     * the button keeps the "down" image.
     */
    private void runnable()
    {
        //用一个辅助线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //延时50毫秒
                    Thread.sleep(50);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Picks the same view as onClick: the drop-menu image in popup mode,
                            // otherwise the mic/camera image.
                            ImageView mkf_sxt = popupWindow != null?userlist_dropMenu:mkf_sxt_img;
                            mkf_sxt.setBackgroundResource(R.drawable.userlist_page_participant_item_sxt_mkf_up);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * New touch listeners are built on every click, so the rows always reflect the user of the
     * latest click. The last argument before the text view is true when that user is the room
     * owner.
     */
    private void setTouchListenter()
    {
        if (popupWindow != null)
        {
            fragment_Participant_TouchListener change_admin_listener = new fragment_Participant_TouchListener(userlist_ll3, popupWindow, null, "change_admin",
            activity, user.uid == CocoLocalData.ownerUid,ll3text);
            userlist_ll3.setOnTouchListener(change_admin_listener);
            fragment_Participant_TouchListener userlist_forcedToLeave_listener = new fragment_Participant_TouchListener(userlist_ll4, popupWindow, null, "userlist_forcedToLeave",
            activity, user.uid == CocoLocalData.ownerUid,ll4text);
            userlist_ll4.setOnTouchListener(userlist_forcedToLeave_listener);
        }

    }

    private void switch_event(String type)
    {

        // A null type (popup mode) is treated as "" so the string switch cannot be given null.
        if(type == null)
        {
            type = "";
        }
        switch (type)
        {
            // Case labels must match exactly: the mute action is "setsingleMute" with a lowercase
            // s, the video action "setSingleVideo". Any other string does nothing.
            case "setsingleMute":
                setSingleMute();
                break;
            case "setSingleVideo":
                setSingleVideo();
                break;
            case "":
                break;
        }
    }


    /**
     * 为当前选中用户设置语音
     * @param adminVoice 管理员设置的语音状态
     */
    public void inSocket_singleMute(boolean adminVoice)
    {
        // Reads the target from the CocoUserListData fields that onClick filled in, so it must run
        // after those are set.
        JsonObject room = new JsonObject();
        // If the selected user is the local user, the adminVoice argument is ignored. It then
        // emits the inverse of the user's own mic state and tells the activity by broadcast. For
        // example, with the mic open it sends voice=false.
        if (CocoUserListData.getShort_Uid() == CocoLocalData.muid)
        {
            //是自己
            room.addProperty("voice", !CocoUserListData.getUserOperationAudio());
            CocoIOSocket.instance().emitJson("USER_OPERATION_AUDIO", room.toString());
            setSingle.putExtra("setSingle","setSingleVoice");
            activity.sendBroadcast(setSingle);
        }
        else
        {
            // For another user, it sends that user's uid as a string together with the requested
            // admin audio state.
            room.addProperty("uid", CocoUserListData.getUid());
            room.addProperty("adminVoice", adminVoice);
            CocoIOSocket.instance().emitJson("ADMIN_OPERATION_AUDIO", room.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // These static fields must be written before switch_event, because setSingleMute and
        // setSingleVideo read the target user only from them. position is the adapter position
        // captured when the listener was created.
        CocoUserListData.setshort_Uid(mUsers.get(position).uid);
        CocoUserListData.setUid(String.valueOf(mUsers.get(position).uid));
        CocoUserListData.setName(String.valueOf(mUsers.get(position).name));
        CocoUserListData.setAdminVoice(mUsers.get(position).isAdminOpenMic());
        CocoUserListData.setAdminVideo(mUsers.get(position).isAdminOpenCamera());
        CocoUserListData.setUserOperationVideo(mUsers.get(position).isOpenCamera());
        CocoUserListData.setUserOperationAudio(mUsers.get(position).isOpenMic());
        switch_event(type);
        // Example: in popup mode the row's drop-menu image goes to "down"; in type mode the passed
        // mic/camera image does.
        ImageView mkf_sxt = popupWindow != null?userlist_dropMenu:mkf_sxt_img;
        mkf_sxt.setBackgroundResource(R.drawable.userlist_page_participant_item_sxt_mkf_down);

        // Starts the delayed reset back to "up", which produces a brief pressed look.
        runnable();
        if (popupWindow != null)
        {
            popWindowDisplay();
        }
        // Runs on every click; outside popup mode it returns without doing anything.
        setTouchListenter();
    }

    /**
     * 设置单个语音
     */
    public void setSingleMute()
    {
        // Asks for the opposite of the current admin audio state; for example, if getAdminVoice()
        // is true, it sends adminVoice=false for another user.
        inSocket_singleMute(!CocoUserListData.getAdminVoice());
    }

    /**
     * 设置单个视频
     */
    public void setSingleVideo()
    {
        // Same toggle for video: an admin video state of true is sent as false.
        setSingleVideo(!CocoUserListData.getAdminVideo());
    }
    /**
     * 为当前选中用户设置视频
     * @param adminVideo 管理员设置的视频状态
     */
    public void setSingleVideo(boolean adminVideo)
    {

        JsonObject room = new JsonObject();
        // For the local user the argument is ignored and the inverse of their own camera state is
        // emitted, then broadcast with "setSingleVideo". For anyone else, ADMIN_OPERATION_VIDEO
        // carries the uid and the requested state.
        if (CocoUserListData.getShort_Uid() == CocoLocalData.muid)
        {
            //是自己
            room.addProperty("video", !CocoUserListData.getUserOperationVideo());
            CocoIOSocket.instance().emitJson("USER_OPERATION_VIDEO", room.toString());
            setSingle.putExtra("setSingle","setSingleVideo");
            activity.sendBroadcast(setSingle);
        }
        else
        {
            room.addProperty("uid", CocoUserListData.getUid());
            room.addProperty("adminVideo", adminVideo);
            CocoIOSocket.instance().emitJson("ADMIN_OPERATION_VIDEO", room.toString());
        }
    }
}
