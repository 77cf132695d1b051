/*
 * Handles presses on buttons in the meeting's participant list and turns a completed tap into an
 * action. onTouch gives whichever view it was built with (the LinearLayout first, then the
 * TextView, else the mic/camera ImageView) a pressed background chosen by switch_color. A move
 * outside the view cancels the tap, and on release switch_event runs the action named by
 * popup_button_type. The actions copy the chosen user into the static CocoUserListData and emit
 * socket events, call the server, or fetch a share link that goes to the clipboard or to WeChat. A
 * popup menu, when present, is dismissed 150 ms after the tap.
 */
package belletec.coco.activity.DralogFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import belletec.coco.CocoConfig;
import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.activity.cocoVideoActivityJava.CocoEmitJson;
import belletec.coco.dialog.CocoBottomDialog;
import belletec.coco.http.CocoHttpCallBack;
import belletec.coco.http.CocoHttpGetTask;
import belletec.coco.http.CocoHttpJsonTask;
import belletec.coco.http.CocoHttpsUtil;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserData;
import belletec.coco.model.CocoUserListData;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;
import belletec.coco.util.TencentUtil;
import belletec.coco.zhugeio.CocoZhugeio;
import belletec.coco.zhugeio.CocoZhugeio_string;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constructor fills a different subset of fields, and the touch and action code picks its
 * target by which ones are non-null. A button's popup_button_type therefore has to match its
 * constructor: the mute and video types need mUsers and position from the last constructor, and
 * change_admin and userlist_forcedToLeave need dropmenu_textView, which only the first constructor
 * sets.
 */
public class fragment_Participant_TouchListener extends CocoRtcBaseActivity implements View.OnTouchListener{

    private String type;
    /**
     * Set when a tap starts its action and cleared once the popup is dismissed, or at once when
     * there is no popup, so taps during the 150 ms dismissal delay do not run the action a second
     * time.
     */
    private boolean isup = false;
    /**
     * One intent is reused for every broadcast; its extra is overwritten before each send to say
     * whether the local user's voice or video changed.
     */
    private Intent setSingle = new Intent("setSingle");
    private String toast_string = null;
    /**
     * Cleared when a move leaves the view's bounds so ACTION_UP skips the action; the reset at the
     * end of onTouch sets it again after DOWN, inside-MOVE and completed UP events.
     */
    private boolean isclick = true;
    private double move_x = 0;
    private double move_y = 0;
    /**
     * Width and height of the pressed view, captured on ACTION_DOWN and used as the bounds for the
     * move test in view-local coordinates.
     */
    private double view_x = 0;
    private double view_y = 0;
    private Context fragment_context;
    private LinearLayout linearLayout = null;
    /**
     * Pressed background; it stays 0 for types switch_color does not handle, and
     * setBackgroundResource(0) then removes the background while pressed.
     */
    private int click_drawable = 0;
    /**
     * Released background; switch_color replaces it only for the mic/camera and bottom-bar types,
     * so the menu-row types keep this default.
     */
    private int un_click_drawable = R.drawable.coco_more_dialog_bg;
    private String popup_button_type;
    private PopupWindow popupWindow;
    boolean isOwner = false;
    private CocoVideoActivity cocoVideoActivity;
    private List<CocoUserData> mUsers;
    private int position;
    private TextView dropmenu_textView = null;
    private TextView textView = null;
    private CocoUserData user;
    private boolean hasReceiver = false;
    /**
     * Set by each share-link response to whether it parsed; doShareLink returns this field.
     */
    private boolean url_succ = true;
    private boolean hasReceiver_close = false;
    private String title = null;
    private String description = null;
    private String APP_ID = null;
    /**
     * Share URL from the last parsed share-link response, placed in the WeChat message by
     * wechat_jump.
     */
    private String wechat_url = null;
    private String TAG_add = "参会人-添加>>>>> ";
    private int mkf_sxt_down = R.drawable.userlist_page_participant_item_sxt_mkf_down;
    private int mkf_sxt_up = R.drawable.userlist_page_participant_item_sxt_mkf_up;
    private ImageView mkf_sxt_img;
    /**
     * Rebuilt on each parsed share-link response with url, title, description and, when it is
     * non-null, the password.
     */
    private HashMap<String,String> info;

