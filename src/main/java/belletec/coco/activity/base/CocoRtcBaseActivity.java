/*
 * Base screen for the video meeting, built on a real-time channel engine. onCreate sets up the
 * application object, the window format and the video encoder settings. Subclasses join and leave
 * a channel through joinChannel and leaveChannel, which register and remove this screen as the
 * event handler, and bind render views to a user with prepareRtcVideo and removeRtcVideo.
 * onRtcStats turns each stats callback into a JSON report, and onDestroy resets shared static
 * flags and tells the socket server that the user left.
 */
package belletec.coco.activity.base;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import belletec.coco.CocoApplication;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.rtc.EventHandler;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.thread.CocoCountDown;
import belletec.coco.thread.CocoCountDown_ssTommss;
import belletec.coco.thread.CocoHidenBarThread;
import belletec.coco.thread.CocoHidenLoadingView;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.L;
import belletec.coco.zhugeio.CocoZhugeio;
import belletec.coco.zhugeio.CocoZhugeioCountTime;
import belletec.coco.zhugeio.CocoZhugeio_string;

import com.google.gson.JsonObject;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;

public abstract class CocoRtcBaseActivity extends CocoBaseFragmentActivity implements EventHandler {
    // video设置
    protected VideoEncoderConfiguration videoEncoderConfiguration;
    // Set by a screen that finishes at once in onCreate because another one runs the meeting.
    protected boolean isAppRunning = false;

