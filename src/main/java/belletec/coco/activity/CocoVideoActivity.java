/*
 * Runs the in-meeting screen of a video conference. onCreate registers broadcast receivers and
 * EventBus, then initData reads the launch intent, opens the meeting socket and calls doCreate, or
 * doCheckChannel followed by doJoin; both end in doNext, which joins the RTC channel, renders
 * tiles, builds the chat URLs and starts the chat websocket. Later socket events reach onSocket
 * through EventBus and rewrite the state held in local(), roomUserList(), dataManager() and static
 * CocoLocalData fields, while sharing swaps in a synthetic share user whose tile leads the pager.
 * finish() is the teardown path: it stops sharing, sets the caller's result and releases listeners
 * and sockets.
 */
package belletec.coco.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import belletec.coco.CocoApplication;
import belletec.coco.CocoConfig;
import belletec.coco.R;
import belletec.coco.ShareVideoScreen.Cocoshart_shareScreen;
import belletec.coco.activity.DralogFragment.DialogFragment_Adapter;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.activity.cocoVideoActivityJava.CocoEmitJson;
import belletec.coco.activity.cocoVideoActivityJava.CocoMapform;
import belletec.coco.activity.cocoVideoActivityJava.Cococountdown;
import belletec.coco.dialog.CocoVideoDialogHelp;
import belletec.coco.download.CocoDownload;
import belletec.coco.download.CocotoJson;
import belletec.coco.download.MySharedPreferences;
import belletec.coco.floatButton.FloatWindowService;
import belletec.coco.floatButton.FloatWindowSmallView;
import belletec.coco.floatButton.MyWindowManager;
import belletec.coco.http.CocoHttpCallBack;
import belletec.coco.http.CocoHttpGetTask;
import belletec.coco.http.CocoHttpJsonTask;
import belletec.coco.http.CocoHttpsUtil;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.model.CocoUserData;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.socket.CocoSocketUtil;
import belletec.coco.thread.CocoCountDown_ssTommss;
import belletec.coco.thread.CocoHidenBarThread;
import belletec.coco.thread.CocoHidenLoadingView;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;
import belletec.coco.util.L;
import belletec.coco.util.TencentUtil;
import belletec.coco.util.ZhugeIoUtil;
import belletec.coco.webViewEvent.JWebSocketClient;
import belletec.coco.zhugeio.CocoZhugeio;
import belletec.coco.zhugeio.CocoZhugeioCountTime;
import belletec.coco.zhugeio.CocoZhugeio_string;

import com.google.gson.JsonObject;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.ss.ScreenSharingClient;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * local(), roomUserList(), dataManager(), rtcEngine(), mHandler, containerPager, adapter and tile
 * helpers such as toFirstItem, toVideoItem and initVideoItem are inherited, not declared here.
 * Many fields are public static so they can be reached without an instance; being static, they
 * hold one screen's values at a time, and a newer instance overwrites them.
 */
public class CocoVideoActivity extends CocoRtcBaseActivity {

    /**
     * Request codes for ActivityCompat.requestPermissions, matched in onRequestPermissionsResult.
     * The INIT codes, used while the meeting loads, only reapply engine and button state after the
     * answer. The CLICK codes, used by toolbar taps, go through onClickStateAudio or
     * onClickStateVideo, which also emit the new state on the socket. A denial turns the matching
     * mic or camera flag off before either path runs.
     */
    private static final int PERMISSION_INIT_AUDIO = 101;
    private static final int PERMISSION_INIT_VIDEO = 102;
    private static final int PERMISSION_CLICK_AUDIO = 103;
    private static final int PERMISSION_CLICK_VIDEO = 104;
    private static final int PERMISSION_READ_PHONE_STATE = 105;
    /**
     * Public so other classes can ask for storage with the same code; open_storage_permission uses
     * it when an OPEN_STORAGE event arrives.
     */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 106;


    /**
     * Encoder sizes in ascending pixel count, 320x240 up to 1280x720; the fifth entry is built
     * with the constructor rather than taken from a named constant.
     */
    private static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = new VideoEncoderConfiguration.VideoDimensions[]{
            VideoEncoderConfiguration.VD_320x240,
            VideoEncoderConfiguration.VD_480x360,
            VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.VD_640x480,
            new VideoEncoderConfiguration.VideoDimensions(960, 540),
            VideoEncoderConfiguration.VD_1280x720,
    };

    // top bottom 横竖屏切换的时候需要改变布局样式
    private ViewGroup top;
    private ViewGroup bottom;

    /**
     * Paging arrows for the whiteboard layout: right_move moves the pager to page 1 and left_move
     * back to page 0. Both start hidden in initView and are shown only by the whiteboard and share
     * branches.
     */
    private ImageView right_move;
    private ImageView left_move;
    /**
     * Orientation toggle; onSwitchScreen swaps its icon with the orientation. Every place that
     * makes it visible checks for a pad right after and hides it again.
     */
    private View switchScreen;
    private TextView vTitle;
    /**
     * Made visible by loadStateView once the channel is joined.
     */
    private View vSalfty;
    /**
     * Shown while the meeting is locked; updateLockView keeps it in step with local().isLocked.
     */
    private View vLock;
    private View vSpeaker;
    private View vMicrophone;
    private TextView vMicrophoneName;
    private View vCamera;//摄像头
    /**
     * Label of the share button: it reads the end-share text while this user is the sharer and the
     * share title once a share stops.
     */
    public TextView ShareScreen_TextView;
    private TextView vCameraName;
    private View vSwitchCamera;//切换前后摄像头
    private TextView userGroupText;

    private TextView bubbleText;
    /**
     * Loading overlay and its text. Static so they can be reached without an instance; each
     * onCreate points them at the newest screen's views. initView hides the overlay and initData
     * shows it until doNext succeeds.
     */
    public static View load_view = null;
    public static TextView load_text = null;
    public static String language;
    /**
     * Countdown bar, static so it is reachable without an instance; the CLOSE_COUNT_DOWN socket
     * event hides it when the countdown value is -1.
     */
    public static ConstraintLayout countDown_layout;
    public static ConstraintLayout countDown_layout_another;
    public String countdown_string = null;
    public TextView countDown_TextView;
    public TextView countDown_TextView_another;
    /**
     * The field has the same simple name as its class, so inside this class an expression such as
     * Cococountdown.start_countDown(...) resolves to this field, not the type. Those calls
     * therefore reach the instance built in initData; renaming either side changes which one is
     * called.
     */
    private Cococountdown Cococountdown;
    /**
     * Static dialog helper built in initData with this activity; the broadcast receivers and many
     * callbacks call it.
     */
    public static CocoVideoDialogHelp dialogHelp;
    /**
     * Unread-chat badge; red_dot_relative is the dot behind it, widened once the unread count
     * passes 99 in getmessage.
     */
    private TextView chat_number;
    private ConstraintLayout bubbleAnchor;
    private RelativeLayout red_dot_relative;
    /**
     * Chat bubble shown near the participants button; getmessage dismisses and rebuilds it for
     * each counted message, and toast_click dismisses it on tap.
     */
    private PopupWindow popupWindow;
    /**
     * Chat websocket, assigned on the background thread in getmessage before it connects, and
     * closed in finish().
     */
    private JWebSocketClient chatClient;
    /**
     * Static; set false when a cancel_share broadcast arrives.
     */
    public static boolean display_capture = true;
    private CocoEmitJson cocoEmitJson;
    private CocoMapform cocoMapform;
    /**
     * Created in click_start_shareScreen just before the confirm dialog; Share_get_http (with
     * isshare true) and stop_ShareScreen call it in their callbacks.
     */
    private ScreenSharingClient screenSharingClient;
    /**
     * True while the bad-network dialog is up; refreshNetworkView uses it so the dialog opens once
     * per outage, and clears it when quality recovers.
     */
    private boolean isNetworkdown;
    /**
     * Passed to onCameraClick from onStop and onResume; it stays null and onCameraClick does not
     * read its argument.
     */
    private View view_stop = null;
    /**
     * Set when onStop turned the camera off, so onResume knows to turn it back on; onResume clears
     * it afterwards.
     */
    private boolean re_record_video = false;
    public static Context getContext;
    private ArrayList<JsonObject> boardList_jsonObj = new ArrayList<JsonObject>();
    /**
     * Static mirror of the local camera flag, written by onCameraClick except on its fast-mode
     * early return, and cleared in finish(); onStop and onResume read it.
     */
    public static boolean record_video_status = false;//录制视频状态
    /**
     * Gate that lets a tap open the participant dialog only once; onUserGroupClick closes it and
     * an EventBus event named onUserGroupClick_IsFirstClick opens it again.
     */
    private boolean onUserGroupClick_IsFirstClick = true;
    /**
     * Static and not final, like LATESVERSION_SECOND, so every instance shares the same message
     * code and delay.
     */
    private static int LATESVERSION = 22;
    private final String TAG_Record = "录制屏幕:>>> ";
    private final String TAG_start = "Win2会议:>>> ";
    private final String TAG_ONSOCKET = "onSocket:>>> ";
    private final String bubbleTAG = "气泡聊天:>>> ";
    private static int LATESVERSION_SECOND = 3000;
    /**
     * Set when the anonymous_doleave broadcast carries normal_doleave; finish() then reports
     * next=navigateto_vip-index and clears it.
     */
    private boolean win1_update = false;
    /**
     * Holds the last extra read by anonymous_receiver or receiver_hiden_top; both write it, so it
     * only reflects the most recent of those broadcasts.
     */
    private String anonymous_receiverMsg = null;
    /**
     * Localized end-of-share text, loaded in initView; used for toasts and for the share button
     * label while this user shares.
     */
    private String control_share_end_mobile = null;
    /**
     * Whiteboard owner id and name captured when fast mode is left; entering fast mode again
     * reuses them. 0 and null mean nothing was captured yet, and the CocoLocalData whiteboard
     * values are used instead.
     */
    private int fast_share_id = 0;
    private String fast_share_name;
    /**
     * Always null; receiver_setSingle passes it to onMicrophoneClick and onCameraClick, neither of
     * which reads its argument.
     */
    private View view = null;

    /**
     * Static label of the current sharer: the plain name when set by doNext or doReChannel, the
     * name plus sharing text when set by SHARE_SCREEN_CAPTURE. start_share toasts it when someone
     * else holds the share.
     */
    public static String createName1;
    /**
     * False when the owner was missing from the room list and had to be read from the full user
     * list; the whiteboard tile then starts with its camera off.
     */
    public static boolean master_in_room = true;
    /**
     * Set by getDownload_url: errcode as received, and errmsg replaced by the whole response text
     * when errcode is "0", or by null for any other code.
     */
    public static String DownLoad_errcode = null;
    public static String DownLoad_errmsg = null;
    /**
     * Resource downloader. resource_download sets file_path, then getDownload_url sets url and
     * calls download_run, so within this class the path is set before any download begins.
     */
    CocoDownload dl = new CocoDownload();

    /**
     * Chat websocket URL built by ws_chat in doNext; getmessage reads it on its own thread right
     * after.
     */
    public static String websocket_chat_url;
    /**
     * Natural size of the top bar, measured again each time showThisScreen runs.
     */
    public static int top_height = 0;
    public static int top_width = 0;
    public static boolean ori_status = false;//false是竖屏，true是横屏
    /**
     * Static; set true when this device starts a screen share, cancels a whiteboard share or taps
     * stop, and reset to false by the SHARE_WHITE_BOARD and SHARE_SCREEN_CAPTURE socket events.
     */
    public static boolean click_phone_share = false;

