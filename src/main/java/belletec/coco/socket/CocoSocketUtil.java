/*
 * Builds CocoUserData records for meeting participants and reads single fields out of the JSON
 * text carried by socket events. The factories differ in the flags they set (isShare, isWHite,
 * normalUser, onlywhite_notshare, isOwnerShared_Uid) and in where the video flag comes from: the
 * caller, the whiteboard-master setting in CocoLocalData, or the room user list. Each parse helper
 * runs a fresh Gson parse of the whole string; most throw on a missing field, while parseShareWid,
 * parseAlreadyShared, parsefrom and parseBlackboardId fall back to a default.
 */
package belletec.coco.socket;

import belletec.coco.CocoApplication;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoRoomUserList;
import belletec.coco.model.CocoUserData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.agora.rtc.RtcEngine;

public class CocoSocketUtil {
    /**
     * These accessors resolve the application singleton on every call, so instance methods read
     * its current room list.
     */
    protected CocoApplication coco() {
        return CocoApplication.instance();
    }

    protected CocoLocalData local() {
        return coco().local();
    }

    protected CocoRoomUserList roomUserList() {
        return coco().roomUserList();
    }

    protected RtcEngine rtcEngine() {
        return coco().rtcEngine();
    }

    public static CocoUserData cancelShareUser(int userUID, String userId) {
        CocoUserData user;
        // When a whiteboard is active, the video flag follows the whiteboard master's video
        // setting; otherwise it starts true. createShareUser, createWhiteUser and
        // create_share_WhiteUser repeat the same choice.
        if (CocoLocalData.getWhite_board()) {
            user = new CocoUserData(userUID, userId, null, true, CocoLocalData.isWhite_board_master_open_video(), true, true);
        } else {
            user = new CocoUserData(userUID, userId, null, true, true, true, true);
        }

        // Only isShare is set; the other flags keep whatever the constructor gives them.
        user.isShare = false;
        return user;
    }

    public static CocoUserData createNormalsUser(int userUID, String userId, boolean isstar_video) {
        // The name slot is null and the video flag comes from the caller; this is the only static
        // factory that sets isOwnerShared_Uid to true.
        CocoUserData user = new CocoUserData(userUID, userId, null, true, isstar_video, true, true);
        user.isShare = false;//屏幕共享
        user.isWHite = false;
        user.normalUser = true;
        user.onlywhite_notshare = false;
        user.isOwnerShared_Uid = true;
        return user;
    }

    /**
     * 创建副身份的第一个用户，且是屏幕共享，没有白板
     */
    public static CocoUserData createShareUser(int userUID, String userId) {
        CocoUserData user;
        if (CocoLocalData.getWhite_board()) {
            user = new CocoUserData(userUID, userId, null, true, CocoLocalData.isWhite_board_master_open_video(), true, true);
        } else {
            user = new CocoUserData(userUID, userId, null, true, true, true, true);
        }
        // Screen share without a whiteboard: isShare is true and all other role flags are false.
        user.isShare = true;
        user.isWHite = false;
        user.normalUser = false;
        user.onlywhite_notshare = false;
        user.isOwnerShared_Uid = false;
        return user;
    }

    /**
     * 创建主身份
     * 仅仅是共享自己的白板
     */
    public static CocoUserData createWhiteUser(int userUID, String userId) {
        CocoUserData user;
        if (CocoLocalData.getWhite_board()) {
            user = new CocoUserData(userUID, userId, null, true, CocoLocalData.isWhite_board_master_open_video(), true, true);
        } else {
            user = new CocoUserData(userUID, userId, null, true, true, true, true);
        }
        // Whiteboard-only participant: this is the only factory that sets onlywhite_notshare to
        // true.
        user.isShare = true;
        user.isWHite = true;
        user.normalUser = false;
        user.onlywhite_notshare = true;//新创建的只有白板的
        user.isOwnerShared_Uid = false;
        return user;
    }

