/*
 * Socket emitters for the meeting. Each method builds its payload from the local() meeting and
 * media state and sends a named event through the CocoIOSocket singleton. JOIN_MEETING and
 * RE_JOIN_MEETING carry the same five fields: meeting id, voice, video, adminVoice and adminVideo.
 * Muting everyone also records the state locally and shows a toast.
 */
package belletec.coco.activity.cocoVideoActivityJava;

import belletec.coco.R;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserListData;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;

import com.google.gson.JsonObject;

public class CocoEmitJson extends CocoRtcBaseActivity {

    // emit socket 请求最新版本
    public void emitIoSocket_LATESVERSION() {
        JsonObject logJson = new JsonObject();
        logJson.addProperty("key", local().meetingId);
        // Sent with emitAck, unlike the other JSON payloads, which use emitJson.
        CocoIOSocket.instance().emitAck("SOCKET_LATEST_VERSION", logJson.toString());
    }

    // emit socket 重新加入会议
    public void emitIoSocket_ReJoin() {
        JsonObject rejoin = new JsonObject();
        // Same fields as JOIN_MEETING, so the server gets the full current state on rejoin.
        rejoin.addProperty("id", local().meetingId);
        rejoin.addProperty("voice", local().isOpenMic());
        rejoin.addProperty("video", local().isOpenCamera());
        rejoin.addProperty("adminVoice", local().isAdminOpenMic());
        rejoin.addProperty("adminVideo", local().isAdminOpenCamera());
        CocoIOSocket.instance().emitJson("RE_JOIN_MEETING", rejoin.toString());
    }

    // emit socket 强制离开会议
    public void emitIoSocket_forceToLeave() {
        // Passes the uid from CocoUserListData as the event argument.
        CocoIOSocket.instance().emit("FORCED_TO_LEAVE_MEETING", CocoUserListData.getUid());
    }

    // emit socket leave
    public void emitIoSocket_leave() {
        CocoIOSocket.instance().emit("LEAVE_MEETING");
    }

    // emit socket 发送本用户的音视频状态
    public void emitIoSocket_sendOutMyStatus() {

        JsonObject body = new JsonObject();
        body.addProperty("id", local().meetingId);
        body.addProperty("voice", local().isOpenMic());
        body.addProperty("video", local().isOpenCamera());
        body.addProperty("adminVoice", local().isAdminOpenMic());
        body.addProperty("adminVideo", local().isAdminOpenCamera());

        // 发送本用户的音视频状态
        CocoIOSocket.instance().emitJson("JOIN_MEETING", body.toString());
    }

    // emit socket updateUser
    public void emitIoSocket_updateUser() {
        // Token and meeting id go as two separate arguments, not as JSON.
        CocoIOSocket.instance().emit("UPDATE_USER", CocoLocalData.getToken(), local().meetingId);
    }

    // emit socket userOperationAudio 发送麦克风状态
    public void emitIoSocket_userOperationAudio() {
        JsonObject logJson = new JsonObject();
        logJson.addProperty("voice", local().isOpenMic());// 这里开麦为true

        CocoIOSocket.instance().emitJson("USER_OPERATION_AUDIO", logJson.toString());
    }

    // emit socket userOperationVideo 发送摄像头状态
    public void emitIoSocket_userOperationVideo() {
        JsonObject logJson = new JsonObject();
        logJson.addProperty("video", local().isOpenCamera());
        CocoIOSocket.instance().emitJson("USER_OPERATION_VIDEO", logJson.toString());
    }

    // emit socket muteAll
    public void emitIosSocket_muteAll(boolean isMute) {
        JsonObject muteAll = new JsonObject();
        muteAll.addProperty("muteAll", isMute);
        CocoIOSocket.instance().emitJson("MUTE_ALL", muteAll.toString());

        // Stored locally after the emit, whatever the server replies.
        CocoLocalData.setMaster_mute_all(isMute);

        // The toast text depends on the direction: mute or unmute.
        CocoUtil_Toast.toast(CocoUtil.getContext(), CocoUtil.getString(isMute ?
                R.string.control_mute_all_mobile
                : R.string.control_unmute_all_mobile));
    }
}