    /**
     * Handles backtocurrentPosition broadcasts by the value of the extra of the same name; values
     * not matched below are ignored. Registered in registerBoardCaster as not exported, so
     * broadcasts from other apps do not reach it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("backtocurrentPosition");
            // The value "true" acts only in the whiteboard-only layout, where it hides both bars
            // and leaves just the right arrow showing.
            if (action.equals("true") && local().isWhiteBoard && !local().isShare) {
                top.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                right_move.setVisibility(View.VISIBLE);
                left_move.setVisibility(View.GONE);
            } else if (action.equals("close_share")) {
                // Clears both share flags locally before asking the server to stop, then removes
                // the floating window and its service and toasts the end-of-share text.
                CocoLocalData.setScreen_record(false);
                CocoLocalData.setIsMeShare_screen(false);
                stop_ShareScreen(false);
                MyWindowManager.removeSmallWindow(FloatWindowSmallView.context);
                stopService(new Intent(CocoVideoActivity.this, FloatWindowService.class));
                CocoUtil_Toast.toast(getApplicationContext(), control_share_end_mobile);
            } else if (action.equals("cancel_share")) {
                // Records display_capture as false and shows the limited-permission dialog.
                display_capture = false;
                dialogHelp.showLimited_sharePermission_Dialog(getApplicationContext());
            } else if (action.equals("redo_permission")) {
                // Opens the overlay settings or asks for the mic, then calls start_share at once;
                // start_share reads the grants as they stand at that moment, so a grant made on
                // the settings screen only counts on a later call.
                requestOverlayPermission();
                start_share();
            } else if (action.equals("start_share_screen")) {
                start_share();
            } else if (action.equals("redo_capture")) {
                // Reopens capture with the token, room and share id stored by an earlier
                // Share_get_http.
                Cocoshart_shareScreen.capture_open(CocoUtil.getContext(), CocoConfig.private_app_id,
                        local().shareScreen_Token, local().roomId, local().shareScreen_Id);
            }
        }
    };

    /**
     * Leaves the meeting on an anonymous_doleave broadcast. The extra picks what finish() reports:
     * anonymous_doleave makes it return next=login, normal_doleave sets win1_update so it returns
     * next=navigateto_vip-index, and any other value leaves both flags as they were. doLeave runs
     * in every case.
     */
    private BroadcastReceiver anonymous_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            anonymous_receiverMsg = intent.getStringExtra("anonymous_doleave");
            if (anonymous_receiverMsg.equals("anonymous_doleave")) {
                CocoLocalData.setisAnonymous(true);
            } else if (anonymous_receiverMsg.equals("normal_doleave")) {
                win1_update = true;
                CocoLocalData.setisAnonymous(false);
            }
            doLeave();
        }
    };

    /**
     * Shows or hides the bars, as a tap would, when the extra equals hiden_top.
     */
    private BroadcastReceiver receiver_hiden_top = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            anonymous_receiverMsg = intent.getStringExtra("hiden_top");
            if (anonymous_receiverMsg.equals("hiden_top")) {
                toggleThisScreen(true);
            }
        }
    };

    /**
     * Toggles the mic on setSingleVoice or the camera on setSingleVideo exactly as the toolbar
     * buttons do, admin and permission checks included.
     */
    private BroadcastReceiver receiver_setSingle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("setSingle");
            if (action.equals("setSingleVoice")) {
                onMicrophoneClick(view);
            } else if (action.equals("setSingleVideo")) {
                onCameraClick(view);
            }
        }
    };

    // -----------------------------分享开始-------------------------------------------------
    private void Share_get_http(boolean isshare) {
        // Fetches a share token for the room with the fixed user id 20131101, which is also stored
        // as local().shareScreen_Id so later capture_open calls use the same pair. With isshare
        // true the capture client starts right away; with false only the stored token is
        // refreshed. A malformed response is only logged.
        String url = CocoHttpsUtil.url_meeting_share_getToken + "channelId=" + local().roomId + "&userId=20131101";
        AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), url,
                CocoHttpsUtil.createHeader(getThis()), new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                try {
                    JSONObject json_data = new JSONObject(json);
                    local().shareScreen_Token = json_data.getString("data");
                    local().shareScreen_Id = 20131101;
                    if (isshare) {
                        screenSharingClient.start(CocoVideoActivity.this.getApplicationContext(),
                                CocoConfig.private_app_id, local().shareScreen_Token, local().roomId, local().shareScreen_Id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        task.execute();
    }

    public void start_ShareScreen(boolean isshare) {
        click_phone_share = true;
        // Marked as sharing before the request so other code sees the share in progress; the
        // callback overwrites both flags with the server's answer.
        CocoLocalData.setIsMeShare_screen(true);
        Log.d(TAG_Record, "-----------调用共享屏幕接口: start_ShareScreen");
        // Body: meeting id, own uid, the fixed share id used in Share_get_http, type screen, and
        // isShare passed through as given.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", local().meetingId);
        map.put("uid", local().myuserid);
        map.put("shareId", "20131101");
        map.put("type", "screen");
        map.put("isShare", isshare);
        String post_json = CocoHttpsUtil.createJson(map);
        AsyncTask<String, String, String> task = new CocoHttpJsonTask(okHttpClient(), CocoHttpsUtil.url_meeting_share_screen, CocoHttpsUtil.createHeader(this), post_json, new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                if (data != null) {
                    // The server names the current sharer. CocoLocalData.userid is the
                    // 13-character padded id built in initData, so only a uid string in that same
                    // form matches.
                    String sharingUid = data.get("sharingData").getAsJsonObject().get("uid").getAsString();
                    boolean record = false;
                    if (CocoLocalData.userid.equals(sharingUid)) {
                        // Only when this user is the named sharer is a token fetched and capture
                        // started; otherwise both flags drop to false.
                        Share_get_http(isshare);
                        record = true;
                    } else {
                        record = false;
                    }
                    CocoLocalData.setIsMeShare_screen(record);
                    CocoLocalData.setScreen_record(record);
                    // The share button's activated state tracks whether this user is the sharer.
                    findViewById(R.id.ShareScreen_ImageView).setActivated(record);
                }
            }
        });
        task.execute();
    }// 开放共享屏幕接口  结束

    public void stop_ShareScreen(boolean isshare) {
        // Sends only the meeting id. On success the capture client stops and both share flags and
        // the button reset; a failed response leaves them as they were.
        Log.d(TAG_Record, "-----------调用共享屏幕接口: stop_ShareScreen");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", local().meetingId);
        String post_json = CocoHttpsUtil.createJson(map);
        AsyncTask<String, String, String> task = new CocoHttpJsonTask(okHttpClient(), CocoHttpsUtil.url_meeting_stop_share_screen, CocoHttpsUtil.createHeader(this), post_json, new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                if (data != null) {
                    screenSharingClient.stop();
                    CocoLocalData.setScreen_record(false);
                    CocoLocalData.setIsMeShare_screen(false);
                    findViewById(R.id.ShareScreen_ImageView).setActivated(false);
                }

            }
        });
        task.execute();

    }

    public void click_start_shareScreen() {
        // Without share permission a toast is shown and nothing else happens.
        if (!local().studentCanShare) {
            CocoUtil_Toast.toast(this, CocoUtil.getString(R.string.share_permission_mobile));
            return;
        }
        // && binds tighter than ||, so this reads (meeting mode and a whiteboard share) or anyone
        // sharing; either way the current sharer's name is toasted and nothing starts.
        if (local().Scene_Mode.equals("meeting") && local().in_MeetingType_shareWHiteboard || local().isShare) {
            CocoUtil_Toast.toast(this, roomUserList().get(local().uid_shared).name + msg_sharing_mobile);
        } else if (CocoLocalData.isMeShare_screen) {
            stopService(new Intent(this, FloatWindowService.class));
            MyWindowManager.removeSmallWindow(FloatWindowSmallView.context);
            stop_ShareScreen(false);
        } else {
            // Otherwise a confirm dialog drives the start, and a fresh capture client is created
            // for the share callbacks to use.
            dialogHelp.show_confirm_shareScreen(getApplicationContext());
            screenSharingClient = new ScreenSharingClient();
            if (!CocoLocalData.getScreen_record()) {
                CocotoJson.get_dl("control_share_screen_mobile");
            }
        }
    }

    public void click_start_share_whiteBoard() {
        Log.d("dialog", "  click_start_share_whiteBoard ");
        // Same busy check as click_start_shareScreen. The post changes no local state; the
        // shared-whiteboard layout is applied when the SHARE_WHITE_BOARD socket event reaches
        // onSocket.
        if (local().Scene_Mode.equals("meeting") && local().in_MeetingType_shareWHiteboard || local().isShare) {
            CocoUtil_Toast.toast(this, roomUserList().get(local().uid_shared).name + msg_sharing_mobile);
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", local().meetingId);
            map.put("uid", CocoLocalData.userid);
            map.put("type", "whiteboard");
            map.put("isShare", true);
            String post_json = CocoHttpsUtil.createJson(map);
            AsyncTask<String, String, String> task = new CocoHttpJsonTask(okHttpClient(), CocoHttpsUtil.url_meeting_share_white_board, CocoHttpsUtil.createHeader(this), post_json, new CocoHttpCallBack() {
                @Override
                public void onCallback(String json) {
                    if (CocoHttpsUtil.parseResultFinish(getThis(), json) == null) {
                        Log.d("共享白板获得的data为", ":报错了！！！！！");
                    }
                }
            });
            task.execute();
        }
    }

    public void share_whiteboard_cancel() {
        // Stops a whiteboard share through the same stop endpoint as stop_ShareScreen with only
        // the meeting id; the layout again follows the SHARE_WHITE_BOARD event.
        click_phone_share = true;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", local().meetingId);
        String post_json = CocoHttpsUtil.createJson(map);
        AsyncTask<String, String, String> task = new CocoHttpJsonTask(okHttpClient(), CocoHttpsUtil.url_meeting_stop_share_screen, CocoHttpsUtil.createHeader(this), post_json, new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                if (CocoHttpsUtil.parseResultFinish(getThis(), json) == null) {
                    Log.d("共享白板获得的data为", ":报错了！！！！！");
                }
            }
        });
        task.execute();
    }

    public void start_share() {
        // This class only ever sets these grant flags true, so a grant seen once stays recorded in
        // local(). Below API 23 overlays need no runtime grant and count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            local().getPermission_float = true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            local().getPermission_Audio = true;
        }
        if (local().getPermission_float && local().getPermission_Audio) {
            // Nobody shares and this user does not either: start the share and the floating window
            // service, then return. If someone else shares, their name is toasted and nothing else
            // happens.
            if (!local().isShare) {
                if (!CocoLocalData.getIsMeShare_screen()) {
                    CocoLocalData.setIsPad(CocoUtil.isAndroidPad(getApplicationContext()));
                    Log.d("是否为pad", "onClick: " + CocoLocalData.getIsPad());
                    CocoUtil_Toast.toast(getApplicationContext(), CocotoJson.get_dl("control_share_screen_mobile"));
                    start_ShareScreen(true);
                    startService(new Intent(this, FloatWindowService.class));
                    return;
                }
            } else if (!CocoLocalData.getIsMeShare_screen()) {
                CocoUtil_Toast.toast(getApplicationContext(), createName1);
                return;
            }
            // 正在共享屏幕时结束共享
            stopService(new Intent(this, FloatWindowService.class));
            // Reached when this user already shares, whether or not local().isShare is set, so the
            // share is stopped.
            MyWindowManager.removeSmallWindow(FloatWindowSmallView.context);
            stop_ShareScreen(false);
        } else {
            // A missing overlay or mic grant shows the limited-permission dialog instead.
            dialogHelp.showLimited_sharePermission_Dialog(getApplicationContext());
        }
    }


    // -----------------------------分享结束-------------------------------------------------
    // -----------------------------软件生命周期-------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coco_activity_video);
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT means a meeting screen is already
        // running. This instance finishes at once, before any receiver, socket or EventBus
        // registration happens, and without the teardown of finish() and onDestroy, which would
        // end the running meeting.
        isAppRunning = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isAppRunning) {
            super.finish();
            return;
        }
        // After recreation the saved room id turns the launch into a join, so the screen rejoins
        // the same room instead of creating a new one.
        if (savedInstanceState != null && savedInstanceState.getString("roomid") != null) {
            getIntent().putExtra("type", "join");
            getIntent().putExtra("roomid", savedInstanceState.getString("roomid"));
        }
        // init Bugly
        getContext = getApplicationContext();
        TencentUtil.bugly_config(getApplicationContext());
        registerBoardCaster();
        CocoUtil.change_language();
        // Read after change_language, so the value of the string resource named id matches the
        // language just applied; resource_download receives it.
        json_language = CocoUtil.getString(R.string.id);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Subscribes onMessageEvent; finish() unregisters it.
        EventBus.getDefault().register(this);
        CocoUtil.GetAppVersion();

        // initView must run before initData, which writes to load_view and load_text and reads the
        // localized strings set there.
        initView();
        initVideoFragment();
        initData();
        ZhugeIoUtil.demo_config(local().isdemo);
        try {
            // Starts the resource download; parse and IO errors are only logged.
            resource_download(json_language);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void registerBoardCaster() {
        // Four receivers, each on its own action; finish() unregisters the same four inside one
        // try block.
        IntentFilter filter = new IntentFilter("backtocurrentPosition");
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter anonymousFilter = new IntentFilter("anonymous_doleave");
        registerReceiver(anonymous_receiver, anonymousFilter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter setSingleFilter = new IntentFilter("setSingle");
        registerReceiver(receiver_setSingle, setSingleFilter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter hidenTopFilter = new IntentFilter("hiden_top");
        registerReceiver(receiver_hiden_top, hidenTopFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void requestOverlayPermission() {
        // Sends the user to the overlay settings screen when that grant is missing, then asks for
        // the mic with the INIT code so its answer only reapplies audio state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 111);
            } else {
                local().getPermission_float = true;
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_INIT_AUDIO);
        } else {
            local().getPermission_Audio = true;
            loadStateAudio();
        }
    }

    public static String json_language;

    public void resource_download(String language) throws JSONException, IOException {
        // file_path must be set before getDownload_url, whose callback starts the download.
        dl.file_path = getSystemFilePath(getApplicationContext());
        getDownload_url();
    }

    public String getSystemFilePath(Context context) {
        File dir;
        // && binds before ||: the internal files dir is used when external storage is both
        // unmounted and removable, or below API 19; otherwise the app's external Documents dir.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dir = context.getFilesDir();
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        String absolutePath = dir.getAbsolutePath();
        Log.d("下载", "获取安卓app内部储存地址： " + absolutePath);
        return absolutePath;
    }

    public static boolean loadingDown = false;

    private void getDownload_url() {
        // In demo mode the fetched response is parsed; otherwise the download URL JSON kept in
        // preferences is parsed and the fetched body is not read. Either way data.localsVerify
        // becomes dl.url and the download starts with json_language.
        AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), CocoHttpsUtil.url_download, CocoHttpsUtil.createHeader(getApplicationContext()), new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                try {
                    JSONObject jsonObject = null;
                    if (local().isdemo) {
                        jsonObject = new JSONObject(json);
                    } else {
                        jsonObject = new JSONObject(MySharedPreferences.getDownload_Url(getApplicationContext()));
                    }
                    String str_data = jsonObject.get("data").toString();
                    JSONObject data_object = new JSONObject(str_data);
                    DownLoad_errcode = jsonObject.getString("errcode");
                    DownLoad_errmsg = jsonObject.getString("errmsg");
                    // Example: errcode "0" leaves DownLoad_errmsg holding the whole response text;
                    // any other code sets it to null.
                    if (DownLoad_errcode.equals("0")) {
                        DownLoad_errmsg = jsonObject.toString();
                    } else {
                        DownLoad_errmsg = null;
                    }
                    dl.url = data_object.getString("localsVerify");
                    dl.download_run(json_language);
                } catch (JSONException e) {
                    Log.e("下载", "获取的json为：报错 " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });
        task.execute();
    }


    // ==========================================消息获取开始 ==========================================

    private void getmessage() {
        // Connects the chat websocket on a new thread, because connectBlocking waits for the
        // handshake. websocket_chat_url must be set by ws_chat first, which doNext does just
        // before.
        new Thread() {
            @Override
            public void run() {
                Log.d("消息：", "run: ---------------------------------------------消息：");
                URI uri1 = null;
                uri1 = URI.create(websocket_chat_url);
                Log.d("消息：", "websocket_chat_url: " + websocket_chat_url);
                // One-element arrays let the callback write these values, since captured locals
                // must be effectively final.
                final String[] content = new String[1];
                final String[] fromUser = new String[1];
                final String[] extattrf = new String[1];
                JWebSocketClient client = new JWebSocketClient(uri1) {
                    @Override
                    public void onMessage(String message) {
                        Log.e("消息：", "打印获取到的信息json： " + message);
                        Log.d("消息：", "run: ---------------------------------------------消息：");
                        try {
                            JSONObject json_content = new JSONObject(message);
                            content[0] = (String) json_content.get("content");
                            fromUser[0] = (String) json_content.get("fromUser");
                            // extattr is optional; its name labels the bubble. Without it extattrf
                            // keeps the previous message's name, or null for the first message.
                            if (json_content.has("extattr")) {
                                JSONObject jsonobject_extattr = new JSONObject(String.valueOf(json_content.get("extattr")));
                                extattrf[0] = (String) jsonobject_extattr.get("name");
                            }
                            // Own messages and the join, leave and rejoin markers are not counted
                            // as unread; an analytics event is recorded for them instead.
                            if (fromUser[0].equals(CocoLocalData.userid) || content[0].equals("join") || content[0].equals("leave") || content[0].equals("rejoin")) {
                                CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.Zhugeio_bubble_chat_send);
                                Log.d("消息：", "自己发出去的信息");
                                // Nor do they reach the badge and bubble below.
                                return;
                            } else {
                                // chat_arraylist is the unread source: its size drives the badge
                                // here and in onResume, and finish() clears it.
                                CocoLocalData.chat_arraylist.add(content[0]);
                                Log.d("消息：", "别人发出去的信息");
                            }
                            Log.e("消息：", "消息内容: " + content[0] + "  发送消息的用户ID为:  " + fromUser[0] + "  自己的id为： " + CocoLocalData.userid + " 聊天array存储总数量为： " + CocoLocalData.chat_arraylist.size());
                            // View work moves to the main thread; the Handler created there posts
                            // to the main looper.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Handler mHandler = new Handler();
                                    if (CocoLocalData.chat_arraylist.size() > 0 && !fromUser[0].equals(CocoLocalData.userid)) {
                                        chat_number.setVisibility(View.VISIBLE);
                                        // Past 99 unread the dot is widened to 35 by 25 pixels to
                                        // fit the longer label.
                                        if (CocoLocalData.chat_arraylist.size() > 99) {
                                            ViewGroup.MarginLayoutParams marginParams = (ConstraintLayout.LayoutParams) red_dot_relative.getLayoutParams();
                                            marginParams.width = 35;
                                            marginParams.height = 25;
                                            red_dot_relative.setLayoutParams(marginParams);
                                        }
                                        // Example: 98 unread shows "98"; 99 already shows "99+",
                                        // while the dot only widens from 100.
                                        chat_number.setText(CocoLocalData.chat_arraylist.size() <= 98 ? String.valueOf(CocoLocalData.chat_arraylist.size()) : "99+");
                                        // No bubble while the participant list is open; the badge
                                        // is hidden in that case.
                                        if (!CocoUserListActivity.list_running) {
                                            final LayoutInflater inflater = (LayoutInflater) getThis().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View layout = inflater.inflate(R.layout.bubble_chat, null, false);
                                            // Only one bubble at a time: a showing bubble is
                                            // dismissed before the new one is built.
                                            if (popupWindow != null && popupWindow.isShowing()) {
                                                popupWindow.dismiss();
                                            }
                                            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                            bubbleText = layout.findViewById(R.id.tv);
                                            bubbleText.setText("    " + extattrf[0] + ": \n" + "    " + CocoLocalData.chat_arraylist.get(CocoLocalData.chat_arraylist.size() - 1));
                                            int[] location = new int[2];
                                            // The anchor position is read now and used 100 ms
                                            // later when the bubble is shown.
                                            bubbleAnchor.getLocationOnScreen(location);
                                            // The x offset is (anchorX - screenWidth) times 0.65
                                            // for an owner in portrait, 0.8 for an owner in
                                            // landscape, else 0.5; y is 310 px above the anchor.
                                            // Example: anchorX 900 on a 1080 px wide screen gives
                                            // (900 - 1080) * 0.5 = -90. The finishing check keeps
                                            // the window off a closing activity.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getThis() instanceof Activity) {
                                                        if (getThis().isFinishing()) {
                                                            return;
                                                        }
                                                        if (local().isAmOwner() && CocoUtil.getScreenMaxWidth() < CocoUtil.getScreenMaxHight()) {
                                                            popupWindow.showAsDropDown(bubbleAnchor, (int) ((location[0] - CocoUtil.getScreenMaxWidth()) * 0.65), -310);
                                                        } else if (local().isAmOwner() && CocoUtil.getScreenMaxWidth() > CocoUtil.getScreenMaxHight()) {
                                                            popupWindow.showAsDropDown(bubbleAnchor, (int) ((location[0] - CocoUtil.getScreenMaxWidth()) * 0.8), -310);
                                                        } else {
                                                            popupWindow.showAsDropDown(bubbleAnchor, (int) ((location[0] - CocoUtil.getScreenMaxWidth()) * 0.5), -310);
                                                        }
                                                    }
                                                }
                                            }, 100);
                                            // The bubble dismisses itself two seconds after it was
                                            // queued.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getThis() instanceof Activity) {
                                                        if (getThis().isFinishing()) {
                                                            return;
                                                        }
                                                        if (popupWindow.isShowing()) {
                                                            popupWindow.dismiss();
                                                        }
                                                    }
                                                }
                                            }, 2000);
                                        } else {
                                            chat_number.setVisibility(View.INVISIBLE);
                                        }

                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Stored before connecting so finish() can close it even while the handshake is
                // pending.
                chatClient = client;
                try {
                    client.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    // ========================================== 消息获取结束 聊天数量增加 ==========================================

    public static String chat_url = null;

    private void h5_chat() {
        // Token and lang are appended with '&', so the server's chatUrl must already carry a query
        // string; the result goes into the static chat_url.
        String chat_url_client = local().chatUrl;
        final String url_token = "&token=" + CocoLocalData.getToken();
        final String url_lang = "&lang=" + CocoUtil.getLanguage();

        chat_url = chat_url_client + url_token + url_lang;
        Log.d("h5聊天", "h5_chat: " + chat_url);
    }

    private void ws_chat() {
        // Builds websocket_chat_url the same way from chatSubUrl and the token.
        String chat_url_client = local().chatSubUrl;
        final String url_token = "&token=" + CocoLocalData.getToken();

        websocket_chat_url = chat_url_client + url_token;
    }

    public void toast_click(View view) {
        // A bubble tap sets CocoUserListActivity.is_bubble_click, opens the participant list and
        // records an analytics click.
        popupWindow.dismiss();
        CocoUserListActivity.is_bubble_click = true;
        onUserGroupClick(view);
        CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.zhugeio_bubble_click);
    }

    private void initView() {
        // The socket emitter and request-body builder are created first, before any code that
        // emits or posts.
        cocoEmitJson = new CocoEmitJson();
        cocoMapform = new CocoMapform();
        top = findViewById(R.id.top);
        bottom = findViewById(R.id.bottom);
        switchScreen = findViewById(R.id.switchScreen);

        // Pads never show the orientation button.
        if (CocoUtil.isPad(getApplicationContext())) {
            switchScreen.setVisibility(View.GONE);
        }

        // Both arrows stay hidden until a whiteboard or share layout shows them.
        right_move = findViewById(R.id.right_move);
        right_move.setVisibility(View.GONE);

        left_move = findViewById(R.id.left_move);
        left_move.setVisibility(View.GONE);


        vTitle = findViewById(R.id.title);
        vSalfty = findViewById(R.id.salfty);
        vLock = findViewById(R.id.lock);
        vSpeaker = findViewById(R.id.laba);
        vMicrophone = findViewById(R.id.mkf);
        vMicrophoneName = findViewById(R.id.mkfName);
        vCamera = findViewById(R.id.sxt);
        vCameraName = findViewById(R.id.sxtName);
        vSwitchCamera = findViewById(R.id.switchCamera);
        userGroupText = findViewById(R.id.cyName);
        load_view = findViewById(R.id.load_view);
        load_text = findViewById(R.id.text);
        load_view.setVisibility(View.GONE);
        load_text.setText(CocotoJson.get_dl("msg_loading_mobile"));
        ShareScreen_TextView = findViewById(R.id.ShareScreen_TextView);
        countDown_layout = (ConstraintLayout) findViewById(R.id.countDown_layout);
        chat_number = findViewById(R.id.chat_number);
        bubbleAnchor = findViewById(R.id.cy);
        red_dot_relative = findViewById(R.id.red_dot_relative);
        switchScreen.setBackgroundResource(R.mipmap.coco_switch_screen);
        // Localized texts are read through CocotoJson.get_dl and kept in fields for later toasts
        // and labels.
        msg_sharing_mobile = CocotoJson.get_dl("msg_sharing_mobile");
        option_leave_meeting_mobile = CocotoJson.get_dl("msg_leave_mobile");
        option_end_meeting_mobile = CocotoJson.get_dl("option_end_meeting_mobile");
        control_share_end_mobile = CocotoJson.get_dl("control_share_end_mobile");
    }

    private String option_leave_meeting_mobile;
    private String option_end_meeting_mobile;
    private String connecting;

    private void initData() {
        // CocoApplication.instance().initData() runs before this screen writes into local();
        // finish() calls the matching clearData().
        CocoApplication.instance().initData();

        // Posted so it runs after the first layout, when containerPager has a size for
        // setCenterWH.
        containerPager.post(new Runnable() {
            @Override
            public void run() {
                CocoUtil.isScreenPortrait = getThis().getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                setCenterWH();
            }
        });

        dialogHelp = new CocoVideoDialogHelp(this);
        Cococountdown = new Cococountdown(this);
        Intent i = getIntent();
        // Missing extras fall back to broadcaster role, speaker, mic and camera off, not demo, and
        // user type member.
        local().role = i.getIntExtra("role", Constants.CLIENT_ROLE_BROADCASTER);
        local().isBroadcaster = (local().role == Constants.CLIENT_ROLE_BROADCASTER);

        local().isLaba = i.getBooleanExtra("isLaba", false);
        local().setOpenMic(i.getBooleanExtra("isMkf", false));
        local().setOpenCamera(i.getBooleanExtra("isSxt", false));
        local().isMy = i.getBooleanExtra("isMy", false);
        local().isdemo = i.getBooleanExtra("demo", false);
        CocoLocalData.localisdemo = local().isdemo;
        local().headimgurl = i.getStringExtra("headimgurl");
        local().userType = i.hasExtra("userType")?i.getStringExtra("userType"):"member";
        local().from = i.getStringExtra("from");
        local().userChannelId = i.getStringExtra("userChannelId");
        // Groups the channel id by three. Example: 123456789 gets '-' at index 3 and then at 7
        // (the bound is the original length minus one, 8), giving 123-456-789 and finally
        // 8160-123-456-789.
        if (local().userChannelId != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(local().userChannelId);
            for (int j = 3; j < local().userChannelId.length() - 1; j += 4) {
                sb.insert(j, "-");
            }
            local().userChannelId = "8160-" + sb.toString();
        }

        String type = i.getStringExtra("type");
        String roomid = i.getStringExtra("roomid");

        // A missing uid becomes 0.
        int uid = i.getIntExtra("uid", 0);
        String name = i.getStringExtra("name");
        String head = i.getStringExtra("head");
        CocoUserData me = new CocoUserData(uid, name, head, local().isOpenMic(), local().isOpenCamera(), local().isAdminOpenMic(), local().isAdminOpenCamera());

        String roomtoken = i.getStringExtra("token");
        String deviceId = i.getStringExtra("deviceId");


        local().invite_password = i.getStringExtra("password");
        // A null or empty password is stored as no_password.
        if (local().invite_password == null || local().invite_password.equals("")) {
            local().invite_password = "no_password";
        }

        CocoLocalData.muid = uid;
        // Left-pads the uid to 13 characters with the leading characters of 8160000000000.
        // Example: uid 12345 has 5 digits, so substring(0, 8) gives 81600000 and the result is
        // 8160000012345.
        CocoLocalData.userid = "8160000000000".substring(0, 13 - String.valueOf(uid).length()) + String.valueOf(uid);
        CocoLocalData.setToken(roomtoken);
        CocoLocalData.setDeviceId(deviceId);
        me.isLocal = true;
        local().me = me;
        local().type = type;
        local().roomId = roomid;
        // The overlay stays up with the connecting, creating or joining text until doNext
        // succeeds.
        load_view.setVisibility(View.VISIBLE);
        connecting = CocotoJson.get_dl("ing_connect_mobile");
        load_text.setText(connecting);
        // The socket opens before any HTTP call; its meeting id is set later by doCreate or
        // doJoin.
        openSocket();
        if (local().type.equals("create")) {
            load_text.setText(CocotoJson.get_dl("ing_creat_mobile"));
            doCreate();
        } else if (local().type.equals("join")) {
            load_text.setText(CocotoJson.get_dl("ing_join_mobile"));
            doCheckChannel();
        } else {
            // Any other type closes the screen, but only on API 26 and up; below that the screen
            // stays on the loading overlay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                finish();
            }
        }
    }

    private void openSocket() {
        // Create, connect, then register the meeting handlers; closeSocket undoes this in
        // finish().
        CocoIOSocket.instance().create(this);
        CocoIOSocket.instance().connect();
        CocoIOSocket.instance().getHandler().onMeeting();
    }

    private void doCheckChannel() {
        // Checks the room before joining: a released channel toasts the end-of-meeting text and
        // finishes, otherwise doJoin runs. Analytics get a success flag, or the server error
        // message on failure.
        String url = CocoHttpsUtil.url_meeting_query + "?channelId=" + local().roomId;
        AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), url,
                CocoHttpsUtil.createHeader(this), new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                if (data != null) {
                    if (CocoHttpsUtil.parseReleaseChannel(data)) {
                        CocoUtil_Toast.toastAndFinish(getThis(), option_end_meeting_mobile);
                        return;
                    }
                    doJoin();
                    try {
                        CocoZhugeio.zhugeio_join(getThis().getApplicationContext(), local().from, local().isOpenMic(), local().isOpenCamera(), true, local().meetingId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        CocoZhugeio.zhugeio_join(getThis().getApplicationContext(), local().from, local().isOpenMic(), local().isOpenCamera(), false, CocoHttpsUtil.sendZhuguIoerrmsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.execute();
    }


    private void doCreate() {
        // On success the create response fills local() and CocoLocalData, then doNext joins the
        // channel; a failure is only logged and the overlay stays.
        String post_json = cocoMapform.doCreate();
        AsyncTask<String, String, String> task = new CocoHttpJsonTask(okHttpClient(), CocoHttpsUtil.url_meeting_create, CocoHttpsUtil.createHeader(this), post_json, new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                if (data != null) {
                    Log.d(TAG_start, "initData: 创建会议模式>>>>>请求create接口 成功");
                    local().roomtoken = CocoHttpsUtil.parseRoomToken(data);
                    local().roomId = CocoHttpsUtil.parseRoomId(data);
                    // roomName drops the first five characters of roomId.
                    local().roomName = local().roomId.substring(5);
                    local().meetingId = CocoHttpsUtil.parseMeetingId(data);
                    local().getparseisSharing = CocoHttpsUtil.parseisSharing(data);
                    // The socket receives the meeting id as soon as the server returns it.
                    CocoIOSocket.instance().setMeetingId(local().meetingId);
                    roomUserList().setUsers(CocoHttpsUtil.parseUsers(data));
                    CocoLocalData.ownerUid = CocoHttpsUtil.parseRoomOwner(data);
                    local().isLocked = CocoHttpsUtil.parseLocked(data);
                    local().chatSubUrl = CocoHttpsUtil.parseChatSubUrl(data);
                    local().chatUrl = CocoHttpsUtil.parseChatUrl(data);

                    // Members are appended, not replaced; parseMembers is evaluated again on each
                    // pass.
                    for (int i = 0; i < CocoHttpsUtil.parseMembers(data).size(); i++) {
                        local().members_arraylist.add((Integer) CocoHttpsUtil.parseMembers(data).get(i));
                    }
                    local().invite_title = CocoHttpsUtil.parsetitle(data);

                    //白板初始化信息
                    local().Scene_Mode = CocoHttpsUtil.parseScene_Mode(data);
                    // Education mode opens on the whiteboard; other modes start without it.
                    if (local().Scene_Mode.equals("education")) {
                        local().isWhiteBoard = true;
                    } else {
                        local().isWhiteBoard = false;
                    }
                    String token = CocoLocalData.getToken();
                    String deviceId = CocoLocalData.getDeviceId_2();
                    String mid = local().meetingId;
                    String server_url = CocoConfig.server_url;
                    String blackboardId = CocoHttpsUtil.init_boardID(data);
                    CocoLocalData.setWhiteboard_createid(CocoHttpsUtil.init_board_uid(data));
                    // The whiteboard page URL carries token, device id, meeting id, board id and
                    // language.
                    CocoLocalData.setWhiteboard_url(server_url + "/whiteboard/#/?token=" + token + "&deviceId=" + deviceId + "&mid=" + mid + "&id=" + blackboardId + "&model=android&lang=" + CocoUtil.getLanguage_withCountry());


                    // Outside demo mode a Restrict object, when present, fills the limit texts and
                    // shows the limit dialog on the main thread.
                    if (local().isdemo == false) {
                        local().Restrict = CocoHttpsUtil.parseRestrict(data);
                        if (local().Restrict != null) {
                            local().Restrict_title = local().Restrict.get("title").getAsString();
                            local().Restrict_content = local().Restrict.get("content").getAsString();
                            local().Restrict_cancel = local().Restrict.get("cancel").getAsString();
                            local().Restrict_upgrade = local().Restrict.get("upgrade").getAsString();
                            Log.d("限制内容获取", "onCallback: " + local().Restrict);
                            if (local().isdemo == false) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogHelp.showLimited_join_Dialog(getApplicationContext(), option_leave_meeting_mobile);
                                    }
                                });
                            }

                        }
                    }
                    doNext();
                } else {
                    Log.e(TAG_start, "initData: 创建会议模式>>>>>请求create接口 失败！！！");
                }
            }
        });
        task.execute();
    }

    private void doJoin() {
        String post_json = cocoMapform.doJoin();
        AsyncTask<String, String, String> task = new CocoHttpJsonTask(okHttpClient(), CocoHttpsUtil.url_meeting_join, CocoHttpsUtil.createHeader(this), post_json, new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                if (data != null) {
                    // The join response fills the same room fields as doCreate, plus lock, share,
                    // mute-all, scene, board and share-permission details.
                    local().roomtoken = CocoHttpsUtil.parseRoomToken(data);
                    local().roomId = CocoHttpsUtil.parseRoomId(data);
                    local().roomName = local().roomId.substring(5);
                    local().meetingId = CocoHttpsUtil.parseMeetingId(data);
                    CocoIOSocket.instance().setMeetingId(local().meetingId);
                    roomUserList().setUsers(CocoHttpsUtil.parseUsers(data));
                    CocoLocalData.ownerUid = CocoHttpsUtil.parseRoomOwner(data);

                    local().isLocked = CocoHttpsUtil.parseLocked(data);
                    local().isShare = CocoHttpsUtil.parseIsSharing(data);
                    local().MuteAll = CocoHttpsUtil.parseMuteAll(data);
                    local().chatSubUrl = CocoHttpsUtil.parseChatSubUrl(data);
                    local().chatUrl = CocoHttpsUtil.parseChatUrl(data);

                    //白板初始化信息
                    local().Scene_Mode = CocoHttpsUtil.parseScene_Mode(data);
                    local().hasWid = CocoHttpsUtil.parseShareWid(data);
                    local().studentCanShare = CocoHttpsUtil.parseStudentCanShare(data);

                    for (int i = 0; i < CocoHttpsUtil.parseMembers(data).size(); i++) {
                        local().members_arraylist.add((Integer) CocoHttpsUtil.parseMembers(data).get(i));
                    }
                    // hasOwner is true when the owner's uid is among the members.
                    local().hasOwner = local().members_arraylist.contains(CocoLocalData.ownerUid);
                    local().meeting_title = CocoHttpsUtil.parsetitle(data);
                    // The default title template has {0} replaced with the meeting title.
                    local().invite_title = CocoUtil.getString(R.string.default_title_mobile).replace("{0}", CocoHttpsUtil.parsetitle(data));
                    // The countdown only starts on API 21 and up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Cococountdown.start_countDown(CocoHttpsUtil.parseCountDown(data));
                    }

                    try {
                        // A missing share_type raises and counts as no whiteboard share.
                        local().share_type = CocoHttpsUtil.parseShare_type(data);
                        if (local().share_type.equals("whiteboard") && local().in_MeetingMode()) {
                            local().in_MeetingType_shareWHiteboard = true;
                        } else {
                            local().in_MeetingType_shareWHiteboard = false;
                        }
                    } catch (Exception e) {
                        local().share_type = null;
                        local().in_MeetingType_shareWHiteboard = false;
                    }
                    // sharedBy is either "false" or a string whose first four characters are
                    // dropped before the uid is parsed; "false" falls back to the share uid
                    // dataManager() knows.
                    if (!CocoHttpsUtil.parseSharedBy(data).equals("false")) {
                        local().uid_shared = Integer.parseInt(CocoHttpsUtil.parseSharedBy(data).substring(4));
                    } else {
                        local().uid_shared = dataManager().isShareUid();
                    }
                    String token = CocoLocalData.getToken();
                    String deviceId = CocoLocalData.getDeviceId_2();
                    String mid = local().meetingId;
                    String server_url = CocoConfig.server_url;
                    String blackboardId = CocoHttpsUtil.init_boardID(data);
                    CocoLocalData.setWhiteboard_createid(CocoHttpsUtil.init_board_uid(data));
                    CocoLocalData.setWhiteboard_url(server_url + "/whiteboard/#/?token=" + token + "&deviceId=" + deviceId + "&mid=" + mid + "&id=" + blackboardId + "&model=android&lang=" + CocoUtil.getLanguage_withCountry());

                    // Mute-all forces both the admin and the local mic flags off before doNext
                    // applies them.
                    if (local().MuteAll) {
                        local().setAdminOpenMic(false);
                        local().setOpenMic(false);
                    }
                    // Education mode always shows the whiteboard; otherwise only when boards exist
                    // and a whiteboard share is active.
                    if (local().in_EducationMode()) {
                        local().isWhiteBoard = true;
                    } else {
                        local().isWhiteBoard = CocoHttpsUtil.parseObjBoardList(data) && local().in_MeetingType_shareWHiteboard;
                    }


                    // With a screen share running, a synthetic share user named sharer plus
                    // sharing text is added under the share id, so doNext can render it through
                    // getShareUid.
                    if (local().isShare) {
                        if (local().in_MeetingType_shareWHiteboard) {
                            Log.d("共享模式下>>>>", ">>开启了共享白板 ");
                        } else {
                            CocoLocalData.setWhite_board(false);
                            int mid_share = CocoHttpsUtil.parseShareId(data);
                            CocoLocalData.setRecord_shareID(mid_share);
                            String mid_record_name = roomUserList().get(local().uid_shared).name + msg_sharing_mobile;
                            CocoLocalData.setRecord_shareName(mid_record_name);
                            CocoUserData sharedUser = CocoSocketUtil.createShareUser(mid_share, mid_record_name);
                            roomUserList().add(sharedUser);
                            CocoUtil_Toast.toast(getThis(), mid_record_name);
                        }
                    } else {
                        // Whiteboard without a share: the owner becomes board creator and sharer,
                        // the boards are copied into boardList_jsonObj, and a whiteboard user for
                        // the owner is added.
                        if (local().isWhiteBoard) {
                            CocoLocalData.setWhite_board(true);
                            local().uid_shared = CocoLocalData.ownerUid;
                            int boardlist_size = CocoHttpsUtil.getparseObjBoardList(data).size();
                            String boardid = null;
                            if (boardlist_size > 0) {
                                CocoLocalData.setBoafrdList(boardlist_size);
                                CocoHttpsUtil.parseBlackboardUid(data);
                                boardid = CocoHttpsUtil.parseBlackboardId(data);
                            }
                            int board_createuid = CocoLocalData.ownerUid;
                            for (int i = 0; i < boardlist_size; i++) {
                                boardList_jsonObj.add(CocoHttpsUtil.getparseObjBoardListIndex(data, i));
                            }
                            String createuser_white_board_name;
                            // If the owner is missing from the room list, the full user list is
                            // loaded and master_in_room goes false, so the board tile starts with
                            // its camera off.
                            try {
                                createuser_white_board_name = roomUserList().get(CocoLocalData.ownerUid).name;
                            } catch (Exception e) {
                                roomUserList().setUsers(CocoHttpsUtil.parseUsers_users(data));
                                createuser_white_board_name = roomUserList().get(CocoLocalData.ownerUid).name;
                                master_in_room = false;
                            }
                            String white_token = CocoLocalData.getToken();
                            String white_device = CocoLocalData.getDeviceId_2();
                            String white_id = local().meetingId;
                            String white_url = CocoConfig.server_url + "/whiteboard/#/?token=" + white_token + "&deviceId=" + white_device + "&mid=" + white_id + "&id=" + boardid + "&model=android&lang=" + CocoUtil.getLanguage_withCountry();
                            CocoLocalData.setWhiteboard_createName(createuser_white_board_name);
                            CocoLocalData.setWhiteboard_url(white_url);
                            CocoLocalData.setWhiteboard_createid(board_createuid);
                            String white_board_player = CocoLocalData.getWhiteboard_createName();
                            //判断主持人是否开启摄像头
                            if (roomUserList().get(CocoLocalData.getWhiteboard_createid()).isOpenCamera()) {
                                // 1 and 0 record whether the board creator's camera is on.
                                CocoLocalData.setIsWhite_board_master_open_video_integer(1);
                            } else {
                                CocoLocalData.setIsWhite_board_master_open_video_integer(0);
                            }

                            CocoUserData getwhiteuser_data = CocoSocketUtil.createWhiteUser(CocoLocalData.getWhiteboard_createid(), white_board_player);
                            if (!master_in_room) {
                                getwhiteuser_data.setOpenCamera(false);
                            }
                            roomUserList().add(getwhiteuser_data);
                        }
                    }

                    doNext();
                }
                // Sent whether or not the join succeeded.
                cocoEmitJson.emitIoSocket_sendOutMyStatus();
            }
        });
        task.execute();
    }

    private void doMeetingLocked(final boolean lock) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", local().meetingId);
        String post_json = CocoHttpsUtil.createJson(map);
        // One endpoint per direction; the response's own locked flag, not the requested one,
        // drives updateLockView.
        String url = lock ? CocoHttpsUtil.url_meeting_locked : CocoHttpsUtil.url_meeting_unlocked;
        AsyncTask<String, String, String> task = new CocoHttpJsonTask(okHttpClient(), url, CocoHttpsUtil.createHeader(this), post_json,
                new CocoHttpCallBack() {
                    @Override
                    public void onCallback(String json) {
                        JsonObject data = CocoHttpsUtil.parseResultNone(getThis(), json);
                        if (data != null) {
                            if (CocoHttpsUtil.parseReleaseChannel(data)) {
                                CocoUtil_Toast.toastAndFinish(getThis(), option_end_meeting_mobile);
                                return;
                            }
                            local().isLocked = CocoHttpsUtil.parseLocked(data);
                            updateLockView();
                        }
                    }
                });
        task.execute();
    }

    private void adminOperationAudio(int fromUid, boolean openVoice) {
        // Updates the target's admin flag, re-adds them and re-renders. For this user, an admin
        // allowing the mic asks a non-owner through a dialog and turns an owner's mic on directly;
        // a disallow emits and reapplies the current local state.
        CocoUserData userData = roomUserList().get(fromUid);
        userData.setAdminOpenMic(openVoice);
        roomUserList().add(userData);
        renderRemoteUser(userData.uid);

        if (CocoLocalData.muid == userData.uid) {
            local().setAdminOpenMic(openVoice);
            if (local().isAdminOpenMic()) {
                if (!local().isAmOwner()) {
                    dialogHelp.showOpenAVDialog(CocotoJson.get_dl("confirm_invited_unmute_mobile"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the mic; any other button leaves it
                            // closed.
                            local().setOpenMic(which == DialogInterface.BUTTON_POSITIVE);
                            onClickStateAudio();
                        }
                    });
                    return;
                }
                local().setOpenMic(true);
            }
            onClickStateAudio();
        }
    }

    private void adminOperationVideo(int fromUid, boolean openVideo) {
        // Same as adminOperationAudio for the camera, except that a disallow also turns the local
        // camera off before the state is emitted.
        CocoUserData userData = roomUserList().get(fromUid);
        userData.setAdminOpenCamera(openVideo);
        roomUserList().add(userData);
        renderRemoteUser(userData.uid);

        if (CocoLocalData.muid == userData.uid) {
            local().setAdminOpenCamera(openVideo);
            if (openVideo) {
                if (!local().isAmOwner()) {
                    dialogHelp.showOpenAVDialog(CocotoJson.get_dl("msg_unmute_all_mobile"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            local().setOpenCamera(which == DialogInterface.BUTTON_POSITIVE);
                            // 开启摄像头
                            onClickStateVideo();
                        }
                    });
                    return;
                }
                local().setOpenCamera(true);
            } else {
                local().setOpenCamera(false);
            }
            onClickStateVideo();
        }
    }

    private void doNext() {
        // joinChannel returns 0 on success; the user update is emitted whatever the result.
        int result = joinChannel(local().roomtoken, local().roomId, local().me.uid);
        cocoEmitJson.emitIoSocket_updateUser();
        if (result == 0) {
            load_view.setVisibility(View.GONE);
            load_text.setText(null);
            addMeData();
            // Picks the opening layout: a shared whiteboard, a shared screen, an unshared
            // whiteboard, or the plain video grid.
            if (local().isShare) {
                if (local().in_MeetingType_shareWHiteboard) {
                    switchScreen.setVisibility(View.VISIBLE);
                    if (CocoUtil.isPad(getApplicationContext())) {
                        switchScreen.setVisibility(View.GONE);
                    }
                    right_move.setVisibility(View.VISIBLE);
                    // The whiteboard share tile uses the fixed share uid 20131101, named after the
                    // board creator.
                    CocoUserData sharedUser = CocoSocketUtil.createShareUser(20131101, CocoLocalData.getWhiteboard_createName());
                    roomUserList().add(sharedUser);
                    renderRemoteUser(sharedUser.uid);
                    initShareItem();
                    rtcEngine().setRemoteRenderMode(sharedUser.uid, Constants.RENDER_MODE_HIDDEN);
                } else {
                    int uidShared = roomUserList().getShareUid();
                    renderRemoteUser(uidShared);
                    rtcEngine().setRemoteRenderMode(uidShared, Constants.RENDER_MODE_FIT);
                    initShareItem();
                    // createName1 gets the plain sharer name, which start_share toasts.
                    createName1 = dataManager().getUserData(uidShared).name;
                }
            } else if (local().isWhiteBoard) {
                switchScreen.setVisibility(View.INVISIBLE);
                CocoLocalData.getWhiteboard_url();
                CocoUserData sharedUser = CocoSocketUtil.createWhiteUser(CocoLocalData.getWhiteboard_createid(), CocoLocalData.getWhiteboard_createName());
                renderRemoteUser(sharedUser.uid);
                initShareItem();
                rtcEngine().setRemoteRenderMode(sharedUser.uid, Constants.RENDER_MODE_HIDDEN);
                // The whiteboard layout wants landscape; toggleScreenOrientation(false) requests
                // it after 500 ms if the screen is in portrait.
                toggleScreenOrientation(false);
                // Arrows follow the current page: page 0 shows only the right arrow, page 1 the
                // left arrow with the bottom bar.
                if (containerPager.getCurrentItem() == 0) {
                    right_move.setVisibility(View.VISIBLE);
                    left_move.setVisibility(View.GONE);
                } else {
                    right_move.setVisibility(View.GONE);
                    bottom.setVisibility(View.VISIBLE);
                    left_move.setVisibility(View.VISIBLE);
                }
                if (CocoUtil.isPad(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                initVideoItem();
            }
            // The chat URLs must be built before getmessage reads websocket_chat_url.
            h5_chat();
            ws_chat();
            loadStateView();
            getmessage();
            // Queues message LATESVERSION (22) on mHandler after LATESVERSION_SECOND (3000 ms); it
            // asks the socket for the latest version. finish() removes it if the screen closes
            // first.
            Message latestVersion = Message.obtain(mHandler, new Runnable() {
                @Override
                public void run() {
                    cocoEmitJson.emitIoSocket_LATESVERSION();
                }
            });
            latestVersion.what = LATESVERSION;
            mHandler.sendMessageDelayed(latestVersion, LATESVERSION_SECOND);
        } else {
            // A nonzero code is shown and the screen finishes.
            CocoUtil_Toast.toastAndFinish(getThis(), "joinChannel error code : " + result);
        }
    }


    private void doReChannel() {
        // Rejoins the socket room, then reloads the meeting to rebuild state after a reconnect.
        cocoEmitJson.emitIoSocket_ReJoin();
        String url = CocoHttpsUtil.url_meeting_info + "?meetingId=" + local().meetingId;
        AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), url, CocoHttpsUtil.createHeader(this), new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                if (data != null) {
                    boolean isRelease = CocoHttpsUtil.parseReleaseChannel(data);
                    // Members are merged: new uids are added and none are removed.
                    for (int i = 0; i < CocoHttpsUtil.parseMembers(data).size(); i++) {
                        if (!local().members_arraylist.contains(CocoHttpsUtil.parseMembers(data).get(i))) {
                            local().members_arraylist.add((Integer) CocoHttpsUtil.parseMembers(data).get(i));
                        }
                    }
                    if (isRelease) {
                        CocoUtil_Toast.toastAndFinish(getThis(), option_end_meeting_mobile);
                        return;
                    }


                    local().hasWid = CocoHttpsUtil.parseShareWid(data);
                    local().Scene_Mode = CocoHttpsUtil.parseScene_Mode(data);
                    try {
                        local().share_type = CocoHttpsUtil.parseShare_type(data);
                        if (local().share_type.equals("whiteboard") && local().in_MeetingMode()) {
                            local().in_MeetingType_shareWHiteboard = true;
                        } else {
                            local().in_MeetingType_shareWHiteboard = false;
                        }
                    } catch (Exception e) {
                        local().share_type = null;
                        local().in_MeetingType_shareWHiteboard = false;
                    }

                    if (!CocoHttpsUtil.parseSharedBy(data).equals("false")) {
                        local().uid_shared = Integer.parseInt(CocoHttpsUtil.parseSharedBy(data).substring(4));

                    }

                    int socketVersion = CocoHttpsUtil.parseSocketVersion(data);
                    // 记录最新的socket版本号
                    CocoIOSocket.instance().addVersion(socketVersion);

                    // Old tiles are cleared before the user list is replaced, so uids that left
                    // lose their video views.
                    clearRemoteUsers();
                    roomUserList().setUsers(CocoHttpsUtil.parseUsers(data));
                    if (local().MuteAll) {
                        local().setAdminOpenMic(false);
                        local().setOpenMic(false);
                    }

                    if (local().in_EducationMode()) {
                        local().isWhiteBoard = true;
                    } else {
                        local().isWhiteBoard = CocoHttpsUtil.parseObjBoardList(data) && local().in_MeetingType_shareWHiteboard;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Cococountdown.start_countDown(CocoHttpsUtil.parseCountDown(data));
                    }

                    // Uses local().isShare as it stood before this reload; the response's sharing
                    // flag is not read here.
                    if (local().isShare) {
                        if (local().in_MeetingType_shareWHiteboard) {
                            CocoUserData sharedUser = CocoSocketUtil.createShareUser(20131101, CocoLocalData.getWhiteboard_createName());
                            roomUserList().add(sharedUser);
                            renderAllRemoteUsers();
                            rtcEngine().setRemoteRenderMode(sharedUser.uid, Constants.RENDER_MODE_HIDDEN);
                            toFirstItem(TYPE_SHARE);
                            if (local().uid_shared == local().me.uid) {
                                findViewById(R.id.ShareScreen_ImageView).setActivated(true);
                            } else {
                                findViewById(R.id.ShareScreen_ImageView).setActivated(false);
                            }
                        } else {
                            CocoLocalData.setWhite_board(false);
                            int mid_share = CocoHttpsUtil.parseShareId(data);
                            CocoLocalData.setRecord_shareID(mid_share);
                            int shareUid = CocoHttpsUtil.parseShareUserUid(data);
                            String mid_record_name = roomUserList().get(shareUid).name + msg_sharing_mobile;
                            CocoLocalData.setRecord_shareName(mid_record_name);
                            CocoUserData sharedUser = CocoSocketUtil.createShareUser(mid_share, mid_record_name);
                            roomUserList().add(sharedUser);
                            CocoUtil_Toast.toast(getThis(), mid_record_name);
                            int uidShared = roomUserList().getShareUid();
                            renderRemoteUser(uidShared);
                            renderAllRemoteUsers();
                            rtcEngine().setRemoteRenderMode(uidShared, Constants.RENDER_MODE_FIT);
                            toFirstItem(TYPE_SHARE);
                            createName1 = dataManager().getUserData(uidShared).name;
                        }
                    } else {
                        // The board list is cleared and refilled, and a ts parameter holding the
                        // current time makes the whiteboard URL string differ on each reconnect.
                        if (CocoHttpsUtil.parseObjBoardList(data) && local().isWhiteBoard) {
                            int boardlist_size = CocoHttpsUtil.getparseObjBoardList(data).size();
                            CocoLocalData.setBoafrdList(boardlist_size);
                            int board_createuid = CocoLocalData.ownerUid;
                            boardList_jsonObj.clear();
                            for (int i = 0; i < boardlist_size; i++) {
                                boardList_jsonObj.add(CocoHttpsUtil.getparseObjBoardListIndex(data, i));
                            }
                            String white_board_player;
                            white_board_player = CocoHttpsUtil.parseWhiteBoard_title(data);
                            String blackboardId = null;

                            String white_token = CocoLocalData.getToken();
                            String white_device = CocoLocalData.getDeviceId_2();
                            String white_id = local().meetingId;
                            String server_url = CocoConfig.server_url;
                            CocoLocalData.setWhiteboard_createName(white_board_player);
                            CocoLocalData.setWhiteboard_createid(board_createuid);
                            white_board_player = CocoLocalData.getWhiteboard_createName();
                            if (boardlist_size > 0) {
                                blackboardId = CocoHttpsUtil.parseBlackboardId(data);
                            }
                            long time = new Date().getTime();
                            local().uid_shared = CocoLocalData.ownerUid;
                            CocoLocalData.setWhiteboard_url(server_url + "/whiteboard/?ts=" + String.valueOf(time) + "#/?token=" + white_token + "&deviceId=" + white_device + "&mid=" + white_id + "&id=" + blackboardId + "&model=android&lang=" + CocoUtil.getLanguage_withCountry());
                            CocoUserData getwhiteuser_data = CocoSocketUtil.createWhiteUser(CocoLocalData.getWhiteboard_createid(), white_board_player);
                            roomUserList().add(getwhiteuser_data);
                            renderRemoteUser(getwhiteuser_data.uid);
                            rtcEngine().setRemoteRenderMode(getwhiteuser_data.uid, Constants.RENDER_MODE_HIDDEN);
                            toFirstItem(TYPE_SHARE);
                            renderAllRemoteUsers();
                            resetMode();
                            CocoLocalData.setWhite_type("null");
                        } else {
                            renderAllRemoteUsers();
                            resetMode();
                            initVideoItem();
                        }
                    }
                    // The connecting text is toasted once state is rebuilt.
                    CocoUtil_Toast.toast(getThis(), connecting);
                }
            }
        });
        task.execute();
    }

    private void addMeData() {
        // Applies the role from the intent, then renders this user's own tile.
        rtcEngine().setClientRole(local().role);
        renderRemoteUser(CocoLocalData.muid);
    }

    private void renderRemoteUser(int uid) {
        // Updates an existing tile or creates its video view and stats entry. While a share is
        // active and the sharer has no tile, the sharer is rendered first; refresh(uid) runs last.
        Log.d("右下角", "renderRemoteUser:  " + uid);
        if (dataManager().contains(uid)) {
            dataManager().updateUserStats(uid, roomUserList().get(uid));
        } else {
            SurfaceView view = prepareRtcVideo(uid);
            dataManager().addUserStats(uid, roomUserList().get(uid), view);
        }
        if (local().isShare && !dataManager().contains(local().uid_shared)) {
            renderRemoteUser(local().uid_shared);
        }
        refresh(uid);
    }

    private void renderAllRemoteUsers() {
        // Same update-or-add for every listed user but without refresh; each caller follows it
        // with a page change or resetMode.
        for (int i = 0; i < roomUserList().size(); i++) {
            int uid = roomUserList().valueAt(i).uid;
            if (dataManager().contains(uid)) {
                dataManager().updateUserStats(uid, roomUserList().get(uid));
            } else {
                SurfaceView view = prepareRtcVideo(uid);
                dataManager().addUserStats(uid, roomUserList().get(uid), view);
            }
        }
    }

    public void clearRemoteUsers() {
        // Drops video views and stats for every listed user; the list itself is left for the
        // caller to replace.
        for (int i = 0; i < roomUserList().size(); i++) {
            int uid = roomUserList().valueAt(i).uid;
            removeRtcVideo(uid);
            dataManager().removeUserStats(uid);
        }
    }

    private String msg_sharing_mobile;//msg_sharing_mobile

    private void removeRemoteUser(int uid) {
        // Removes the video view and stats, then refreshes that uid's tile.
        removeRtcVideo(uid);
        dataManager().removeUserStats(uid);
        refresh(uid);
    }

    private void setCenterWH() {
        // Stores the center size by orientation. Example: a 1080 by 2000 pager gives width 1080
        // and height 2000 in portrait, and 2000 by 1080 in landscape.
        int w = Math.max(containerPager.getWidth(), containerPager.getHeight());
        int h = Math.min(containerPager.getWidth(), containerPager.getHeight());
        CocoUtil.CENTER_WIDTH = CocoUtil.isScreenPortrait ? h : w;
        CocoUtil.CENTER_HEIGTH = CocoUtil.isScreenPortrait ? w : h;
        L.d("center w :" + CocoUtil.CENTER_WIDTH + " h :" + CocoUtil.CENTER_HEIGTH);
    }

    /**
     * Static; set by the MOBILE_LOGOUT_OTHER_CLIENT event and read in finish() to report
     * log_out_other_client.
     */
    public static boolean log_out_other_client = false;

    public void doExit() {
        // Differs from doLeave only in the endpoint. isQuit makes a later MEETING_CLOSED event be
        // ignored. The callback leaves the socket room and the channel and finishes whatever the
        // response holds; analytics run at once.
        local().isQuit = true;
        load_view.setVisibility(View.VISIBLE);
        load_text.setText(option_leave_meeting_mobile);
        String url = CocoHttpsUtil.url_meeting_leave_only + "?meetingId=" + local().meetingId;
        AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), url, CocoHttpsUtil.createHeader(this), new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                cocoEmitJson.emitIoSocket_leave();
                leaveChannel();
                finish();
            }
        });
        task.execute();
        CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.Zhugeio_leaveroom);
        CocoZhugeioCountTime.EndCountTime();
    }

    public void doLeaveAll() {
        // Calls leave-all and, on success, repeats create or join by the launch type; the channel
        // and screen stay open.
        AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), CocoHttpsUtil.url_meeting_leave_all, CocoHttpsUtil.createHeader(getThis()), new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                if (data != null) {
                    if (local().type.equals("create")) {
                        doCreate();
                    } else if (local().type.equals("join")) {
                        doJoin();
                    }
                }
            }
        });
        task.execute();
        CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.Zhugeio_leaveroom);
        CocoZhugeioCountTime.EndCountTime();
    }

    public void doLeave() {
        // Same flow as doExit with the leave endpoint; socket events and anonymous_receiver call
        // it.
        local().isQuit = true;
        load_view.setVisibility(View.VISIBLE);
        load_text.setText(option_leave_meeting_mobile);
        String url = CocoHttpsUtil.url_meeting_leave + "?meetingId=" + local().meetingId;
        AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), url, CocoHttpsUtil.createHeader(this), new CocoHttpCallBack() {
            @Override
            public void onCallback(String json) {
                cocoEmitJson.emitIoSocket_leave();
                leaveChannel();
                finish();
            }

        });
        task.execute();
        CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.Zhugeio_leaveroom);
        CocoZhugeioCountTime.EndCountTime();
    }

    public void fastmode_userOperationVideo(boolean isOpen) {
        CocotoJson.get_dl(isOpen ? "confirm_turn_on_speed_mode_mobile" : "confirm_close_mobile");
        Context context = getApplicationContext();
        // Entering fast mode: the remembered whiteboard user and any screen-share user are
        // re-added, then every other normal or share tile is shown with its camera off, and this
        // user's camera is turned off with its prior state kept in record_user_video.
        if (isOpen) {
            CocoUtil_Toast.toast(context, CocotoJson.get_dl("control_on_speed_mode_mobile"));
            CocoUserData fastUser;
            if (local().isWhiteBoard && !local().isShare) {
                int fastUid = fast_share_id == 0 ? CocoLocalData.getWhiteboard_createid() : fast_share_id;
                fastUser = CocoSocketUtil.createWhiteUser(fastUid,
                        fast_share_name == null ? CocoLocalData.getWhiteboard_createName() : fast_share_name);
                roomUserList().add(fastUser);
            } else if (local().isWhiteBoard && local().isShare) {
                CocoSocketUtil socketUtil = new CocoSocketUtil();
                int fastUid = fast_share_id == 0 ? CocoLocalData.getWhiteboard_createid() : fast_share_id;
                fastUser = socketUtil.createNormalUser(fastUid,
                        fast_share_name == null ? CocoLocalData.getWhiteboard_createName() : fast_share_name);
                roomUserList().add(fastUser);
            }
            if (local().isShare && !local().in_MeetingType_shareWHiteboard) {
                CocoUserData sharedUser = CocoSocketUtil.createShareUser(CocoLocalData.getRecord_shareID(), CocoLocalData.getRecord_shareName());
                roomUserList().add(sharedUser);
            }
            // 极速模式下关闭其他人的画面
            for (int i = 0; i < dataManager().size(); i++) {
                if (dataManager().getUid(i) != CocoLocalData.muid && (roomUserList().get(dataManager().getUid(i)).normalUser
                        || roomUserList().get(dataManager().getUid(i)).isShare)) {
                    CocoUserData userData = roomUserList().get(dataManager().getUid(i));
                    userData.setOpenCamera(false);
                    renderRemoteUser(userData.uid);
                }
                if (dataManager().getUid(i) == CocoLocalData.muid) {
                    if (local().isOpenCamera()) {
                        // setFast_mode runs at the end of this method, so onCameraClick here still
                        // sees fast mode off and takes its turn-off path.
                        onCameraClick(null);
                        CocoLocalData.record_user_video = true;
                    } else {
                        CocoLocalData.record_user_video = false;
                    }
                }
            }
        } else {
            // Leaving fast mode reloads the meeting and rebuilds share or whiteboard entries. The
            // callback runs after setFast_mode(false) below, so onCameraClick there can turn the
            // camera back on.
            CocoUtil_Toast.toast(context, CocotoJson.get_dl("control_off_speed_mode_mobile"));
            String url = CocoHttpsUtil.url_meeting_info + "?meetingId=" + local().meetingId;
            AsyncTask<String, String, String> task = new CocoHttpGetTask(okHttpClient(), url, CocoHttpsUtil.createHeader(getApplicationContext()), new CocoHttpCallBack() {
                @Override
                public void onCallback(String json) {
                    JsonObject data = CocoHttpsUtil.parseResultFinish(getThis(), json);
                    if (data != null) {
                        roomUserList().setUsers(CocoHttpsUtil.parseUsers(data));
                        CocoLocalData.ownerUid = CocoHttpsUtil.parseRoomOwner(data);
                        local().isShare = CocoHttpsUtil.parseIsSharing(data);
                        if (local().isShare) {
                            CocoLocalData.setWhite_board(false);
                            if (local().in_MeetingType_shareWHiteboard) {
                                CocoUserData sharedUser = CocoSocketUtil.createShareUser(20131101, CocoLocalData.getWhiteboard_createName());
                                roomUserList().add(sharedUser);
                                if (!CocoHttpsUtil.parseSharedBy(data).equals("false")) {
                                    local().uid_shared = Integer.parseInt(CocoHttpsUtil.parseSharedBy(data).substring(4));
                                } else {
                                    local().uid_shared = dataManager().isShareUid();
                                }
                            } else {
                                int mid_share = CocoHttpsUtil.parseShareId(data);
                                CocoLocalData.setRecord_shareID(mid_share);
                                int shareUid = CocoHttpsUtil.parseShareUserUid(data);
                                String mid_record_name = roomUserList().get(shareUid).name + msg_sharing_mobile;
                                CocoLocalData.setRecord_shareName(mid_record_name);
                                CocoUserData sharedUser = CocoSocketUtil.createShareUser(mid_share, mid_record_name);
                                roomUserList().add(sharedUser);
                                CocoUtil_Toast.toast(getThis(), mid_record_name);
                            }
                        } else if (CocoHttpsUtil.parseObjBoardList(data) && local().isWhiteBoard) {
                            local().uid_shared = CocoLocalData.ownerUid;
                            int boardlist_size = CocoHttpsUtil.getparseObjBoardList(data).size();
                            String blackboardId;
                            if (boardlist_size > 0) {
                                CocoLocalData.setBoafrdList(boardlist_size);
                                CocoHttpsUtil.parseBlackboardUid(data);
                                blackboardId = CocoHttpsUtil.parseBlackboardId(data);
                            } else {
                                blackboardId = null;
                            }
                            int board_createuid;
                            String createuser_white_board_name;
                            // The board keeps its creator while they are still a member; otherwise
                            // it falls to the owner.
                            if (local().members_arraylist.contains(CocoLocalData.getWhiteboard_createid())) {
                                board_createuid = CocoLocalData.getWhiteboard_createid();
                                try {
                                    createuser_white_board_name = roomUserList().get(board_createuid).name;
                                } catch (Exception e) {
                                    roomUserList().setUsers(CocoHttpsUtil.parseUsers_users(data));
                                    createuser_white_board_name = roomUserList().get(board_createuid).name;
                                    master_in_room = true;
                                }
                            } else {
                                board_createuid = CocoLocalData.ownerUid;
                                try {
                                    createuser_white_board_name = roomUserList().get(CocoLocalData.ownerUid).name;
                                } catch (Exception e) {
                                    roomUserList().setUsers(CocoHttpsUtil.parseUsers_users(data));
                                    createuser_white_board_name = roomUserList().get(CocoLocalData.ownerUid).name;
                                    master_in_room = false;
                                }
                            }
                            for (int i = 0; i < boardlist_size; i++) {
                                boardList_jsonObj.add(CocoHttpsUtil.getparseObjBoardListIndex(data, i));
                            }
                            String white_token = CocoLocalData.getToken();
                            String white_device = CocoLocalData.getDeviceId_2();
                            String white_id = local().meetingId;
                            String white_url = CocoConfig.server_url + "/whiteboard/#/?token=" + white_token + "&deviceId=" + white_device + "&mid=" + white_id + "&id=" + blackboardId + "&model=android&lang=" + CocoUtil.getLanguage_withCountry();
                            CocoLocalData.setWhiteboard_createName(createuser_white_board_name);
                            CocoLocalData.setWhiteboard_url(white_url);
                            CocoLocalData.setWhiteboard_createid(board_createuid);
                            String white_board_player = CocoLocalData.getWhiteboard_createName();
                            CocoUserData getwhiteuser_data = CocoSocketUtil.createWhiteUser(CocoLocalData.getWhiteboard_createid(), white_board_player);
                            if (!master_in_room) {
                                getwhiteuser_data.setOpenCamera(false);
                            }
                            roomUserList().add(getwhiteuser_data);
                            // Remembered for the next time fast mode is entered.
                            fast_share_id = CocoLocalData.getWhiteboard_createid();
                            fast_share_name = white_board_player;
                            if (local().isWhiteBoard && !local().isShare) {
                                CocoUserData fastUser = CocoSocketUtil.createWhiteUser(fast_share_id == 0 ? CocoLocalData.getWhiteboard_createid() : fast_share_id,
                                        fast_share_name == null ? CocoLocalData.getWhiteboard_createName() : fast_share_name);
                                roomUserList().add(fastUser);
                            } else if (local().isWhiteBoard && local().isShare) {
                                CocoUserData fastUser = new CocoSocketUtil().createNormalUser(fast_share_id == 0 ? CocoLocalData.getWhiteboard_createid() : fast_share_id,
                                        fast_share_name == null ? CocoLocalData.getWhiteboard_createName() : fast_share_name);
                                roomUserList().add(fastUser);
                            }
                            if (local().isShare) {
                                CocoUserData sharedUser = CocoSocketUtil.createShareUser(CocoLocalData.getRecord_shareID(), CocoLocalData.getRecord_shareName());
                                roomUserList().add(sharedUser);
                            }
                        }
                        // 退出极速模式后恢复各用户的画面
                        for (int i = 0; i < dataManager().size(); i++) {
                            // Other users' normal or board tiles are re-rendered from the reloaded
                            // list; this user's camera returns only if it was on when fast mode
                            // began.
                            if (dataManager().getUid(i) != CocoLocalData.muid) {
                                if (roomUserList().get(dataManager().getUid(i)).normalUser
                                        || roomUserList().get(dataManager().getUid(i)).onlywhite_notshare) {
                                    CocoUserData userData = roomUserList().get(dataManager().getUid(i));
                                    userData.setOpenCamera(roomUserList().get(dataManager().getUid(i)).isOpenCamera());
                                    renderRemoteUser(userData.uid);
                                }
                            } else if (!local().isOpenCamera() && CocoLocalData.record_user_video) {
                                onCameraClick(null);
                            }
                        }
                    }
                }
            });
            task.execute();
        }
        CocoLocalData.setFast_mode(isOpen);
    }

    private void updateMeStateAudio() {
        // Applies to the engine and button first, then copies the flag into this user's tile.
        loadStateAudio();
        dataManager().getUserData(CocoLocalData.muid).setOpenMic(local().isOpenMic());
        updateUserVideo(CocoLocalData.muid);
    }

    private void updateMeStateVideo() {
        // Any exception here is logged and the remaining steps are skipped.
        try {
            loadStateVideo();
            dataManager().getUserData(CocoLocalData.muid).setOpenCamera(local().isOpenCamera());
            updateUserVideo(CocoLocalData.muid);
        } catch (Exception e) {
            Log.e("报错", "updateMeStateVideo: " + e.toString());
        }

    }

    private void userOperationAudio(int fromUid, boolean openVoice) {
        // A remote user's own mic change is stored on their entry and re-rendered.
        CocoUserData userData = roomUserList().get(fromUid);
        userData.setOpenMic(openVoice);
        roomUserList().add(userData);
        renderRemoteUser(userData.uid);
    }

    private void userOperationVideo(int fromUid, boolean openVideo) {
        // A remote user's own camera change, stored and re-rendered the same way.
        CocoUserData userData = roomUserList().get(fromUid);
        userData.setOpenCamera(openVideo);
        roomUserList().add(userData);
        renderRemoteUser(userData.uid);
    }

    public void updateOwnerView() {
        // The more menu is shown only to the owner.
        findViewById(R.id.more).setVisibility(local().isAmOwner() ? View.VISIBLE : View.GONE);
    }

    public void updateLockView() {
        vLock.setVisibility(local().isLocked ? View.VISIBLE : View.GONE);
    }

    public void updateUserGroupText() {
        // Counts members_arraylist, not the room list, so synthetic share and whiteboard entries
        // are not included.
        int userCount = local().members_arraylist.size();
        userGroupText.setText(CocotoJson.get_dl("participants_mobile") + " (" + userCount + ") ");
    }

    private void loadStateAudio() {
        // Mute and enable follow the same flag. The label names the next action: an open mic shows
        // the mute text.
        rtcEngine().muteLocalAudioStream(!local().isOpenMic());
        rtcEngine().enableLocalAudio(local().isOpenMic());

        vMicrophone.setActivated(local().isOpenMic());
        vMicrophoneName.setText(CocotoJson.get_dl(local().isOpenMic() ? "mute_mobile" : "unmute_mobile"));
    }

    private void loadStateVideo() {
        // Same for video; the switch-camera button shows only while the camera is on.
        rtcEngine().muteLocalVideoStream(!local().isOpenCamera());
        rtcEngine().enableLocalVideo(local().isOpenCamera());


        vCamera.setActivated(local().isOpenCamera());
        vCameraName.setText(CocotoJson.get_dl(local().isOpenCamera() ? "stop_video_mobile" : "start_video_mobile"));
        vSwitchCamera.setVisibility(local().isOpenCamera() ? View.VISIBLE : View.GONE);
    }

    private void loadStateView() {
        // Anonymous users see a masked title instead of the room name.
        if (local().userType != null) {
            vTitle.setText(((local().userType.equals("anonymous")) ? "***-***-***" : local().roomName));
        } else {
            vTitle.setText(local().roomName);
        }

        vSalfty.setVisibility(View.VISIBLE);

        rtcEngine().enableAudio();

        // A mic that should open needs the grant first; the INIT request code lets the answer call
        // loadStateAudio. A closed mic is applied at once.
        if (local().isOpenMic()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_INIT_AUDIO);
            } else {
                local().getPermission_Audio = true;
                loadStateAudio();
            }
        } else {
            loadStateAudio();
        }

        rtcEngine().enableVideo();

        if (local().isOpenCamera()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_INIT_VIDEO);
            } else {
                local().getPermission_Video = true;
                loadStateVideo();
            }
        } else {
            loadStateVideo();
        }
        // Phone state is requested without waiting on the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_PHONE_STATE);
        }

        rtcEngine().setEnableSpeakerphone(local().isLaba);
        // Volume reports arrive at CocoUtil's interval and feed onAudioVolumeIndication.
        rtcEngine().enableAudioVolumeIndication(CocoUtil.AudioVolumeIndication_interval, 3, false);
        vSpeaker.setActivated(local().isLaba);

        updateLockView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the quit dialog and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onQuitClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static boolean isNetworkbad = false;

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        refreshNetworkView(uid, txQuality, rxQuality);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void toggleScreenOrientation(boolean isVertical) {
        // isVertical is the wanted orientation; nothing happens if the screen already has it.
        // Otherwise, after 500 ms, the request flips whatever orientation holds at that moment.
        // Example: in portrait, false requests landscape.
        if (CocoUtil.isScreenPortrait == isVertical) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(CocoUtil.isScreenPortrait ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }, 500);
    }

    public void toggleThisScreen(boolean showBottom) {
        boolean isRun;
        // The top bar's visibility decides the direction. Showing starts a new auto-hide thread;
        // hiding sets its control flag false.
        if (top.getVisibility() == View.VISIBLE) {
            hideThisScreen();
            isRun = false;
        } else {
            showThisScreen(showBottom);
            isRun = true;
        }
        hiden_thread_control(isRun);
    }

    private void showThisScreen(boolean showBottom) {
        Animation animTop = AnimationUtils.loadAnimation(CocoUtil.getContext(), R.anim.coco_top_in_anim);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // && binds before ||: the switch is hidden in the whiteboard-only layout or on a pad;
        // elsewhere it slides in.
        if (local().isWhiteBoard && !local().isShare || CocoUtil.isPad(getApplicationContext())) {
            switchScreen.setVisibility(View.INVISIBLE);
        } else {
            Animation animSwitch = AnimationUtils.loadAnimation(CocoUtil.getContext(), R.anim.coco_switch_in_anim);
            if (CocoUtil.isPad(getApplicationContext())) {
                switchScreen.setVisibility(View.GONE);
            } else {
                switchScreen.setVisibility(View.VISIBLE);
            }
            switchScreen.startAnimation(animSwitch);
        }
        top.setVisibility(View.VISIBLE);
        top.startAnimation(animTop);
        Animation animBottom = AnimationUtils.loadAnimation(CocoUtil.getContext(), R.anim.coco_bottom_in_anim);
        // The bottom bar animates either way but becomes visible only when asked.
        if (showBottom) {
            bottom.setVisibility(View.VISIBLE);
        }
        bottom.startAnimation(animBottom);
        // 测量顶部栏的宽高
        ViewGroup topLayout = findViewById(R.id.top);
        // UNSPECIFIED specs measure the top bar at its natural size, stored in top_height and
        // top_width.
        topLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        top_height = topLayout.getMeasuredHeight();
        top_width = topLayout.getMeasuredWidth();
    }

    public void toggleMeetingLocked() {
        // Sends the opposite of the current lock state. The toast reflects the request before the
        // server answers; updateLockView waits for the response.
        if (local().isLocked) {
            doMeetingLocked(false);
            HashMap<String, String> map = new HashMap<>();
            map.put("状态", "关");
            try {
                CocoZhugeio.track(getApplicationContext(), CocoZhugeio_string.Zhugeio_canhuiren_lockroom, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CocoUtil_Toast.toast(getApplicationContext(), CocotoJson.get_dl("msg_unlocked_mobile"));
        } else {
            doMeetingLocked(true);
            HashMap<String, String> map = new HashMap<>();
            map.put("状态", "开");
            CocoUtil_Toast.toast(getApplicationContext(), CocotoJson.get_dl("msg_locked_mobile"));
            try {
                CocoZhugeio.track(getApplicationContext(), CocoZhugeio_string.Zhugeio_canhuiren_unlockroom, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the shared portrait flag, center size and bottom weights in step with the new
        // orientation; resetItem is skipped on pads.
        CocoUtil.isScreenPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        L.i("onConfigurationChanged>>>CocoLocalData.isScreenPortrait=" + CocoUtil.isScreenPortrait);
        setCenterWH();
        onOrientationChangedBottom();
        if (!CocoUtil.isPad(this)) {
            resetItem();
        }
        CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.Zhugeio_canhuiren_toggleScreenOrientation);

    }

    private void onOrientationChangedBottom() {
        // Portrait gives ViewGroup children weight 1 and other children 0; landscape swaps them.
        for (int i = 0; i < bottom.getChildCount(); i++) {
            View v = bottom.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.weight = (v instanceof ViewGroup) ? (CocoUtil.isScreenPortrait ? 1 : 0) : (CocoUtil.isScreenPortrait ? 0 : 1);
        }
    }

    // ----------------------------------------------------

    @Override
    protected void onStop() {
        // Leaving the screen with the camera on turns it off and remembers that, unless the
        // participant list is open or this user is sharing.
        if (record_video_status && !CocoUserListActivity.list_running && !CocoLocalData.getIsMeShare_screen()) {
            re_record_video = true;
            onCameraClick(view_stop);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the system language differs from CocoLocalData.getappLang(), the screen closes.
        if (!Locale.getDefault().getLanguage().equals(CocoLocalData.getappLang())) {
            this.finish();
        }
        // Turns the camera back on if onStop turned it off.
        if (!record_video_status && re_record_video && !CocoLocalData.getIsMeShare_screen()) {
            onCameraClick(view_stop);
            re_record_video = false;
        }
        chat_number.setVisibility(CocoLocalData.chat_arraylist.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        // The auto-hide thread starts again when the screen returns.
        hiden_thread_control(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved room id lets onCreate rejoin after recreation.
        outState.putString("roomid", local().roomId);
    }

    private void hiden_thread_control(boolean isRun) {
        // The static flag is read by the hide threads; true also starts a new thread on each call.
        CocoHidenBarThread.CocoHidenBarThread_contorl = isRun;
        if (isRun) {
            new CocoHidenBarThread().start();
        }
    }

    /**
     * Tears the screen down in a fixed order. Screen sharing is stopped first, then the result is
     * set for the caller, then super.finish() runs, then the listeners are released. The result
     * must be set before super.finish() so that it reaches the calling activity.
     */
    @Override
    public void finish() {
        // A running share first loses its floating window, then the server is told to stop.
        if (CocoLocalData.getIsMeShare_screen()) {
            CocoLocalData.setIsMeShare_screen(false);
            MyWindowManager.removeSmallWindow(FloatWindowSmallView.context);
            stop_ShareScreen(false);
            stopService(new Intent(this, FloatWindowService.class));
        }
        record_video_status = false;
        CocoLocalData.chat_arraylist.clear();
        // 结束当前Activity销毁它之前要返回的数据
        Intent intent = new Intent();
        // First match wins: an anonymous leave reports login, then a normal leave flagged in
        // win1_update reports navigateto_vip-index, then an ordinary finish reports none with
        // RESULT_OK, and a logout from another client reports log_out_other_client. Every case but
        // none uses RESULT_FIRST_USER.
        if (CocoLocalData.getisAnonymous()) {
            intent.putExtra("next", "login");
            this.setResult(RESULT_FIRST_USER, intent);
            CocoLocalData.setisAnonymous(false);
        } else if (!CocoLocalData.getisAnonymous() && win1_update) {
            intent.putExtra("next", "navigateto_vip-index");
            this.setResult(RESULT_FIRST_USER, intent);
            CocoLocalData.setisAnonymous(false);
            win1_update = false;
        } else if (!log_out_other_client) {
            intent.putExtra("next", "none");
            this.setResult(RESULT_OK, intent);
        } else {
            intent.putExtra("next", "log_out_other_client");
            this.setResult(RESULT_FIRST_USER, intent);
            CocoLocalData.setisAnonymous(false);
        }
        // Broadcasts close_userlist with the value close.
        Intent intent_userlist = new Intent("close_userlist");
        intent_userlist.putExtra("close_userlist", "close");
        sendBroadcast(intent_userlist);
        super.finish();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // unregisterReceiver throws when a receiver is not registered, for example on a second
        // finish(). The catch keeps finish() running to its end in that case.
        try {
            unregisterReceiver(anonymous_receiver);
            unregisterReceiver(receiver);
            unregisterReceiver(receiver_setSingle);
            unregisterReceiver(receiver_hiden_top);
        } catch (Exception e) {
            Log.e("报错", "finish: " + e.toString());
        }

        // The pending version request is removed before the handler is cleared.
        if (mHandler != null) {
            mHandler.removeMessages(LATESVERSION);
        }
        mHandler = null;
        // The meeting socket and chat socket close last, then application data is cleared.
        closeSocket();
        if (chatClient != null) chatClient.close();
        CocoApplication.instance().clearData();
    }

    private void closeSocket() {
        CocoIOSocket.instance().reset();
        CocoIOSocket.instance().close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CocoMessageEvent event) {
        L.d("onMessageEvent>>>" + event.action);
        if (event.action.equals("doubleClick")) {
            if (dataManager().size() <= 1) {
                return;
            }
            dataManager().setDa(event.uid, event.isDa);
            onChangeDaXiao();
        } else if (event.action.equals("onSocket")) {
            onSocket(event);
        } else if (event.action.equals("onMuteVideo")) {
            onMuteVideo(event);
        } else if (event.action.equals("toggleThisScreen")) {
            toggleThisScreen(true);
        } else if (event.action.equals("update_countDown")) {
            Cococountdown.update_countDown(event, this);
        } else if (event.action.equals("OPEN_STORAGE")) {
            open_storage_permission();
        } else if (event.action.equals("onUserGroupClick_IsFirstClick")) {
            onUserGroupClick_IsFirstClick = true;
        }
    }

    private void open_storage_permission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    private void onChangeDaXiao() {
        // An enlarged tile opens the DA page; otherwise the video grid returns.
        if (dataManager().isDa()) {
            toFirstItem(TYPE_DA);
        } else {
            toVideoItem();
        }
    }

    private void onSocket(CocoMessageEvent event) {
        // Applies one meeting socket event to local state and tiles. Cases that return early
        // (close-countdown or owner leave, MEETING_CLOSED while quitting, MUTE_ALL from this user)
        // skip the refresh_userlist post at the end.
        Log.d(TAG_ONSOCKET, "Receive onSocket event :>>>>  " + event.event);
        CocoUserData userData;
        switch (event.event) {
            case "JOIN_MEETING": {
                userData = CocoSocketUtil.parseUser(event.json);
                if (!local().members_arraylist.contains(userData.uid)) {
                    local().members_arraylist.add(userData.uid);
                }
                local().hasOwner = local().members_arraylist.contains(CocoLocalData.ownerUid);
                CocoUserData sharedUser = null;
                // The owner joining while the whiteboard shows replaces their plain entry with one
                // from createShareUser.
                if (userData.uid == CocoLocalData.ownerUid && local().isWhiteBoard) {
                    roomUserList().del(CocoLocalData.ownerUid);
                    master_in_room = true;
                    sharedUser = CocoSocketUtil.createShareUser(userData.uid, userData.name);
                    roomUserList().add(sharedUser);
                } else {
                    roomUserList().add(userData);
                }
                if (userData.uid != CocoLocalData.muid) {
                    CocoUtil_Toast.toast(getThis(), userData.name + CocotoJson.get_dl("msg_join_mobile"));
                }
                // In fast mode the joining entries are shown with their cameras off.
                if (CocoLocalData.getFast_mode()) {
                    userData.setOpenCamera(false);
                    if (sharedUser != null)
                        sharedUser.setOpenCamera(false);
                }
                renderRemoteUser(userData.uid);
                break;
            }
            case "LEAVE_MEETING": {
                String action_type = CocoSocketUtil.parsefrom(event.json);
                // A close-countdown leave or the owner leaving ends the meeting for this user too.
                if (action_type.equals("Meeting.closeCountdown")) {
                    doLeave();
                    return;
                }
                int uid = CocoSocketUtil.parseUserUid(event.json);
                if (uid == CocoLocalData.ownerUid) {
                    doLeave();
                    return;
                }
                if (uid != CocoLocalData.muid && roomUserList().get(uid) != null) {
                    CocoUtil_Toast.toast(getThis(), roomUserList().get(uid).name + option_leave_meeting_mobile);
                }
                roomUserList().del(uid);
                if (local().members_arraylist.contains(uid)) {
                    // Removes the departed uid from members by index.
                    for (int i = 0; i < local().members_arraylist.size(); i++) {
                        if (local().members_arraylist.get(i) == uid) {
                            local().members_arraylist.remove(i);
                        }
                    }
                }
                removeRemoteUser(uid);
                // This user being removed closes the screen on API 26 and up.
                if (uid == CocoLocalData.muid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    finish();
                }
                // If the board's creator left, an owner entry marked as board and share, copied
                // from the owner's mic and camera flags, takes the board tile.
                if (local().isWhiteBoard && CocoLocalData.getWhiteboard_createid() == uid) {
                    int owner_id = CocoLocalData.ownerUid;
                    String sharedUser_name = roomUserList().get(CocoLocalData.ownerUid).name;
                    String sharedUser_headimgurl = dataManager().getUserData(owner_id).headimgurl;
                    boolean isOpenCamera = roomUserList().get(CocoLocalData.ownerUid).isOpenCamera();
                    boolean isOpenMic = roomUserList().get(CocoLocalData.ownerUid).isOpenMic();
                    boolean isAdminOpenCamera = roomUserList().get(CocoLocalData.ownerUid).isAdminOpenCamera();
                    boolean isAdminOpenMic = roomUserList().get(CocoLocalData.ownerUid).isAdminOpenMic();
                    CocoUserData ownerBoardUser = new CocoUserData(owner_id, sharedUser_name, sharedUser_headimgurl, isOpenMic, isOpenCamera, isAdminOpenMic, isAdminOpenCamera);

                    ownerBoardUser.isWHite = true;
                    ownerBoardUser.isShare = true;
                    ownerBoardUser.normalUser = false;
                    ownerBoardUser.onlywhite_notshare = true;
                    ownerBoardUser.isOwnerShared_Uid = false;

                    roomUserList().add(ownerBoardUser);
                    renderRemoteUser(ownerBoardUser.uid);
                    rtcEngine().setRemoteRenderMode(ownerBoardUser.uid, Constants.RENDER_MODE_FIT);
                    initShareItem();
                }
                break;
            }
            case "MEETING_CLOSED": {
                // Ignored when this user is already leaving.
                if (local().isQuit) {
                    return;
                }
                CocoUtil_Toast.toast(getThis(), option_end_meeting_mobile);
                doLeave();

                break;
            }
            case "USER_OPERATION_AUDIO": {
                CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.zhugeio_voice);
                userOperationAudio(CocoSocketUtil.parseUserUid(event.json), CocoSocketUtil.parseUserVoice(event.json));
                break;
            }
            case "USER_OPERATION_VIDEO": {
                CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.zhugeio_video);
                int mid_uid = CocoSocketUtil.parseUserUid(event.json);
                boolean mid_is_open_camera = CocoSocketUtil.parseUserVideo(event.json);

                // In fast mode other users' cameras are always recorded as off.
                if (CocoLocalData.getFast_mode() && CocoLocalData.muid != mid_uid) {
                    mid_is_open_camera = false;
                }
                userOperationVideo(mid_uid, mid_is_open_camera);
                //主持人打开摄像头后,白板页面打开摄像头
                if (mid_uid == CocoLocalData.getWhiteboard_createid()) {
                    // The board creator's camera state is kept as 1 or 0.
                    if (mid_is_open_camera) {
                        CocoLocalData.setIsWhite_board_master_open_video_integer(1);
                    } else {
                        CocoLocalData.setIsWhite_board_master_open_video_integer(0);
                    }
                }
                break;
            }
            case "ADMIN_OPERATION_AUDIO": {
                adminOperationAudio(CocoSocketUtil.parseUserUid(event.json), CocoSocketUtil.parseUserAdminVoice(event.json));
                break;
            }
            case "ADMIN_OPERATION_VIDEO": {
                adminOperationVideo(CocoSocketUtil.parseUserUid(event.json), CocoSocketUtil.parseUserAdminVideo(event.json));
                break;
            }
            case "MUTE_ALL": {
                int fromuid_mute = CocoSocketUtil.parseUserUid(event.json);
                // Own mute-all is ignored; otherwise it arrives as an admin mic change for this
                // user. Example: mute_all true gives open_voice false.
                if (fromuid_mute == CocoLocalData.muid) {
                    return;
                }
                boolean mute_all = CocoSocketUtil.parseMuteAll(event.json);
                boolean open_voice = !mute_all;
                if (mute_all) {
                    CocoUtil_Toast.toast(CocoUtil.getContext(), CocotoJson.get_dl("control_mute_all_mobile"));
                } else {
                    CocoUtil_Toast.toast(CocoUtil.getContext(), CocotoJson.get_dl("control_unmute_all_mobile"));
                }
                adminOperationAudio(CocoLocalData.muid, open_voice);
                break;
            }
            case "MEETING_WHITE_BOARD_TAB_CHANGE": {
                // Board tab events always switch to whiteboard mode. change takes the event's
                // board id, delete drops entries whose id matches, create appends the new board;
                // the count and a new ts-stamped URL follow.
                CocoLocalData.setWhite_board(true);
                local().isWhiteBoard = true;
                CocoLocalData.setAlreadyjoinedWhiteboard(1);
                String board_type = CocoSocketUtil.parseboardType(event.json);
                String blackboardId = CocoSocketUtil.parseBlackboardId(event.json);
                String token = CocoLocalData.getToken();
                String deviceId = CocoLocalData.getDeviceId_2();
                String mid = local().meetingId;
                String server_url = CocoConfig.server_url;
                CocoLocalData.setWhite_type(board_type);
                if (board_type.equals("change")) {
                    blackboardId = CocoSocketUtil.parseBlackboardId(event.json);
                } else if (board_type.equals("delete")) {
                    for (int i = 0; i < boardList_jsonObj.size(); i++) {
                        if (boardList_jsonObj.get(i).getAsJsonObject().get("id").getAsString().equals(blackboardId)) {
                            boardList_jsonObj.remove(i);
                        }
                    }
                } else if (board_type.equals("create")) {
                    boardList_jsonObj.add(CocoSocketUtil.parseget_board(event.json));
                }
                CocoLocalData.setBoafrdList(boardList_jsonObj.size());
                long time = new Date().getTime();
                CocoLocalData.setWhiteboard_url(server_url + "/whiteboard/?ts=" + String.valueOf(time) + "#/?token=" + token + "&deviceId=" + deviceId + "&mid=" + mid + "&id=" + blackboardId + "&model=android&lang=" + CocoUtil.getLanguage_withCountry());
                CocoUserData getuserdata = CocoSocketUtil.createWhiteUser(CocoLocalData.getWhiteboard_createid(), CocoLocalData.getWhiteboard_createName());
                roomUserList().add(getuserdata);
                renderRemoteUser(getuserdata.uid);
                rtcEngine().setRemoteRenderMode(getuserdata.uid, Constants.RENDER_MODE_HIDDEN);
                toFirstItem(TYPE_SHARE);
                break;
            }
            case "MEETING_SETTING_UP_CHANGE": {
                // Updates whether students may share.
                local().studentCanShare = CocoSocketUtil.parseStudentCanShare(event.json);
                break;
            }
            case "SHARE_WHITE_BOARD": {
                click_phone_share = false;
                // The event's uid becomes board creator. On start a share entry under 20131101
                // takes the first page, the arrows show, and the button activates for the sharer.
                // On stop the creator returns as a normal user with their camera state, the grid
                // returns and the share resets to uid -1.
                int board_create_uid = CocoSocketUtil.parseUserUid(event.json);
                CocoLocalData.setWhiteboard_createid(board_create_uid);
                local().in_MeetingType_shareWHiteboard = true;
                local().isShare = CocoSocketUtil.parseIsShare(event.json);
                String share_permission = "";
                if (local().isShare) {
                    CocoLocalData.setWhiteboard_createName(roomUserList().get(board_create_uid).name);
                    CocoUserData sharedUser = CocoSocketUtil.createShareUser(20131101, CocoLocalData.getWhiteboard_createName());
                    local().uid_shared = CocoSocketUtil.parseShare_Uid(event.json);
                    roomUserList().add(sharedUser);
                    renderRemoteUser(sharedUser.uid);
                    rtcEngine().setRemoteRenderMode(sharedUser.uid, Constants.RENDER_MODE_HIDDEN);
                    toFirstItem(TYPE_SHARE);
                    local().in_MeetingType_shareWHiteboard = true;
                    share_permission = CocoUtil.getString(R.string.share_start_android) + CocoUtil.getString(R.string.control_share_content_board_mobile);
                    switchScreen.setVisibility(View.VISIBLE);
                    if (CocoUtil.isPad(getApplicationContext())) {
                        switchScreen.setVisibility(View.GONE);
                    }
                    right_move.setVisibility(View.VISIBLE);
                    if (local().uid_shared == local().me.uid) {
                        ShareScreen_TextView.setText(control_share_end_mobile);
                        findViewById(R.id.ShareScreen_ImageView).setActivated(true);
                    } else {
                        findViewById(R.id.ShareScreen_ImageView).setActivated(false);
                    }
                } else {
                    right_move.setVisibility(View.GONE);
                    left_move.setVisibility(View.GONE);
                    local().in_MeetingType_shareWHiteboard = false;
                    share_permission = control_share_end_mobile;
                    CocoUtil_Toast.toast(getThis(), share_permission);
                    CocoUserData getuserdata = CocoSocketUtil.createNormalsUser(CocoLocalData.getWhiteboard_createid(), CocoLocalData.getWhiteboard_createName(), roomUserList().get(CocoLocalData.getWhiteboard_createid()).isOpenCamera());
                    roomUserList().add(getuserdata);
                    renderRemoteUser(getuserdata.uid);
                    toVideoItem();
                    findViewById(R.id.ShareScreen_ImageView).setActivated(false);
                    local().uid_shared = -1;
                    local().isShare = false;
                    ShareScreen_TextView.setText(CocoUtil.getString(R.string.control_share_title_mobile));
                }
                // The creator name plus start or end text is toasted in both cases.
                CocoUtil_Toast.toast(this, CocoLocalData.getWhiteboard_createName() + share_permission);
                break;
            }
            case "SHARE_SCREEN_CAPTURE": {
                click_phone_share = false;
                local().isShare = CocoSocketUtil.parseIsShare(event.json);
                local().uid_shared = CocoSocketUtil.parseShare_Uid(event.json);
                try {
                    local().alreadyShared = CocoSocketUtil.parseAlreadyShared(event.json);
                } catch (Exception e) {
                    local().alreadyShared = false;
                }
                local().hasWid = CocoSocketUtil.parseShareWid(event.json);
                int mid_share = CocoSocketUtil.parseShareId(event.json);
                CocoLocalData.setRecord_shareID(mid_share);
                int selected_uid;
                // In whiteboard mode the owner labels the share; otherwise the event's uid.
                if (local().isWhiteBoard) {
                    selected_uid = CocoLocalData.ownerUid;
                } else {
                    selected_uid = CocoSocketUtil.parseUserUid(event.json);
                }
                // createName falls back to the share uid's entry when the selected user has no
                // entry in dataManager().
                String name = dataManager().contains(selected_uid) ? dataManager().getUserData(selected_uid).name : null;
                // name, without the sharing text, is null when the selected user has no tile; the
                // whiteboard branch below labels the board creator's normal tile with it.
                try {
                    createName1 = dataManager().getUserData(selected_uid).name + msg_sharing_mobile;
                } catch (Exception e) {
                    createName1 = dataManager().getUserData(mid_share).name + msg_sharing_mobile;
                }
                final String createName = createName1;


                // getVisibility() > 1 holds for INVISIBLE (4) or GONE (8), so the switching
                // overlay shows only when it is not already up and this is a first share.
                if (!local().alreadyShared && load_view.getVisibility() > 1) {
                    load_text.setText(CocoUtil.getString(R.string.msg_switching_share_mobile));
                    load_view.setVisibility(View.VISIBLE);
                    CocoHidenLoadingView.CocoHidenLoadingView_contorl = true;
                    new CocoHidenLoadingView().start();

                }
                // Share stopped: the share tile goes and the grid returns. Meeting mode clears the
                // whiteboard flag first, so the whiteboard restore below only runs in other modes.
                if (!local().isShare) {
                    local().alreadyShared = false;

                    if (local().Scene_Mode.equals("meeting")) {
                        local().isShare = false;
                        local().in_MeetingType_shareWHiteboard = false;
                        local().isWhiteBoard = false;
                    }
                    ShareScreen_TextView.setText(CocoUtil.getString(R.string.control_share_title_mobile));
                    CocoUtil_Toast.toast(getThis(), control_share_end_mobile);
                    roomUserList().del(mid_share);
                    removeRemoteUser(mid_share);
                    toVideoItem();
                    if (local().isWhiteBoard) {
                        switchScreen.setVisibility(View.GONE);
                        CocoLocalData.setWhite_board(true);
                        roomUserList().del(CocoLocalData.getWhiteboard_createid());
                        removeRemoteUser(CocoLocalData.getWhiteboard_createid());
                        left_move.setVisibility(View.VISIBLE);
                        right_move.setVisibility(View.VISIBLE);
                        Handler mHandler = new Handler();
                        // After 2 s the board tile is rebuilt and shown in landscape.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CocoLocalData.setWhite_board(true);
                                    toggleScreenOrientation(false);
                                    // 为嘉宾增加白板
                                    CocoUserData userData = CocoSocketUtil.createWhiteUser(CocoLocalData.getWhiteboard_createid(), CocoLocalData.getWhiteboard_createName());
                                    roomUserList().add(userData);
                                    renderRemoteUser(userData.uid);
                                    rtcEngine().setRemoteRenderMode(userData.uid, Constants.RENDER_MODE_HIDDEN);
                                    toFirstItem(TYPE_SHARE);
                                } catch (Exception e) {
                                    Log.e("postDelayed", "run: " + e);
                                }

                            }
                        }, 2000);
                    } else {
                        // Without a whiteboard, pads return to landscape and phones to portrait.
                        if (CocoUtil.isPad(this)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            toggleScreenOrientation(true);
                        }
                    }
                    // uid -1 marks that nobody shares.
                    local().isShare = false;
                    local().uid_shared = -1;
                } else {
                    CocoUtil_Toast.toast(getThis(), createName);
                    local().in_MeetingType_shareWHiteboard = false;
                    if (local().uid_shared == local().me.uid) {
                        ShareScreen_TextView.setText(control_share_end_mobile);
                        findViewById(R.id.ShareScreen_ImageView).setActivated(true);
                    } else {
                        findViewById(R.id.ShareScreen_ImageView).setActivated(false);
                    }
                    if (local().isWhiteBoard) {
                        left_move.setVisibility(View.GONE);
                        right_move.setVisibility(View.GONE);
                        switchScreen.setVisibility(View.VISIBLE);
                        if (CocoUtil.isPad(getApplicationContext())) {
                            switchScreen.setVisibility(View.GONE);
                        }

                        CocoLocalData.setWhite_board(false);
                        // 先关闭白板再打开共享屏幕
                        removeRemoteUser(CocoLocalData.getWhiteboard_createid());
                        toVideoItem();
                        CocoSocketUtil socketUtil = new CocoSocketUtil();
                        CocoUserData getuserdata = socketUtil.createNormalUser(CocoLocalData.getWhiteboard_createid(), name);

                        roomUserList().add(getuserdata);
                        renderRemoteUser(getuserdata.uid);
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CocoUtil_Toast.toast(getThis(), createName);
                                    CocoUserData userData_share = CocoSocketUtil.createShareUser(mid_share, createName);
                                    roomUserList().add(userData_share);
                                    renderRemoteUser(userData_share.uid);
                                    rtcEngine().setRemoteRenderMode(userData_share.uid, Constants.RENDER_MODE_FIT);
                                    toFirstItem(TYPE_SHARE);
                                } catch (Exception e) {
                                    Log.e("postDelayed", "run: " + e);
                                }

                            }
                        }, 2000);
                    } else {
                        CocoUtil_Toast.toast(getThis(), createName);
                        CocoUserData shareUserData = CocoSocketUtil.createShareUser(mid_share, createName);
                        roomUserList().add(shareUserData);
                        renderRemoteUser(shareUserData.uid);
                        rtcEngine().setRemoteRenderMode(shareUserData.uid, Constants.RENDER_MODE_FIT);
                        toFirstItem(TYPE_SHARE);
                    }
                }
                break;
            }
            case "CHANGE_ADMIN": {
                int mid_oldowner_uid = CocoLocalData.ownerUid;
                // Old and new owner tiles both refresh so their labels change.
                CocoLocalData.ownerUid = CocoSocketUtil.parseUserUid(event.json);
                String change_master_name = CocoSocketUtil.parseChange_master_name(event.json);
                refresh(mid_oldowner_uid);
                refresh(CocoLocalData.ownerUid);
                CocoUtil_Toast.toast(getThis(), change_master_name + " " + CocotoJson.get_dl("info_host_now_mobile"));
                break;
            }
            case "SYS_LEAVE_MEETING": {
                // Like LEAVE_MEETING for a dropped connection: a departing board creator hands the
                // board tile to the owner, then the uid leaves members, the list and the tiles.
                int user_left = CocoSocketUtil.parseUserUid(event.json);
                if (local().isWhiteBoard && CocoLocalData.getWhiteboard_createid() == user_left) {
                    int owner_id = CocoLocalData.ownerUid;
                    String sharedUser_name = roomUserList().get(CocoLocalData.ownerUid).name;
                    String sharedUser_headimgurl = dataManager().getUserData(owner_id).headimgurl;
                    boolean isOpenCamera = roomUserList().get(CocoLocalData.ownerUid).isOpenCamera();
                    boolean isOpenMic = roomUserList().get(CocoLocalData.ownerUid).isOpenMic();
                    boolean isAdminOpenCamera = roomUserList().get(CocoLocalData.ownerUid).isAdminOpenCamera();
                    boolean isAdminOpenMic = roomUserList().get(CocoLocalData.ownerUid).isAdminOpenMic();
                    CocoUserData ownerBoardUser = new CocoUserData(owner_id, sharedUser_name, sharedUser_headimgurl, isOpenMic, isOpenCamera, isAdminOpenMic, isAdminOpenCamera);

                    ownerBoardUser.isWHite = true;
                    ownerBoardUser.isShare = true;
                    ownerBoardUser.normalUser = false;
                    roomUserList().add(ownerBoardUser);
                    renderRemoteUser(ownerBoardUser.uid);
                }
                if (local().members_arraylist.contains(user_left)) {
                    Log.e(TAG_ONSOCKET, "sysLeave用户离开>>>>members_arraylist包含uid准备移除>>>>   :" + user_left);
                    Log.d(TAG_ONSOCKET, "sysLeave用户离开>>>>members_arraylist包含有：   :" + user_left);
                    for (int i = 0; i < local().members_arraylist.size(); i++) {
                        if (local().members_arraylist.get(i) == user_left) {
                            local().members_arraylist.remove(i);
                            Log.d(TAG_ONSOCKET, "sysLeave用户离开>>>>移除成功, 当前size为:" + local().members_arraylist.size());
                        }
                    }
                }
                roomUserList().del(user_left);
                removeRemoteUser(user_left);
                break;
            }
            case "FORCED_TO_LEAVE_MEETING": {
                // Removes the forced uid from members; if it is this user, the screen leaves.
                int force_user = CocoSocketUtil.parseUserUid(event.json);
                Log.e(TAG_ONSOCKET, "事件为forcedToLeave 强制离开>>>> :" + force_user);
                if (local().members_arraylist.contains(force_user)) {
                    Log.e(TAG_ONSOCKET, "forcedToLeave强制离开>>>>members_arraylist包含uid准备移除>>>>   :" + force_user);
                    Log.d(TAG_ONSOCKET, "forcedToLeave强制离开>>>>members_arraylist包含有：   :" + force_user);
                    for (int i = 0; i < local().members_arraylist.size(); i++) {
                        if (local().members_arraylist.get(i) == force_user) {
                            local().members_arraylist.remove(i);
                        }
                    }
                }
                if (force_user == local().me.uid) {
                    CocoUtil_Toast.toast(getThis(), CocotoJson.get_dl("participants_remove_mobile"));
                    doLeave();
                }
                break;
            }
            case "MY_RECONNECT": {
                // After a socket reconnect the user is announced again and state is rebuilt from
                // the server.
                cocoEmitJson.emitIoSocket_updateUser();
                doReChannel();
                break;
            }
            case "RE_JOIN_MEETING": {
                userData = CocoSocketUtil.parseUser(event.json);
                roomUserList().add(userData);
                renderRemoteUser(userData.uid);
                break;
            }
            case "CLOSE_COUNT_DOWN": {
                // -1 stops and hides the countdown; any other value restarts it.
                if (CocoSocketUtil.parseCountDown_countdown(event.json) == -1) {
                    CocoCountDown_ssTommss.CocoCountDown_ssTommss_contorl = false;
                    countDown_layout.setVisibility(View.GONE);
                } else {
                    Cococountdown.start_countDown(CocoSocketUtil.parseCountDown_countdown(event.json));
                }
                break;
            }
            case "MOBILE_LOGOUT_OTHER_CLIENT": {
                // Another client logged this account out; finish() reports it.
                log_out_other_client = true;
                doLeave();
                break;
            }
            default:
                L.d("onSocket>>>" + event.event + "::未处理");
                break;

        }
        // 通知参会人列表刷新
        Message message = new Message();
        // Every case that reaches here, the default included, posts this message so the
        // participant list refreshes.
        message.obj = "refresh_userlist";
        EventBus.getDefault().post(message);
    }

    private void onMuteVideo(CocoMessageEvent event) {
        // canSeeUid streams are unmuted and noSeeUid streams muted.
        for (int i : event.canSeeUid) {
            rtcEngine().muteRemoteVideoStream(i, false);
        }
        for (int j : event.noSeeUid) {
            rtcEngine().muteRemoteVideoStream(j, true);
        }
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        // Engine callback; the work moves to the UI thread. Only uids known to the room list get a
        // tile, and a share user's arrival hides the overlay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (roomUserList().has(uid)) {
                    renderRemoteUser(uid);
                    if (roomUserList().get(uid).isShare) {
                        load_view.setVisibility(View.GONE);
                    }
                    L.d("新用户加入,声网回调onUserJoined>>>" + uid + "   " + roomUserList().get(uid).name);
                }
            }
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        L.d("声网回调 onJoinChannelSuccess   ---- " + uid);
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        L.d("声网回调 onUserOffline>>>" + uid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a share is active, offline callbacks are ignored.
                if (local().isShare) {
                    return;
                }
                if (roomUserList().has(uid)) {
                    removeRemoteUser(uid);
                }
            }
        });
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            // Speakers above CocoUtil's threshold light their tile; uid 0 is mapped to this user's
            // uid first.
            if (info.volume > CocoUtil.AudioVolumeIndication_volume) {
                int uid = info.uid;
                // uid 为 0 表示本地用户
                if (uid == 0) {
                    uid = CocoLocalData.muid;
                }
                startUserVolume(uid);
            }
        }
    }


    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        // Marks that remote video stats have arrived.
        loadingDown = true;
    }


    public void onMicrophoneClick(View view) {
        // Admin mute blocks the toggle. The new state is the opposite of the button's activated
        // state. Turning on without the grant requests it with the CLICK code and returns; the
        // answer then emits the state.
        if (!local().isAdminOpenMic()) {
            CocoUtil_Toast.toast(this, CocotoJson.get_dl("msg_mute_mobile"));
        } else {
            local().setOpenMic(!vMicrophone.isActivated());
            if (local().isOpenMic()) {
                CocoUtil_Toast.toast(getThis(), CocotoJson.get_dl("participants_unmute_mobile"));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_CLICK_AUDIO);
                    return;
                }
            } else {
                CocoUtil_Toast.toast(getThis(), CocotoJson.get_dl("participants_mute_mobile"));
            }
            onClickStateAudio();
        }
    }


    public void onSwitchCameraClick(View view) {
        rtcEngine().switchCamera();
    }

    public void onCameraClick(View view) {
        // Same pattern for the camera. In fast mode the on path applies at once without a
        // permission check and returns before record_video_status is written; otherwise
        // record_video_status takes the new flag even while a permission answer is pending.
        if (!local().isAdminOpenCamera()) {
            CocoUtil_Toast.toast(this, CocotoJson.get_dl("msg_stop_video_mobile"));
        } else {
            local().setOpenCamera(!vCamera.isActivated());
            if (local().isOpenCamera()) {
                if (CocoLocalData.getFast_mode()) {
                    CocoUtil_Toast.toast(getThis(), CocotoJson.get_dl("participants_stop_video_mobile"));
                    onClickStateVideo();
                    return;
                } else {
                    CocoUtil_Toast.toast(getThis(), CocotoJson.get_dl("participants_start_video_mobile"));
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CLICK_VIDEO);
                    } else {
                        onClickStateVideo();
                    }
                }
            } else {
                CocoUtil_Toast.toast(getThis(), CocotoJson.get_dl("participants_stop_video_mobile"));
                onClickStateVideo();
            }
            record_video_status = local().isOpenCamera();
        }
    }

    public void onSpeakerClick(View view) {
        // The speaker toggle follows the tapped view's activated state and switches the engine's
        // speakerphone.
        local().isLaba = !view.isActivated();
        rtcEngine().setEnableSpeakerphone(local().isLaba);
        view.setActivated(local().isLaba);
    }

    public void onBeautyClick(View view) {
    }

    public void onMoreClick(View view) {
        dialogHelp.showMoreDialog(local());
    }

    public void tittle_password(View view) {
        dialogHelp.show_title_passwoerd(getApplicationContext());
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onSwitchScreen(View view) {
        // Flips orientation and records it in ori_status; the icon shows the other choice.
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            switchScreen.setBackgroundResource(R.mipmap.coco_switch_screen);
            ori_status = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            switchScreen.setBackgroundResource(R.mipmap.icon_window_full_screen_on_light);
            ori_status = true;
        }
    }


    public void onQuitClick(View view) {

        // Owners get a different quit dialog from other participants.
        if (local().isAmOwner()) {
            dialogHelp.showQuitOwnerDialog();
        } else {
            dialogHelp.showQuitDialog();
        }

    }

    public void onUserGroupClick(View view) {
        // The gate stays closed after a tap until an onUserGroupClick_IsFirstClick event reopens
        // it. The dialog receives a one-element list wrapping the user list built with
        // dataManager().
        if (onUserGroupClick_IsFirstClick) {
            onUserGroupClick_IsFirstClick = false;
            CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.Zhugeio_canhuiren);
            ArrayList userLists = new ArrayList<>();
            userLists.add(roomUserList().getUserList(dataManager()));
            DialogFragment_Adapter userlist_info = new DialogFragment_Adapter(this);

            Bundle bundle = new Bundle();
            bundle.putSerializable("classObject", userLists);

            userlist_info.setArguments(bundle);

            userlist_info.show(getSupportFragmentManager(), "");
        }
    }

    public boolean isAllow(int[] grantResults) {
        // True only if every result is granted; an empty array, which Android delivers when the
        // request is interrupted, counts as granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // INIT answers reapply state locally; CLICK answers also emit it. A denial first forces
        // the matching flag off.
        if (requestCode == PERMISSION_INIT_AUDIO) {
            if (!isAllow(grantResults)) {
                local().setOpenMic(false);
            }
            loadStateAudio();
        } else if (requestCode == PERMISSION_INIT_VIDEO) {
            if (!isAllow(grantResults)) {
                local().setOpenCamera(false);
            }
            loadStateVideo();
        } else if (requestCode == PERMISSION_CLICK_AUDIO) {
            if (!isAllow(grantResults)) {
                local().setOpenMic(false);
            }
            onClickStateAudio();
        } else if (requestCode == PERMISSION_CLICK_VIDEO) {
            if (!isAllow(grantResults)) {
                local().setOpenCamera(false);
            }
            onClickStateVideo();
        } else if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.type = !CocoLocalData.getIsPad() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ?
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                    params.format = PixelFormat.RGBA_8888;
                }
            }
        }
    }

    private void onClickStateAudio() {
        // Emits the new state on the socket, then applies it locally.
        cocoEmitJson.emitIoSocket_userOperationAudio();
        updateMeStateAudio();
    }

    private void onClickStateVideo() {
        cocoEmitJson.emitIoSocket_userOperationVideo();
        updateMeStateVideo();
    }

    public void right_move_click(View view) {
        // Moves to page 1 and brings the bars back if they were hidden.
        containerPager.setCurrentItem(1, true);
        adapter.notifyDataSetChanged();
        right_move.setVisibility(View.GONE);
        left_move.setVisibility(View.VISIBLE);
        if (top.getVisibility() != View.VISIBLE) {
            showThisScreen(true);
        }
    }

    @Override
    public void left_move_click(View view) {
        // Back to page 0 with both bars hidden and only the right arrow showing.
        containerPager.setCurrentItem(0, true);
        adapter.notifyDataSetChanged();
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        right_move.setVisibility(View.VISIBLE);
        left_move.setVisibility(View.GONE);
    }

    private void refreshNetworkView(int uid, final int txQuality, final int rxQuality) {

        // Only uid 0 is used, and 8 on either side skips the update. Both under 5 clears the flags
        // and the dialog; either at 5 or more marks the network bad; either at 6 or more opens the
        // dialog once. Example: tx 3, rx 6 marks bad and opens the dialog.
        if (!(uid == 0 && txQuality != 8 && rxQuality != 8)) {
            return;
        }

        if (txQuality < 5 && rxQuality < 5) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isNetworkbad = false;
                    isNetworkdown = false;
                    dialogHelp.dismissNetworkDialog();
                }
            });
        }

        if (txQuality >= 5 || rxQuality >= 5) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isNetworkbad) {
                        isNetworkbad = true;
                    }
                }
            });
        }

        if (txQuality < 6 && rxQuality < 6) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isNetworkdown) {
                    isNetworkdown = true;
                    dialogHelp.showNetworkDialog();
                }
            }
        });

    }

    // ------------------------------------------------------共享屏幕开启---------------------------------------------------------------------------------------

    public void onShareScreenClick(View view) {
        // A sharer's tap stops the screen share. Otherwise the whiteboard sharer gets the cancel
        // dialog and everyone else the share menu.
        if (CocoLocalData.isMeShare_screen) {
            click_phone_share = true;//点击结束共享屏幕按钮
            stopService(new Intent(this, FloatWindowService.class));
            MyWindowManager.removeSmallWindow(FloatWindowSmallView.context);
            stop_ShareScreen(false);
        } else {
            if (local().uid_shared == local().me.uid) {
                dialogHelp.show_confirm_cancel_share_whiteboard(getApplicationContext());
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogHelp.show_share_bottom_popwindow_small(getApplicationContext());
                    }
                });
            }
        }
    }

    public void hideThisScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility changes wait for each animation to end. The switch animates out only
                // where showThisScreen animated it in, and hiding the top bar also turns the
                // window fullscreen.
                Animation animTop = AnimationUtils.loadAnimation(CocoUtil.getContext(), R.anim.coco_top_out_anim);

                if ((!local().isWhiteBoard || local().isShare) && !CocoUtil.isPad(getApplicationContext())) {
                    Animation animSwitch = AnimationUtils.loadAnimation(CocoUtil.getContext(), R.anim.coco_switch_out_anim);
                    switchScreen.startAnimation(animSwitch);
                    animSwitch.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            switchScreen.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                animTop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        top.setVisibility(View.GONE);
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                top.startAnimation(animTop);

                Animation animBottom = AnimationUtils.loadAnimation(CocoUtil.getContext(), R.anim.coco_bottom_out_anim);
                animBottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottom.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottom.startAnimation(animBottom);
            }
        });
    }
    // ------------------------------------------------------共享屏幕开启---------------------------------------------------------------------------------------

}
