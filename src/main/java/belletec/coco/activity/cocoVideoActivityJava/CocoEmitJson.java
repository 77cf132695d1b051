package belletec.coco.activity.cocoVideoActivityJava;

import belletec.coco.R;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserListData;
import belletec.coco.socket.CocoIOSocket;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;

import e.d.b.o;

/**
 * Emits socket messages for meeting state. Each payload reads the mic and camera state at the
 * moment of the call.
 */
public class CocoEmitJson extends CocoRtcBaseActivity {

    // emit socket 请求最新版本
    public void emitIoSocket_LATESVERSION() {
        o logJson = new o();
        logJson.a("key", local().meetingId);
        // Sent with an acknowledgement and keyed by the meeting id.
        CocoIOSocket.instance().emitAck("SOCKET_LATEST_VERSION", logJson.toString());
    }

    // emit socket 重新加入会议
    public void emitIoSocket_ReJoin() {
        // Carries the same fields as the JOIN_MEETING body below, so keep the two in step.
        o rejoin = new o();
        rejoin.a("id", local().meetingId);
        rejoin.a("voice", local().isOpenMic());
        rejoin.a("video", local().isOpenCamera());
        rejoin.a("adminVoice", local().isAdminOpenMic());
        rejoin.a("adminVideo", local().isAdminOpenCamera());
        CocoIOSocket.instance().emitJson("RE_JOIN_MEETING", rejoin.toString());
    }

    // emit socket 强制离开会议
    public void emitIoSocket_forceToLeave() {
        // The target is CocoUserListData.getUid(), not the local user.
        CocoIOSocket.instance().emit("FORCED_TO_LEAVE_MEETING", CocoUserListData.getUid());
    }

    // emit socket leave
    public void emitIoSocket_leave() {
        CocoIOSocket.instance().emit("LEAVE_MEETING");
    }

    // emit socket 发送本用户的音视频状态
    public void emitIoSocket_sendOutMyStatus() {

        o body = new o();
        body.a("id", local().meetingId);
        body.a("voice", local().isOpenMic());
        body.a("video", local().isOpenCamera());
        body.a("adminVoice", local().isAdminOpenMic());
        body.a("adminVideo", local().isAdminOpenCamera());

        // 发送本用户的音视频状态
        CocoIOSocket.instance().emitJson("JOIN_MEETING", body.toString());
    }

    // emit socket updateUser
    public void emitIoSocket_updateUser() {
        // Token and meeting id are sent as separate arguments, not as a JSON body.
        CocoIOSocket.instance().emit("UPDATE_USER", CocoLocalData.getToken(), local().meetingId);
    }

    // emit socket userOperationAudio 发送麦克风状态
    public void emitIoSocket_userOperationAudio() {
        o logJson = new o();
        logJson.a("voice", local().isOpenMic());// 这里开麦为true

        CocoIOSocket.instance().emitJson("USER_OPERATION_AUDIO", logJson.toString());
    }

    // emit socket userOperationVideo 发送摄像头状态
    public void emitIoSocket_userOperationVideo() {
        o logJson = new o();
        logJson.a("video", local().isOpenCamera());
        CocoIOSocket.instance().emitJson("USER_OPERATION_VIDEO", logJson.toString());
    }

    // emit socket muteAll
    public void emitIosSocket_muteAll(boolean isMute) {
        o muteAll = new o();
        muteAll.a("muteAll", isMute);
        CocoIOSocket.instance().emitJson("MUTE_ALL", muteAll.toString());

        // The local mute-all flag and the toast follow the emit whether or not the server handles
        // it.
        CocoLocalData.setMaster_mute_all(isMute);

        CocoUtil_Toast.toast(CocoUtil.getContext(), CocoUtil.getString(isMute ?
                R.string.control_mute_all_mobile
                : R.string.control_unmute_all_mobile));
    }
}