    /**
     * For popup menu rows: bg_view takes the pressed background and dropmenu_textView the red or
     * black text colour. The activity is cast to CocoVideoActivity, so a non-null Activity of
     * another type throws ClassCastException.
     */
    public fragment_Participant_TouchListener(LinearLayout bg_view , PopupWindow popupWindow , String toast_string, String popup_button_type, Activity activity, boolean isOwner , TextView dropmenu_textView){
        this.linearLayout = bg_view;
        this.popupWindow = popupWindow;
        this.toast_string = toast_string;
        this.cocoVideoActivity = (CocoVideoActivity) activity;
        this.popup_button_type = popup_button_type;
        this.isOwner = isOwner;
        this.dropmenu_textView = dropmenu_textView;
    }
    /**
     * Leaves cocoVideoActivity null, so an invite_bottom tap through this constructor logs and
     * returns in invite_button instead of opening the share dialog.
     */
    public fragment_Participant_TouchListener(TextView textView , String toast_string, String popup_button_type, PopupWindow popupWindow_l, Context context){
        this.fragment_context = context;
        this.textView = textView;
        this.toast_string = toast_string;
        this.popup_button_type = popup_button_type;
        this.popupWindow = popupWindow_l;
    }

    public fragment_Participant_TouchListener(TextView textView , String toast_string, String popup_button_type, PopupWindow popupWindow_l, Context context,Activity activity){
        this.fragment_context = context;
        this.textView = textView;
        this.toast_string = toast_string;
        this.popup_button_type = popup_button_type;
        this.cocoVideoActivity = (CocoVideoActivity) activity;
        this.popupWindow = popupWindow_l;
    }

    /**
     * For a participant's mic or camera icon: mUsers and position identify the user that
     * sxt_mkf_option copies, and popupWindow is null, so a tap is not followed by a dismissal and
     * isup is cleared at once.
     */
    public fragment_Participant_TouchListener(CocoVideoActivity activity,CocoUserData user, List<CocoUserData> mUsers, int position, ImageView imageView, String button_type) {
        this.mUsers = mUsers;
        this.position = position;
        this.popup_button_type = button_type;
        this.cocoVideoActivity =  activity;
        this.popupWindow = null;
        this.user = user;
        this.mkf_sxt_img = imageView;
    }

    /**
     * Reached from doShareLink after the share text is built. The static
     * CocoBottomDialog.wechat_button chooses between sending to WeChat, which relies on
     * wechat_url, title and description already being set, and copying the text to the clipboard
     * with a toast. The analytics click is recorded in both cases.
     */
    private void doShareClipboard(String content) {
        if (CocoBottomDialog.wechat_button){
            wechat_jump();
        }else {
            ClipboardManager myClipboard = (ClipboardManager) CocoUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            myClipboard.setPrimaryClip(ClipData.newPlainText("Label", content));
            CocoUtil_Toast.toast(CocoUtil.getContext().getApplicationContext(), CocoUtil.getString(R.string.invite_copied_invitation_mobile));
        }
        CocoZhugeio.zhugeio_W2_Click(CocoUtil.getContext().getApplicationContext(),CocoZhugeio_string.Zhugeio_canhuiren_copyinvite);
    }


    /**
     * Sets the title and description fields as a side effect, and doShareLink's info map and
     * wechat_jump read them afterwards. For a user Ann in room 123 the result is Ann plus the
     * title string, a blank line, the room-id label with ": 123", a blank line, then the password
     * and a blank line when there is one, and finally the URL.
     */
    private String getShareContent(String url) {
        CocoLocalData localData = local();
        StringBuffer sb = new StringBuffer();
        sb.append(localData.me.name).append(CocoUtil.getString(R.string.invite_meeting_title_mobile));
        title = sb.toString();
        sb.delete(0, sb.length());
        sb.append(CocoUtil.getString(R.string.invite_room_id_mobile) + ": ").append(localData.roomName);
        description = sb.toString();
        sb.delete(0, sb.length());
        // A meeting without a password carries "no_password" (never null, see initData).
        if (!"no_password".equals(localData.invite_password)) {
            sb.append(title).append("\n\n").append(description).append("\n\n").append("").append(localData.invite_password).append("\n\n").append(url);
        } else {
            sb.append(title).append("\n\n").append(description).append("\n\n").append(url);
        }
        return sb.toString();
    }