    /**
     * 创建当前会议共享白板的用户
     */
    public static CocoUserData create_Meeting_share_whiteboard_User(int userUID, String userId, boolean isstar_video) {
        // Unlike createWhiteUser, the video flag is supplied by the caller rather than read from
        // the whiteboard setting.
        CocoUserData user = new CocoUserData(userUID, userId, null, true, isstar_video, true, true);
        user.isShare = true;
        user.isWHite = true;
        user.normalUser = false;
        user.onlywhite_notshare = false;
        user.isOwnerShared_Uid = false;
        return user;
    }

    /**
     * 创建副身份打开新白板时的第一个用户，且是屏幕共享
     */
    public static CocoUserData create_share_WhiteUser(int userUID, String userId) {
        CocoUserData user;
        if (CocoLocalData.getWhite_board()) {
            user = new CocoUserData(userUID, userId, null, true, CocoLocalData.isWhite_board_master_open_video(), true, true);
        } else {
            user = new CocoUserData(userUID, userId, null, true, true, true, true);
        }
        // Same flags as create_Meeting_share_whiteboard_User, except that normalUser is true.
        user.isShare = true;
        user.isWHite = true;
        user.normalUser = true;
        user.onlywhite_notshare = false;
        user.isOwnerShared_Uid = false;
        return user;
    }
    /**
     * 根据userUID创建一个normaluser,其中isShare和isWhite为false
     */
    public  CocoUserData createNormalUser(int userUID, String userId) {
        // Video state is copied from the room list entry for userUID, so that entry must exist
        // when this runs.
        CocoUserData user = new CocoUserData(userUID, userId, null, true, roomUserList().get(userUID).isOpenCamera(), true, true);
        user.isShare = false;//屏幕共享
        user.isWHite = false;
        user.normalUser = true;
        user.onlywhite_notshare = false;
        user.isOwnerShared_Uid = false;
        return user;
    }
    public  CocoUserData createOwnerSharedUser(int userUID, String userId) {
        CocoUserData user = new CocoUserData(userUID, userId, null, true, roomUserList().get(userUID).isOpenCamera(), true, true);
        user.isShare = false;//屏幕共享
        user.isWHite = false;
        // Differs from createNormalUser only in marking the owner's shared uid instead of a normal
        // user.
        user.normalUser = false;
        user.onlywhite_notshare = false;
        user.isOwnerShared_Uid = true;
        return user;
    }

    public static String parseChange_master_name(String result) {
        // Throws if name is absent, since Gson's get then returns null, or if name is JSON null.
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("name").getAsString();
    }

    public static boolean parseStudentCanShare(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        // The flag sits inside the nested setting object, so {"setting":{"studentCanShare":true}}
        // yields true.
        json = json.get("setting").getAsJsonObject();
        return json.get("studentCanShare").getAsBoolean();
    }

    /**
     * 解析成员的userUID,发送权限,音视频操作权限
     */
    public static CocoUserData parseUser(String result) {
        CocoUserData user;
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        // The first four characters of the uid text are cut off before parsing, so "abcd42" gives
        // 42; shorter strings, or non-digits after them, throw.
        int userUID = Integer.parseInt(json.get("uid").getAsString().substring(4));
        // name and avatar may be JSON null and then become Java null, but the keys themselves must
        // be present.
        String name = json.get("name").isJsonNull() ? null : json.get("name").getAsString();
        String avatar = json.get("avatar").isJsonNull() ? null : json.get("avatar").getAsString();
        boolean is_userVoice = json.get("voice").getAsBoolean();
        boolean is_userVideo = json.get("video").getAsBoolean();
        boolean is_adminVoice = json.get("adminVoice").getAsBoolean();
        boolean is_adminVideo = json.get("adminVideo").getAsBoolean();
        // Arguments are uid, name and avatar, then the user's own voice and video flags, then the
        // admin voice and video flags.
        user = new CocoUserData(userUID, name, avatar, is_userVoice, is_userVideo, is_adminVoice, is_adminVideo);
        // Only normalUser is set; isShare and the other flags are left to the constructor.
        user.normalUser = true;
        return user;
    }

    /**
     * 直接读取发送权限
     */
    public static boolean parseUserAdminVideo(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("adminVideo").getAsBoolean();
    }

