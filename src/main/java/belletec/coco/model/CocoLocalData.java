/*
 * Holds the app's meeting session state. Static fields share process-wide values such as chat
 * text, whiteboard and recording status, device id, token and screen sizes, while instance fields
 * describe one room and the local user. Most methods are plain static accessors, but several turn
 * integer counters into booleans by testing whether a value is positive or even. The local user's
 * effective microphone and camera state needs both the user's own switch and the administrator
 * switch to be on. The class extends CocoRtcBaseActivity and overrides local() to return the
 * object held by coco(), not necessarily this instance.
 */
package belletec.coco.model;

import belletec.coco.activity.base.CocoRtcBaseActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CocoLocalData extends CocoRtcBaseActivity {
    public String myuserid;

    /**
     * Chat fields are static, so every CocoLocalData instance reads and writes the same message,
     * list and counter.
     */
    public static String chat_message;
    public static List<String> chat_arraylist = new ArrayList<>();
    public static int message_number;
    /**
     * Evaluated once when the class initializes, while chat_arraylist is still empty, so it starts
     * as "0" and does not follow later additions unless reassigned. The ternary gives the size as
     * text up to 98 and gives "99+" from 99 entries on.
     */
    public static String chat_number_display = chat_arraylist.size() <= 98 ? String.valueOf(chat_arraylist.size()) : "99+";
    public static boolean fast_mode = false;
    public static boolean master_mute_all = false;
    public static boolean screen_record = false;
    public static boolean white_board = false;
    public static boolean record_user_video;
    /**
     * Read through isIsHasBoafrdList and the plain getter, where a positive count means a board
     * list exists.
     */
    private static int BoafrdList;
    /**
     * Counter behind isIfhasalreadyjoined, where any positive value reads as joined.
     */
    private static int alreadyjoinedWhiteboard;
    private static int record_shareID = 0;
    private static String record_shareName = null;
    private static String deviceId;
    private static String version;
    public static String app_version;
    public static String appLang = "";
    private static String White_type = "nothing";
    public static String appName = "\\U67da\\U5b50\\U4f1a\\U8bae-\\U79fb\\U52a8\\U7aef";
    public static String appPlatform = "android";

    private static int ishsare_whiteboard;
    private static boolean whiteboard_issharing;
    private static String whiteboard_url;
    private static String whiteboard_createName;
    private static int whiteboard_createid;

    private static String token;
    private static int oldstats;
    public static int phoneW;
    public static int phoneH;
    public static int white_phoneW;
    public static int white_phoneH;
    public static int Android_version;
    /**
     * isAmOwner compares muid and ownerUid, and all three fields default to 0.
     */
    public static int muid, ownerUid, old_ownerUid;


    private boolean isOpenMic;
    private boolean isOpenCamera;
    /**
     * The admin switches start true, so until they are cleared the effective mic and camera state
     * depends only on isOpenMic and isOpenCamera.
     */
    private boolean isAdminOpenMic = true;
    private boolean isAdminOpenCamera = true;

    public static String userid = "";
    public CocoUserData me;
    public boolean isShare;
    /**
     * Starts at -1, the same value CocoRoomUserList.getShareUid returns when no user is sharing.
     */
    public int uid_shared = -1;
    public boolean hasWid = false;
    public boolean alreadyShared = false;
    public String headimgurl = null;

    public String roomId;
    public String roomName;
    public String userType = "member";
    public int role;
    public String userChannelId = null;
    public String share_type;
    public boolean isWhiteBoard = false;
    public boolean hasOwner = true;
    public boolean studentCanShare = true;
    public String chatUrl;
    public String chatSubUrl;
    private static boolean isAnonymous;
    public boolean isdemo = false;
    public static boolean isthisdemo, localisdemo;
    public boolean isBroadcaster;

    public String invite_title = null;
    public String invite_password = "aaa";
    public String old_password = "nothing";
    public String invite_url = null;
    public String meetingId;
    public String invite_meetingId = null;
    public String meeting_title = null;
    public String shareScreen_Token = null;
    public int shareScreen_Id = 0;

    public boolean getPermission_Video = false;
    public boolean getPermission_Audio = false;
    public boolean getPermission_float = false;

    public String roomtoken;

    public String getparseuid;
    public String getparseisSharing;
    public boolean isQuit;
    public String getparseshareId;
    public boolean MuteAll;
    public boolean isLaba;
    public String type;
    public boolean isMy;
    public boolean isLocked;
    public String parseuserID;
    public String getparseindex;
    public boolean parseadminVideo;
    public boolean parseadminVoice;
    public int password;
    public String Restrict_cancel;
    public String Restrict_upgrade;
    public String Restrict_title;
    public String Restrict_content;
    public JsonObject Restrict = null;
    public String from;
    public static boolean isMeShare_screen = false;
    public boolean in_MeetingType_shareWHiteboard = false;
    /**
     * Stays null until assigned, and in_MeetingMode and in_EducationMode call equals on it, so
     * both throw NullPointerException before it is set.
     */
    public String Scene_Mode = null;
    public ArrayList<Integer> members_arraylist = new ArrayList<>();
    public static boolean isPad = false;

    public static boolean getIsPad() {
        return isPad;
    }

    public static void setIsPad(boolean isPad) {
        CocoLocalData.isPad = isPad;
    }

    /**
     * Exact, case-sensitive match, so any other value, such as "Meeting", makes both this method
     * and in_EducationMode return false.
     */
    public boolean in_MeetingMode() {
        return Scene_Mode.equals("meeting");
    }

    public boolean in_EducationMode() {
        return Scene_Mode.equals("education");
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        CocoLocalData.version = version;
    }

    public static String getUserid() {
        return userid;
    }

    public static void setUserid(String userid) {
        CocoLocalData.userid = userid;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        CocoLocalData.token = token;
    }

    public static int getOldstats() {
        return oldstats;
    }

    public static void setOldstats(int oldstats) {
        CocoLocalData.oldstats = oldstats;
    }

    public static String getapp_version() {
        return app_version;
    }

    public static void setapp_version(String app_version) {
        CocoLocalData.app_version = app_version;
    }

    public static boolean getFast_mode() {
        return fast_mode;
    }

    public static void setFast_mode(boolean fast_mode) {
        CocoLocalData.fast_mode = fast_mode;
    }

    public static void setAndroid_version(int android_version) {
        CocoLocalData.Android_version = android_version;
    }

    public static int getAndroid_version() {
        return Android_version;
    }

    public static String getappLang() {
        return CocoLocalData.appLang;
    }

    public static void setAppLang(String lang) {
        appLang = lang;
    }

    public static boolean getisAnonymous() {
        return isAnonymous;
    }

    public static void setisAnonymous(boolean isAnonymous) {
        CocoLocalData.isAnonymous = isAnonymous;
    }

    private static boolean ifhasalreadyjoined;

    /**
     * Derived from alreadyjoinedWhiteboard rather than a stored flag: 1 gives true, and 0 or a
     * negative value gives false.
     */
    public static boolean isIfhasalreadyjoined() {
        return alreadyjoinedWhiteboard > 0;
    }

    public static int getAlreadyjoinedWhiteboard() {
        return alreadyjoinedWhiteboard;
    }

    public static void setAlreadyjoinedWhiteboard(int alreadyjoinedWhiteboard) {
        CocoLocalData.alreadyjoinedWhiteboard = alreadyjoinedWhiteboard;
    }

    /**
     * Integer form of the master-video setting, which isWhite_board_master_open_video reports as a
     * boolean.
     */
    private static int isWhite_board_master_open_video_integer;

    public static void setIsWhite_board_master_open_video_integer(int value) {
        isWhite_board_master_open_video_integer = value;
    }

    public static int getIsWhite_board_master_open_video_integer() {
        return isWhite_board_master_open_video_integer;
    }

    private static boolean isWhite_board_master_open_video = true;
    private static boolean isHasBoafrdList;

    /**
     * Reads the integer field, not the boolean declared beside it: 2 gives true and 0 gives false.
     */
    public static boolean isWhite_board_master_open_video() {
        return isWhite_board_master_open_video_integer > 0;
    }


    /**
     * True only when BoafrdList is positive, so 3 gives true and 0 gives false.
     */
    public static boolean isIsHasBoafrdList() {
        return BoafrdList > 0;
    }

    public static int getBoafrdList() {
        return BoafrdList;
    }

    public static void setBoafrdList(int iBoafrdList) {
        BoafrdList = iBoafrdList;
    }

    public static boolean getScreen_record() {
        return screen_record;
    }

    public static void setScreen_record(boolean screen_record) {
        CocoLocalData.screen_record = screen_record;
    }

    public static int getRecord_shareID() {
        return record_shareID;
    }

    public static void setRecord_shareID(int record_shareID) {
        CocoLocalData.record_shareID = record_shareID;
    }

    public static String getRecord_shareName() {
        return record_shareName;
    }

    public static void setRecord_shareName(String record_shareName) {
        CocoLocalData.record_shareName = record_shareName;
    }

    public static boolean getIsMeShare_screen() {
        return isMeShare_screen;
    }

    public static void setIsMeShare_screen(boolean isMeShare_screen) {
        CocoLocalData.isMeShare_screen = isMeShare_screen;
    }

    public static boolean getWhite_board() {
        return white_board;
    }

    public static void setWhite_board(boolean white_board) {
        CocoLocalData.white_board = white_board;
    }

    public static void setWebview_id(int webview_id) {
        CocoLocalData.webview_id = webview_id;
    }

    private static int webview_id;

    public static String getWhiteboard_url() {
        return whiteboard_url;
    }

    public static void setWhiteboard_url(String whiteboard_url) {
        CocoLocalData.whiteboard_url = whiteboard_url;
    }

    public static String getWhiteboard_createName() {
        return whiteboard_createName;
    }

    public static void setWhiteboard_createName(String whiteboard_createName) {
        CocoLocalData.whiteboard_createName = whiteboard_createName;
    }

    public static int getWhiteboard_createid() {
        return whiteboard_createid;
    }

    public static void setWhiteboard_createid(int whiteboard_createid) {
        CocoLocalData.whiteboard_createid = whiteboard_createid;
    }

    public static String getWhite_type() {
        return White_type;
    }

    public static void setWhite_type(String white_type) {
        White_type = white_type;
    }

    public static String getChat_message() {
        return chat_message;
    }

    public static void setChat_message(String chat_message) {
        CocoLocalData.chat_message = chat_message;
    }

    public static int getMessage_number() {
        return message_number;
    }

    public static void setMessage_number(int message_number) {
        CocoLocalData.message_number = message_number;
    }

    public static boolean getMaster_mute_all() {
        return master_mute_all;
    }

    public static void setMaster_mute_all(boolean master_mute_all) {
        CocoLocalData.master_mute_all = master_mute_all;
    }

    /**
     * Treats the counter as a toggle by parity. The default 0 and any even count give true, so 4
     * gives true and 3 gives false. A negative odd value yields -1 from %, so it also reads false.
     */
    public static boolean iswhiteboard_toggleThisScreen() {
        return whiteboard_toggleThisScreen % 2 == 0;
    }

    public static void setwhiteboard_toggleThisScreen(int whiteboard_toggleThisScreen) {
        CocoLocalData.whiteboard_toggleThisScreen = whiteboard_toggleThisScreen;
    }

    public static int getwhiteboard_toggleThisScreen() {
        return whiteboard_toggleThisScreen;

    }

    /**
     * Static like the other whiteboard state, so setwhiteboard_toggleThisScreen changes the value
     * every caller sees.
     */
    public static int whiteboard_toggleThisScreen;

    /**
     * Returns the value stored by setDeviceId, even though the getter and setter names differ.
     */
    public static String getDeviceId_2() {
        return deviceId;
    }

    public static void setDeviceId(String device_Id) {
        deviceId = device_Id;
    }


    /**
     * True only when both the user and the administrator allow the camera. With isOpenCamera true
     * and setAdminOpenCamera(false), it returns false. isAdminOpenCamera reports the admin switch
     * alone.
     */
    public boolean isOpenCamera() {
        return isOpenCamera && isAdminOpenCamera;
    }

    public void setAdminOpenCamera(boolean adminOpenCamera) {
        isAdminOpenCamera = adminOpenCamera;
    }

    public void setAdminOpenMic(boolean adminOpenMic) {
        isAdminOpenMic = adminOpenMic;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }


    /**
     * Follows the same rule as isOpenCamera: the user's switch and the admin switch must both be
     * true.
     */
    public boolean isOpenMic() {
        return isOpenMic && isAdminOpenMic;
    }

    public boolean isAdminOpenMic() {
        return isAdminOpenMic;
    }

    public boolean isAdminOpenCamera() {
        return isAdminOpenCamera;
    }

    public void setOpenMic(boolean openMic) {
        isOpenMic = openMic;
    }

    /**
     * 当前用户是否是主讲人
     */
    public boolean isAmOwner() {
        // Compares the static muid and ownerUid, so every instance gives the same answer. Both
        // default to 0, which makes this true before either is assigned.
        return muid == ownerUid;
    }


    /**
     * Returns the object held by coco() instead of this. A caller of local() may therefore read a
     * different instance's instance fields, while the static fields stay shared.
     */
    @Override
    protected CocoLocalData local() {
        return coco().local();
    }
}
