/*
 * Holds the event-name strings shared by the socket layer. CocoIOSocketHandler registers listeners
 * under these names and reposts each received event on the EventBus tagged with the same string,
 * so subscribers compare against these constants.
 */
package belletec.coco.socket;

public interface CocoEvent {
    String Whiteboard_Meeting_Change = "MEETING_WHITE_BOARD_TAB_CHANGE";
    String adminOperationAudio = "ADMIN_OPERATION_AUDIO";
    String adminOperationVideo = "ADMIN_OPERATION_VIDEO";
    String changeAdmin = "CHANGE_ADMIN";
    String closeCountDown = "CLOSE_COUNT_DOWN";
    String forcedToLeave = "FORCED_TO_LEAVE_MEETING";
    String inviteJoin = "INVITE_TO_JOIN_MEETING";
    String join = "JOIN_MEETING";
    String leave = "LEAVE_MEETING";
    String logOutOtherClient = "MOBILE_LOGOUT_OTHER_CLIENT";
    String meetingClosed = "MEETING_CLOSED";
    String meetingRtcStats = "MEETING_RTC_STATS";
    String meetingUpdated = "MEETING_UPDATED";
    String muteAll = "MUTE_ALL";
    String record = "RECORD";
    String rejoin = "RE_JOIN_MEETING";
    String rtcStats = "rtcStats";
    String schedule = "SCHEDULE";
    String settingUpdate = "MEETING_SETTING_UP_CHANGE";
    String shareDoc = "SHARE_DOC";
    String shareScreenCapture = "SHARE_SCREEN_CAPTURE";
    String shareWhiteboard = "SHARE_WHITE_BOARD";
    String sysLeave = "SYS_LEAVE_MEETING";
    String updateUser = "UPDATE_USER";
    String userOperationAudio = "USER_OPERATION_AUDIO";
    String userOperationVideo = "USER_OPERATION_VIDEO";
    String LATESVERSION = "SOCKET_LATEST_VERSION";
    /**
     * Posted locally by CocoIOSocketHandler with a null payload, either after a reconnection or
     * after a version gap on a bad network; onMeeting never registers it as a server listener.
     */
    String MY_RECONNECT = "MY_RECONNECT";
    String releaseUserChannel="MEETING_RELEASE_USER_CHANNEL";
}