    /**
     * 直接读取发送权限
     */
    public static boolean parseUserAdminVoice(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("adminVoice").getAsBoolean();
    }

    /**
     * 直接读取音频操作权限
     */
    public static boolean parseUserVoice(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("voice").getAsBoolean();
    }

    /**
     * 直接读取视频操作权限
     */
    public static boolean parseUserVideo(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("video").getAsBoolean();
    }

    /**
     * 直接读取用户的userUID
     */
    public static int parseUserUid(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        // Same four-character strip as parseUser.
        return Integer.parseInt(json.get("uid").getAsString().substring(4));
    }

    /**
     * 直接读取消息回调中的uid
     */
    public static int parseShare_Uid(String json) {
        JsonObject  object = new JsonParser().parse(json).getAsJsonObject();

        return Integer.parseInt(object.get("uid").getAsString().substring(4));
    }

    /**
     * 解析屏幕共享
     */
    public static boolean parseIsShare(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("isShare").getAsBoolean();
    }

    /**
     * 所有人禁麦
     */
    public static boolean parseMuteAll(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("muteAll").getAsBoolean();
    }

    /**
     * 直接获取某个人的屏幕共享
     */
    public static int parseShareId(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        // shareId is read as a plain number, with no prefix stripping.
        return json.get("shareId").getAsInt();
    }

    /**
     * 解析板书类型，传过来的type字段
     */
    public static String parseboardType(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("type").getAsString();
    }

    /**
     * 取出回调中的board对象
     */
    public static JsonObject parseget_board(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        return json.get("board").getAsJsonObject();
    }

    /**
     * 解析是否有共享白板
     */
    public static boolean parseShareWid(String result) {
        // -1 doubles as the failure marker: unparsable text, a missing wid or a non-numeric wid
        // all give false, while a wid of 0 gives true.
        int wid = -1;
        try {
            JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
            wid = json.get("wid").getAsInt();
        } catch (Exception e) {
        }
        return wid > -1;
    }

    /**
     * 解析板书的id
     */
    public static String parseBlackboardId(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        // A missing board gives null, but a board without an id still throws.
        if (json.has("board")) {
            return json.get("board").getAsJsonObject().get("id").getAsString();
        }
        return null;
    }

    public static String parseBlackboardType(String result) {
        return new JsonParser().parse(result).getAsJsonObject().get("type").getAsString();
    }

    /**
     * 解析倒计时的id
     */
    public static String parseCountDown_id(String result) {
        // Countdown events carry id and countdown at the top level, and each helper reparses the
        // whole text.
        return new JsonParser().parse(result).getAsJsonObject().get("id").getAsString();
    }

    public static int parseCountDown_countdown(String result) {
        return new JsonParser().parse(result).getAsJsonObject().get("countdown").getAsInt();
    }

    /**
     * 解析板书标题
     */
    public static String parseBlackboardTitle(String result) {
        // Unlike parseBlackboardId, this throws when board is missing.
        return new JsonParser().parse(result).getAsJsonObject().get("board").getAsJsonObject().get("title").getAsString();
    }

    /**
     * 解析他人是否已经开启过屏幕共享了
     */
    public static boolean parseAlreadyShared(String result) {
        // Any parse failure or missing field yields false.
        boolean alreadyShared = false;
        try {
            JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
            alreadyShared = json.get("alreadyShared").getAsBoolean();
        } catch (Exception e) {
        }

        return alreadyShared;
    }


    public static String parseBlackboardUid(String result) {
        // Returns the raw uid string with its first four characters kept, unlike parseUserUid.
        return new JsonParser().parse(result).getAsJsonObject().get("uid").getAsString();
    }

    public static String parsefrom(String result) {
        JsonObject  json = new JsonParser().parse(result).getAsJsonObject();
        // An absent from key gives the empty string, but text that is not JSON still throws, since
        // parsing happens before the try.
        String from = "";
        try {
            if (json.has("from")) {
                from = json.get("from").getAsString();
            }
        } catch (Exception e) {

        }
        return from;
    }
}