    /**
     * The share dialog's click requests the link with flag 1, so the response is passed on to
     * doShareClipboard.
     */
    private void invite_button(){
        if (cocoVideoActivity == null){
            Log.e("报错", "invite_button: cocoVideoActivity获取为null");
            return;
        }
        CocoBottomDialog cocoBottomDialog = new CocoBottomDialog();
        cocoBottomDialog.showShare(cocoVideoActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShareLink(1);
            }
        });
    }

    /**
     * The parameter shadows the field. Waits 150 ms on a new thread and then posts to the main
     * looper, because restoring the background and dismissing the PopupWindow have to run on the
     * UI thread; clearing isup there re-enables taps.
     */
    private void runnable_popupWindow(PopupWindow popupWindow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(150);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (linearLayout != null) linearLayout.setBackgroundResource(un_click_drawable);
                            isup = false;
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    Log.d("报错", "run: "+e.toString());
                }
            }
        }).start();
    }
    /**
     * Types not listed leave click_drawable as it was, 0 unless an earlier press on this listener
     * set it. The change_admin and userlist_forcedToLeave cases also turn dropmenu_textView red,
     * so they need the first constructor.
     */
    @SuppressLint("ResourceType")
    private void switch_color(String popup_button_type) {
        switch (popup_button_type) {
            case "setsingleMute":
            case "setSingleVideo":
                this.click_drawable = mkf_sxt_down;
                this.un_click_drawable = mkf_sxt_up;
                break;
            case "change_admin":
                this.click_drawable = R.drawable.coco_dropmenu_dialog_button_top;
                dropmenu_textView.setTextColor(Color.RED);
                break;
            case "userlist_forcedToLeave":
                this.click_drawable = R.drawable.coco_dropmenu_dialog_button_bottom;
                dropmenu_textView.setTextColor(Color.RED);
                break;
            case "mute_all_bottom":
            case "unmute_all_bottom":
            case "invite_bottom":
                this.un_click_drawable = R.drawable.coco_userlist_participants_bottom_up;
                this.click_drawable = R.drawable.coco_userlist_participants_bottom_down;
                break;
        }
    }

    /**
     * Called once per completed tap from onTouch. The mute and video cases copy the tapped user
     * into CocoUserListData first, because setSingleMute and setSingleVideo read their flags back
     * from there. change_admin and userlist_forcedToLeave use whatever uid CocoUserListData holds,
     * which in this class only sxt_mkf_option stores. An empty or unlisted type does nothing.
     */
    private void switch_event(String popup_button_type) {
        CocoEmitJson emitJson = new CocoEmitJson();
        switch (popup_button_type) {
            case "setsingleMute":
                sxt_mkf_option();
                setSingleMute();
                break;
            case "setSingleVideo":
                sxt_mkf_option();
                setSingleVideo();
                break;
            case "change_admin":
                change_admin();
                break;
            case "userlist_forcedToLeave":
                userlist_forcedToLeave();
                break;
            case "mute_all_bottom":
                emitJson.emitIosSocket_muteAll(true);
                break;
            case "unmute_all_bottom":
                emitJson.emitIosSocket_muteAll(false);
                break;
            case "invite_bottom":
                invite_button();
                break;
            case "":
                break;
        }
    }
    /**
     * Needs mUsers and position from the fourth constructor, since the others leave mUsers null.
     * Stores both the short uid, compared with CocoLocalData.muid, and its string form, sent in
     * socket payloads.
     */
    private void sxt_mkf_option(){
        CocoUserListData.setshort_Uid(mUsers.get(position).uid);
        CocoUserListData.setUid(String.valueOf(mUsers.get(position).uid));
        CocoUserListData.setName(String.valueOf(mUsers.get(position).name));
        CocoUserListData.setAdminVoice(mUsers.get(position).isAdminOpenMic());
        CocoUserListData.setAdminVideo(mUsers.get(position).isAdminOpenCamera());
        CocoUserListData.setUserOperationVideo(mUsers.get(position).isOpenCamera());
        CocoUserListData.setUserOperationAudio(mUsers.get(position).isOpenMic());
    }


    public void change_admin() {
        change_admin_url();
    }

    /**
     * Posts {uid, meetingId} as JSON; the callback emits CHANGE_ADMIN with the same stored uid
     * without inspecting result.
     */
    public void change_admin_url() {
        Map<String,Object> map = new HashMap<>();
        map.put("uid",CocoUserListData.getUid());
        map.put("meetingId",local().meetingId);
        String json = CocoHttpsUtil.createJson(map);
        CocoHttpJsonTask task = new CocoHttpJsonTask(okHttpClient(), CocoHttpsUtil.url_meeting_change_admin,
                CocoHttpsUtil.createHeader(cocoVideoActivity), json,
                new CocoHttpCallBack() {
                    @Override
                    public void onCallback(String result) {
                        CocoIOSocket.instance().emit("CHANGE_ADMIN",CocoUserListData.getUid());
                    }
                });
        task.execute();
    }

    /**
     * Returning true without calling super consumes every touch dispatched to this activity's
     * window before any of its views sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Requests the share link for the current meeting by id. On a parsed response it stores the
     * URL and text fields and fills info; with flag 1 it also passes the share text on, while any
     * other flag only updates the fields. A response that does not parse sets url_succ to false.
     */
    public boolean doShareLink(int flag) {
        CocoHttpGetTask get = new CocoHttpGetTask(okHttpClient(), CocoHttpsUtil.url_meeting_share_link + "?id=" + local().meetingId, CocoHttpsUtil.createHeader(this),
                new CocoHttpCallBack() {
                    @Override
                    public void onCallback(String result) {
                        JsonObject json = CocoHttpsUtil.parseResultNone(getThis(), result);
                        if (json != null) {
                            url_succ = true;
                            String url = CocoHttpsUtil.parseUrl(json);
                            String shareContent = getShareContent(url);
                            wechat_url = url;
                            info = new HashMap<>();
                            info.put("url",url);
                            info.put("title",title);
                            info.put("description",description);
                            // Only null is excluded here, whereas getShareContent treats
                            // "no_password" as no password, so that value is still stored in info.
                            if (local().invite_password!=null){
                                info.put("password",""+local().invite_password);
                            }
                            if (flag == 1) {
                                doShareClipboard(shareContent);
                            }
                        } else {
                            url_succ = false;
                        }
                    }
                });
        get.execute();
        return url_succ;
    }

    /**
     * For the local user (short uid equal to CocoLocalData.muid) the adminVoice argument is
     * ignored. It emits USER_OPERATION_AUDIO with the inverse of the stored mic state and
     * broadcasts setSingleVoice; for example, an open mic (true) sends voice false. For anyone
     * else it emits ADMIN_OPERATION_AUDIO with the target uid and adminVoice.
     */
    public void inSocket_singleMute(boolean adminVoice) {
        JsonObject json = new JsonObject();
        if (CocoUserListData.getShort_Uid() == CocoLocalData.muid) {
            json.addProperty("voice", !CocoUserListData.getUserOperationAudio());
            CocoIOSocket.instance().emitJson("USER_OPERATION_AUDIO", json.toString());
            setSingle.putExtra("setSingle", "setSingleVoice");
            cocoVideoActivity.sendBroadcast(setSingle);
        } else {
            json.addProperty("uid", CocoUserListData.getUid());
            json.addProperty("adminVoice", adminVoice);
            CocoIOSocket.instance().emitJson("ADMIN_OPERATION_AUDIO", json.toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses getAction, not getActionMasked, so a second finger's pointer down and up carry
        // index bits and fall to the default branch.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("手势：>> ", "onTouch: ACTION_DOWN");
                switch_color(popup_button_type);
                if (linearLayout != null) {
                    linearLayout.setBackgroundResource(click_drawable);
                    // The size is captured now because MOVE coordinates are relative to the view,
                    // so "inside" means 0 to width and 0 to height.
                    view_x = linearLayout.getWidth();
                    view_y = linearLayout.getHeight();
                } else if (textView != null) {
                    textView.setBackgroundResource(click_drawable);
                    view_x = textView.getWidth();
                    view_y = textView.getHeight();
                }else {
                    mkf_sxt_img.setBackgroundResource(click_drawable);
                    view_x = mkf_sxt_img.getWidth();
                    view_y = mkf_sxt_img.getHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("手势：>> ", "onTouch: ACTION_MOVE");
                move_x = event.getX();
                move_y = event.getY();
                // For a 200x80 view, x = 210 or y = -3 counts as leaving, while x = 150 with y =
                // 40 counts as inside.
                if (move_x < 0 || move_x > view_x || move_y < 0 || move_y > view_y) {
                    if (linearLayout != null) {
                        linearLayout.setBackgroundResource(un_click_drawable);
                        // Safe to call here only because the first constructor sets
                        // dropmenu_textView together with linearLayout.
                        dropmenu_textView.setTextColor(Color.BLACK);
                    } else if (textView != null) {
                        textView.setBackgroundResource(un_click_drawable);
                    }else {
                        mkf_sxt_img.setBackgroundResource(un_click_drawable);
                    }
                    // finger left the view: the following ACTION_UP is not a click
                    isclick = false;
                    // Returning here skips the isclick reset at the bottom, so the cancellation is
                    // still recorded when ACTION_UP arrives.
                    return true;
                } else {
                    // Moving back inside restores the pressed look, and the break then reaches the
                    // reset below, so a finger that returns before lifting still counts as a tap.
                    if (linearLayout != null) {
                        linearLayout.setBackgroundResource(click_drawable);
                        dropmenu_textView.setTextColor(Color.RED);
                    } else if (textView != null) {
                        textView.setBackgroundResource(click_drawable);
                    }else {
                        mkf_sxt_img.setBackgroundResource(click_drawable);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d("手势：>> ", "onTouch: ACTION_UP");
                if (linearLayout != null) {
                    linearLayout.setBackgroundResource(un_click_drawable);
                } else if (textView != null) {
                    textView.setBackgroundResource(un_click_drawable);
                }else {
                    mkf_sxt_img.setBackgroundResource(un_click_drawable);
                }
                // The toast comes before the action. With a popup, isup stays set until the
                // delayed dismissal clears it; without one it is cleared at once so the next tap
                // works.
                if (isclick) {
                    if (toast_string != null) {
                        CocoUtil_Toast.toast(cocoVideoActivity ,toast_string);
                    }
                    if (!isup) {
                        isup = true;
                        switch_event(popup_button_type);
                        //点击事件
                        if (popupWindow != null) {
                            runnable_popupWindow(popupWindow);
                            break;
                        } else isup = false;
                    }
                } else {
                    // A cancelled tap returns false without resetting isclick; the next
                    // ACTION_DOWN reaches the reset.
                    return false;
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, return early and leave isclick as it is.
                return true;
        }
        isclick = true;
        return true;
    }


    /**
     * Toggles against the stored admin flag: if CocoUserListData holds true for the admin mic,
     * false is sent.
     */
    public void setSingleMute() {
        inSocket_singleMute(!CocoUserListData.getAdminVoice());
    }

    public void setSingleVideo() {
        setSingleVideo(!CocoUserListData.getAdminVideo());

    }


    /**
     * Same split as inSocket_singleMute, for video: the local user sends USER_OPERATION_VIDEO with
     * the inverse of the stored camera state and broadcasts setSingleVideo, while others get
     * ADMIN_OPERATION_VIDEO with uid and adminVideo.
     */
    public void setSingleVideo(boolean adminVideo) {
        JsonObject json = new JsonObject();
        if (CocoUserListData.getShort_Uid() == CocoLocalData.muid) {
            json.addProperty("video", !CocoUserListData.getUserOperationVideo());
            CocoIOSocket.instance().emitJson("USER_OPERATION_VIDEO", json.toString());
            setSingle.putExtra("setSingle", "setSingleVideo");
            cocoVideoActivity.sendBroadcast(setSingle);
        } else {
            json.addProperty("uid", CocoUserListData.getUid());
            json.addProperty("adminVideo", adminVideo);
            CocoIOSocket.instance().emitJson("ADMIN_OPERATION_VIDEO", json.toString());
        }
    }


    /**
     * Emits the removal with the uid last stored in CocoUserListData; no server call comes before
     * it here.
     */
    public void userlist_forcedToLeave() {
        CocoIOSocket.instance().emit("FORCED_TO_LEAVE_MEETING", CocoUserListData.getUid());
    }


    /**
     * Reads wechat_url, title and description, so it has to run after doShareLink and
     * getShareContent have set them for the current link, which doShareClipboard's position in
     * that callback ensures.
     */
    public void wechat_jump(){
        //通过id得到对应应用
        if (CocoConfig.wechat_Id == null) {
            APP_ID = "YOUR_WECHAT_APP_ID";
        }else APP_ID = CocoConfig.wechat_Id;
        // The true argument asks the WeChat SDK to check the app signature. The receiver below
        // registers APP_ID again whenever WeChat's refresh broadcast arrives, and the message is
        // sent without waiting for that.
        final IWXAPI api = WXAPIFactory.createWXAPI(cocoVideoActivity, APP_ID, true);
        // 将应用的app_id注册到微信
        BroadcastReceiver br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                //注册到微信
                api.registerApp(APP_ID);
            }
        };
        //建立广播
        cocoVideoActivity.registerReceiver(br, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        //初始化一个 WXWebpageObject 对象，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wechat_url;
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        //描述
        msg.description = description;
        //图片转ImageData
        Bitmap bitmap = BitmapFactory.decodeResource(cocoVideoActivity.getResources(), R.mipmap.app_icon);
        msg.thumbData = TencentUtil.bmpToByteArray(bitmap, true);
        // The transaction is the current time in milliseconds, so taps in different milliseconds
        // get distinct ids; WXSceneSession sends to a chat.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //发送到会话
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Hands the request to the WeChat app; this method neither waits for nor reads a response.
        api.sendReq(req);

        // Lists installed applications, including packages removed with their data kept
        // (GET_UNINSTALLED_PACKAGES), and sorts them by display label through the package manager.
        PackageManager pm = cocoVideoActivity.getPackageManager();
        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(installedApplications, new ApplicationInfo.DisplayNameComparator(pm));

    }


}
