/*
 * Only string constants, with no logic: an app key and upload origin of the kind
 * CocoZhugeio.zhugeio_config takes, and event names for its track methods.
 */
package belletec.coco.zhugeio;

/**
 * Zhuge.io的appkey、上传地址和事件名
 */
public class CocoZhugeio_string {
    public static final String appkey = "YOUR_ZHUGEIO_APP_KEY";
    public static final String url = "YOUR_ZHUGEIO_API_ORIGIN";

    // 会议时长达到30分钟
    public static final String Zhugeio_30mins = "meeting_30_minutes";
    // 聊天气泡
    public static final String Zhugeio_bubble_chat = "bubble_chat";
    /**
     * Only the string values are sent. Renaming a constant changes nothing sent, while changing a
     * value makes later events arrive under a new name.
     */
    public static final String Zhugeio_bubble_chat_send = "bubble_chat_send";
    public static final String zhugeio_bubble_click = "bubble_click";
    public static final String zhugeio_bubble_par_click = "bubble_participant_click";
    // 离开会议
    public static final String Zhugeio_leaveroom = "leave_room";
    // 参会人
    public static final String Zhugeio_canhuiren = "participants";
    public static final String Zhugeio_canhuiren_lockroom = "participants_lock_room";
    public static final String Zhugeio_canhuiren_unlockroom = "participants_unlock_room";
    public static final String Zhugeio_canhuiren_toggleScreenOrientation = "participants_toggle_screen_orientation";
    public static final String Zhugeio_canhuiren_copyinvite = "participants_copy_invite";
    public static final String Zhugeio_invite_title_click = "invite_title_click";
    // 音视频
    public static final String zhugeio_voice = "user_operation_audio";
    /**
     * A new event needs only another constant here, since the track methods accept any string.
     */
    public static final String zhugeio_video = "user_operation_video";
}