    // return new SurfaceView
    protected SurfaceView prepareRtcVideo(int uid) {

        // 是否是我 如果是 本地视频传0
        boolean isMe = uid == CocoLocalData.muid;

        // The renderer view is created by the engine itself, then bound below to a canvas.
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        // Translucent format matches the window format set in onCreate.
        surface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        try {
            if (isMe) {

                rtcEngine().setupLocalVideo(
                        new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            } else {

                rtcEngine().setupRemoteVideo(
                        new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        } catch (Exception e) {
            Log.e("TAG", "prepareRtcVideo: " + e);
        }
        return surface;
    }

    // 移除视频
    protected void removeRtcVideo(int uid) {

        // 是否是我
        boolean isMe = uid == CocoLocalData.muid;

        if (isMe) {

            // A null canvas detaches the local view.
            rtcEngine().setupLocalVideo(null);
        } else {

            // For a remote user the canvas keeps the uid but carries no view.
            rtcEngine().setupRemoteVideo(
                    new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
    }

    private void configVideo() {
        // Uses the default dimension profile, 30 fps and standard bitrate, and locks landscape on
        // a pad and portrait otherwise.
        videoEncoderConfiguration = new VideoEncoderConfiguration(
                CocoUtil.VIDEO_DIMENSIONS[CocoUtil.DEFAULT_PROFILE_IDX],
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                CocoUtil.isPad(getApplicationContext()) ?
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE :
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);

        // The field is set either way, but it is applied to the engine only when one exists.
        if (rtcEngine() != null) {
            rtcEngine().setVideoEncoderConfiguration(videoEncoderConfiguration);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 每个activity初始化Application
        CocoApplication.instance().create(getApplication());
        // The application is created before super.onCreate, so it is ready during the rest of
        // startup.
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Runs last, after the window format is set.
        configVideo();
    }

    @Override
    protected void onDestroy() {
        // A screen that finished at once leaves the running meeting's state and socket alone.
        if (isAppRunning) {
            super.onDestroy();
            return;
        }
        // Clears the static flags and shared meeting state so that the next meeting screen starts
        // from defaults.
        CocoCountDown.CocoCountDown_contorl = false;
        CocoCountDown_ssTommss.CocoCountDown_ssTommss_contorl = false;
        local().isShare = false;
        // fastmode
        CocoLocalData.setFast_mode(false);
        local().isWhiteBoard = false;
        CocoLocalData.setWhite_board(false);
        local().alreadyShared = false;
        local().studentCanShare = true;
        CocoVideoActivity.master_in_room = true;
        CocoVideoActivity.log_out_other_client = false;
        CocoVideoActivity.countDown_layout.setVisibility(View.GONE);
        CocoHidenLoadingView.CocoHidenLoadingView_contorl = false;
        CocoHidenBarThread.CocoHidenBarThread_contorl = false;
        CocoVideoActivity.click_phone_share = false;
        // zhugeio
        if (CocoZhugeioCountTime.ifmins) {
            CocoZhugeio.zhugeio_W2_Click(getApplicationContext(), CocoZhugeio_string.Zhugeio_30mins);
        }
        local().in_MeetingType_shareWHiteboard = false;
        // Flushes queued analytics events before the screen goes away.
        com.zhuge.analysis.stat.ZhugeSDK.getInstance().flush(getApplicationContext());
        // emit socket LEAVE_MEETING
        CocoIOSocket.instance().emit("LEAVE_MEETING");
        super.onDestroy();
        // The application object is torn down only after super.onDestroy has run.
        CocoApplication.instance().destroy();

    }

    // RTC > onJoinChannelSuccess
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    // RTC > onUserJoined
    @Override
    public void onUserJoined(int uid, int elapsed) {

    }

    // RTC > onUserOffline
    @Override
    public void onUserOffline(int uid, int reason) {

    }

    // RTC > onLeaveChannel
    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    // RTC > onRtcStats
    @Override
    public JsonObject onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

        // json
        final JsonObject json = new JsonObject();

        // Reports only the time since the last callback: a total of 125 with a stored 120 gives 5,
        // and 125 is then stored for the next call.
        final int duration = stats.totalDuration - CocoLocalData.getOldstats();
        CocoLocalData.setOldstats(stats.totalDuration);

        // json MEETING_ID UID
        json.addProperty("mid", local().meetingId);
        json.addProperty("uid", CocoLocalData.userid);

        // json videoDuration voiceDuration members
        int videoDuration = 0;
        // Video time is counted only while the camera is open, otherwise 0 is sent.
        if (local().isOpenCamera()) {
            videoDuration += duration;
        }

        json.addProperty("videoDuration", videoDuration);

        int voiceDuration = 0;
        if (local().isOpenMic()) {
            voiceDuration += duration;
        }

        json.addProperty("voiceDuration", voiceDuration);

        // Collects the uid at each index of dataManager() from 0 to size minus 1.
        ArrayList members = new ArrayList();
        for (int i = 0; i < dataManager().size(); i++) {
            members.add(dataManager().getUid(i));
        }
        // Sent as the list's text form, for example "[101, 202]".
        json.addProperty("members", String.valueOf(members));

        return json;
    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {

    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {

    }

    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {

    }

    protected int joinChannel(String channelKey, String channelName, int optionalUid) {

        // Logs only whether a token exists, never the token itself.
        L.d("声网 joinChannel>>>uid:" + optionalUid + ">>>channelName:" + channelName + ">>>hasToken:" + !TextUtils.isEmpty(channelKey));

        // Registered before joining, so callbacks fired during the join reach this screen.
        registerRtcEventHandler(this);

        // 空token传null
        String token = TextUtils.isEmpty(channelKey) ? null : channelKey;

        // The third argument is built as uid, "android" and channel joined by dashes, so uid 42 in
        // "room" gives "42-android-room".
        int joinChannel = rtcEngine().joinChannel(token, channelName, String.valueOf(optionalUid) + "-" + "android" + "-" + channelName, optionalUid);

        L.d("声网 onUserJoined joinChannel>>>res:" + joinChannel);

        return joinChannel;
    }

    protected int leaveChannel() {

        // The handler is removed first, so no leave callback reaches this screen.
        removeRtcEventHandler(this);

        // Stays -1 when leaveChannel throws.
        int res = -1;

        try {
            res = rtcEngine().leaveChannel();
        } catch (Exception e) {
        }

        L.d("leaveChannel>>>" + res);

        return res;

    }

    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {

    }

    /**
     * Both helpers pass the handler to coco().
     */
    protected void registerRtcEventHandler(EventHandler eventHandler) {
        coco().registerEventHandler(eventHandler);
    }

    protected void removeRtcEventHandler(EventHandler eventHandler) {
        coco().removeEventHandler(eventHandler);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

}
