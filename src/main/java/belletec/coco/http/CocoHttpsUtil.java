/*
 * Holds the meeting server's endpoint URLs and static helpers that build signed requests and read
 * fields from JSON replies. A request gets its headers from createHeader and a body with a
 * sorted-key signature from createJson. The reply text goes to parseResultFinish or
 * parseResultNone, which return the "data" object only when errcode is 0 and otherwise show a
 * dialog or toast and return null. The parse methods then read single fields from that data
 * object, mostly unchecked, so an absent field throws unless the method has an explicit default.
 * Parsing users also writes static state: adminVoice, adminVideo and a white board video flag in
 * CocoLocalData.
 */
package belletec.coco.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import belletec.coco.CocoConfig;
import belletec.coco.R;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.dialog.CocoVideoDialogHelp;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserData;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Toast;
import belletec.coco.util.MD5Utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, so the URLs, the admin flags and the last error message are shared by
 * every caller rather than held per instance.
 */
public class CocoHttpsUtil extends CocoRtcBaseActivity {
    private static final String api = "/api/";
    /**
     * Each endpoint is the configured server base plus a path; the ones built from api and the
     * ones spelling out "/api/" give the same prefix.
     */
    public static final String url_sso = CocoConfig.server_url + api + "public/sso";
    public static final String url_meeting_create = CocoConfig.server_url + api + "meeting/create";
    public static final String url_meeting_join = CocoConfig.server_url + api + "meeting/join";

    public static final String url_meeting_query = CocoConfig.server_url + api + "meeting/getByChannelId";
    public static final String url_meeting_info = CocoConfig.server_url + api + "meeting/info";
    public static final String url_meeting_leave = CocoConfig.server_url + api + "meeting/leave";
    public static final String url_meeting_leave_only = CocoConfig.server_url + api + "meeting/leave/only";
    public static final String url_meeting_leave_all = CocoConfig.server_url + api + "meeting/leave/all";
    public static final String url_meeting_locked = CocoConfig.server_url + api + "meeting/locked";
    public static final String url_meeting_unlocked = CocoConfig.server_url + api + "meeting/unlocked";
    public static final String url_meeting_share_link = CocoConfig.server_url + "/api/public/meeting/share/link";
    public static final String url_meeting_change_admin = CocoConfig.server_url + "/api/meeting/change/admin";
    public static final String url_meeting_share_screen = CocoConfig.server_url + "/api/meeting/share/screen";
    public static final String url_meeting_stop_share_screen = CocoConfig.server_url + "/api/meeting/stop/share";
    /**
     * Ends with "?" so the caller appends the query string directly.
     */
    public static final String url_meeting_share_getToken = CocoConfig.server_url + "/api/agora/token?";
    //下载地址
    public static final String url_download = CocoConfig.server_url + "/api/public/app/init";
    //获取阿里云oss的签名

    public static final String url_alibaba_os_sign = CocoConfig.server_url + "/api/meeting/oss/sign";
    //白板
    public static final String url_meeting_share_white_board = CocoConfig.server_url + "/api/meeting/share/whiteboard";
    public static final String url_meeting_stop_share_white_board = CocoConfig.server_url + "/api/meeting/stop/share/whiteboard";
    /**
     * Set only in the generic error branch of parseResultFinish and never cleared on success, so
     * it can hold a message from an earlier call.
     */
    public static String sendZhuguIoerrmsg;//最近一次接口返回的错误信息

    /**
     * 生成请求头
     *
     * @param context -
     * @return -
     */
    public static Map<String, String> createHeader(Context context) {
        // A new map is built per call, so callers may add or change entries without affecting
        // later requests.
        Map<String, String> header = new HashMap<>();
        header.put("deviceId", CocoLocalData.getDeviceId_2());
        // The token header is left out rather than sent empty when no token is stored; the other
        // headers are always put, and a null value is passed on as is.
        if (CocoLocalData.getToken() != null) {
            header.put("token", CocoLocalData.getToken());
        }
        header.put("x-app-lang", CocoLocalData.getappLang());
        header.put("x-app-name", CocoLocalData.appName);
        header.put("x-app-platform", CocoLocalData.appPlatform);
        header.put("x-app-version", CocoLocalData.getapp_version());
        return header;
    }

    /**
     * 按key排序拼接参数并加上sign签名，生成请求json
     *
     * @param params -
     * @return -
     */
    public static String createJson(Map<String, Object> params) {
        Set<String> keySet = params.keySet();
        String[] keys = new String[keySet.size()];
        keySet.toArray(keys);
        // Natural String order is case-sensitive ("Z" before "a"), and sorting makes the signature
        // independent of the map's iteration order.
        Arrays.sort(keys);
        StringBuffer buffer = new StringBuffer();
        for (String key : keys) {
            Object value = params.get(key);
            // Null values are left out of the signed string but stay in the map.
            if (value != null) {
                buffer.append(key + "=" + value.toString() + "&");
            }
        }
        // For {b=2, a=1, c=null} the signed text is "a=1&b=2&key=" plus the fixed key; its MD5 in
        // upper case is written into the caller's own map under "sign" and so appears in the JSON.
        // A map that already holds "sign" gets that entry signed too, so each map should go
        // through here once.
        params.put("sign", MD5Utils.md5(buffer.append("key=SIGN_KEY_PLACEHOLDER").toString()).toUpperCase());
        return new Gson().toJson(params);
    }

    /**
     * 返回正常的http https数据
     *
     * @param act        -
     * @param resultJSON - resultJSON
     * @return -
     */
    public static JsonObject parseResultFinish(final Activity act, String resultJSON) {
        // Malformed text throws JsonSyntaxException, and a top level that is not an object throws
        // IllegalStateException.
        JsonObject obj = new JsonParser().parse(resultJSON).getAsJsonObject();
        // A reply without errcode throws NullPointerException here, because get returns null for
        // an absent member.
        int errcode = obj.get("errcode").getAsInt();
        if (errcode == 0) {
            // On success "data" must be an object; a JSON null or array here throws.
            return obj.get("data").getAsJsonObject();
        }
        // Codes 3008 and 3015 each get their own handling and do not read errmsg or record it.
        if (errcode == 3008) {
            CocoVideoDialogHelp cocoVideoDialogHelp = new CocoVideoDialogHelp(act);
            cocoVideoDialogHelp.showMeetingLeaveDialog();
        } else if (errcode == 3015) {
            CocoUtil_Toast.toast(act, CocoUtil.getString(R.string.msg_sharing_mobile));
        } else {
            // Only this branch reads errmsg, so every other nonzero code must carry one.
            String errmsg = obj.get("errmsg").getAsString();
            sendZhuguIoerrmsg = errmsg;
            CocoUtil_Toast.toastAndFinish(act, errcode, errmsg);
        }
        return null;
    }

    /**
     * Unlike parseResultFinish, every nonzero code is handled the same way: a toast with code and
     * message, nothing stored, and null returned.
     */
    public static JsonObject parseResultNone(final Activity act, String resultJSON) {
        JsonObject obj = new JsonParser().parse(resultJSON).getAsJsonObject();
        int errcode = obj.get("errcode").getAsInt();
        if (errcode == 0) {
            return obj.get("data").getAsJsonObject();
        }
        String errmsg = obj.get("errmsg").getAsString();
        CocoUtil_Toast.toast(act, errcode, errmsg);
        return null;
    }

    /**
     * 返回房间ID
     *
     * @param p_data
     * @return
     */
    public static String parseRoomId(JsonObject p_data) {
        return p_data.get("channelId").getAsString();
    }

    /**
     * 返回token_position_info
     *
     * @param p_data
     * @return
     */
    public static String parseTOKEN(JsonObject p_data) {
        return p_data.get("tokenInfo").getAsJsonObject().get("token").getAsString();
    }

    /**
     * 返回agoraToken
     *
     * @param p_data
     * @return
     */
    public static String parseRoomToken(JsonObject p_data) {
        return p_data.get("agoraToken").getAsString();
    }

    /**
     * 返回房主id
     *
     * @param p_data
     * @return
     */
    public static int parseRoomOwner(JsonObject p_data) {
        // Drops the first four characters and parses the rest, e.g. "abcd17" gives 17; a string
        // shorter than four throws StringIndexOutOfBoundsException and a non-digit remainder
        // throws NumberFormatException.
        return Integer.parseInt(p_data.get("owner").getAsString().substring(4));
    }

    /**
     * 返回我的id
     *
     * @param p_data
     * @return
     */
    public static int parseUId(JsonObject p_data) {
        // Same four-character stripping and exceptions as parseRoomOwner.
        return Integer.parseInt(p_data.get("userId").getAsString().substring(4));
    }

    /**
     * 返回房间用户列表
     *
     * @param p_data members_info
     * @return
     */
    public static ArrayList parseMembers(JsonObject p_data) {
        // Holds Integer ids in the order of the JSON array, each stripped as in parseRoomOwner.
        ArrayList arrayList = new ArrayList();
        JsonArray jsonArray = p_data.get("members").getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            arrayList.add(Integer.parseInt(jsonArray.get(i).getAsString().substring(4)));
        }
        return arrayList;
    }

    /**
     * 返回房间用户信息
     *
     * @param obj
     * @return
     */
    public static SparseArray<CocoUserData> parseUsers(JsonObject obj) {
        SparseArray<CocoUserData> cocoArrayUserId = new SparseArray<>();//管理你跟的uid  主要是我们变更分辨率的时候需要传uid
        JsonArray member = obj.get("members").getAsJsonArray();
        //这里的members只是insocket的人  多余的人在userinfo里面
        for (int i = 0; i < member.size(); i++) {
            // The full string is kept as the key into userInfo and for the match against
            // CocoLocalData.userid, while the stripped number is the key of the result.
            String uid_str = member.get(i).getAsString();
            int uid_int = Integer.parseInt(uid_str.substring(4));

            // Each member needs an entry in userInfo; a missing one throws NullPointerException.
            JsonObject member_info = obj.get("userInfo").getAsJsonObject().get(uid_str).getAsJsonObject();
            // Name and avatar may be JSON null and become Java null, but the four flags below must
            // be present as booleans.
            String name = member_info.get("name").isJsonNull() ? null : member_info.get("name").getAsString();
            String avatar = member_info.get("avatar").isJsonNull() ? null : member_info.get("avatar").getAsString(); //图像
            boolean voiceStatus = member_info.get("voice").getAsBoolean();
            boolean videoStatus = member_info.get("video").getAsBoolean();
            boolean adminVideoFlag = member_info.get("adminVideo").getAsBoolean();
            boolean adminVoiceFlag = member_info.get("adminVoice").getAsBoolean();
            // Only the local user's entry updates the static admin flags; if that user is not
            // listed, the previous values stay.
            if (CocoLocalData.userid.equals(uid_str)) {
                adminVideo = adminVideoFlag;
                adminVoice = adminVoiceFlag;
                Log.d("cocoHttpsUt获取用户信息", "userId: " + uid_str + "   adminVideo " + adminVideo + "           adminVoice   " + adminVoice);
            }
            //判断视频的开关
            if (parseRoomOwner(obj) == Integer.valueOf(uid_str.substring(4))) {
                if (videoStatus) {
                    //打开
                    CocoLocalData.setIsWhite_board_master_open_video_integer(1);
                } else {
                    CocoLocalData.setIsWhite_board_master_open_video_integer(0);
                }
            }
            CocoUserData user = new CocoUserData(uid_int, name, avatar, voiceStatus, videoStatus, adminVoiceFlag, adminVideoFlag);
            user.normalUser = true;
            // append keeps one entry per id, so a repeated id leaves the later user.
            cocoArrayUserId.append(uid_int, user);
        }
        return cocoArrayUserId;
    }

    /**
     * 返回房间用户信息
     * users:这里是正式的会议用户信息
     *
     * @param obj
     * @return
     */
    public static SparseArray<CocoUserData> parseUsers_users(JsonObject obj) {
        SparseArray<CocoUserData> cocoArrayUserId = new SparseArray<>();//管理你跟的uid  主要是我们变更分辨率的时候需要传uid
        // Same steps as parseUsers, but it reads the "users" array instead of "members".
        JsonArray member = obj.get("users").getAsJsonArray();
        for (int i = 0; i < member.size(); i++) {
            String uid_str = member.get(i).getAsString();
            int uid_int = Integer.parseInt(uid_str.substring(4));

            JsonObject member_info = obj.get("userInfo").getAsJsonObject().get(uid_str).getAsJsonObject();
            String name = member_info.get("name").isJsonNull() ? null : member_info.get("name").getAsString();
            String avatar = member_info.get("avatar").isJsonNull() ? null : member_info.get("avatar").getAsString(); //图像
            boolean voiceStatus = member_info.get("voice").getAsBoolean();
            boolean videoStatus = member_info.get("video").getAsBoolean();
            boolean adminVideoFlag = member_info.get("adminVideo").getAsBoolean();
            boolean adminVoiceFlag = member_info.get("adminVoice").getAsBoolean();
            if (CocoLocalData.userid.equals(uid_str)) {
                adminVideo = adminVideoFlag;
                adminVoice = adminVoiceFlag;
                Log.d("cocoHttpsUt获取用户信息", "userId: " + uid_str + "   adminVideo " + adminVideo + "           adminVoice   " + adminVoice);
            }
            //判断视频的开关
            if (parseRoomOwner(obj) == Integer.valueOf(uid_str.substring(4))) {
                if (videoStatus) {
                    //打开
                    CocoLocalData.setIsWhite_board_master_open_video_integer(1);
                } else {
                    CocoLocalData.setIsWhite_board_master_open_video_integer(0);
                }
            }
            CocoUserData user = new CocoUserData(uid_int, name, avatar, voiceStatus, videoStatus, adminVoiceFlag, adminVideoFlag);
            user.normalUser = true;
            cocoArrayUserId.append(uid_int, user);
        }
        return cocoArrayUserId;
    }

    /**
     * 返回是否全员禁言
     *
     * @param obj
     * @return
     */
    public static boolean parseMuteAll(JsonObject obj) {
        // An absent field gives false; a present one must be a boolean.
        return obj.has("muteAll") && obj.get("muteAll").getAsBoolean();
    }

    /**
     * 返回是否包含白板列表
     *
     * @param obj
     * @return
     */
    public static boolean parseObjBoardList(JsonObject obj) {
        // Checks only that the field is present, so an empty list still gives true.
        return obj.has("boardList");
    }

    public static boolean parseLocked(JsonObject obj) {
        // An absent field means unlocked.
        if (!obj.has("locked")) {
            return false;
        }

        return obj.get("locked").getAsBoolean();
    }

    public static int parseSocketVersion(JsonObject obj) {
        if (obj.has("socketVersion")) {
            // 0 when the field is absent.
            return obj.get("socketVersion").getAsInt();
        }
        return 0;
    }

    public static int parseCountDown(JsonObject obj) {
        if (obj.has("countdownTs")) {

            return obj.get("countdownTs").getAsInt();

        }
        // -1 when absent, so a countdown of 0 stays distinct from no countdown.
        return -1;
    }

    public static JsonObject parseRestrict(JsonObject obj) {
        if (obj.has("restrict")) {
            // null when absent, so callers must check before reading it.
            return obj.get("restrict").getAsJsonObject();
        }
        return null;
    }

    /**
     * 返回当前白板id
     *
     * @param p_data
     * @return
     */
    public static String parseBlackboardId(JsonObject p_data) {
        if (p_data.has("currBoardTab")) {
            // null without currBoardTab; a tab without "id" throws.
            return p_data.get("currBoardTab").getAsJsonObject().get("id").getAsString();
        }
        return null;
    }

    /**
     * 返回当前白板uid
     *
     * @param p_data
     * @return
     */
    public static String parseBlackboardUid(JsonObject p_data) {
        if (p_data.has("currBoardTab")) {
            // Returns the uid string without stripping, unlike init_board_uid.
            return p_data.get("currBoardTab").getAsJsonObject().get("uid").getAsString();
        }
        return null;
    }

    /**
     * 返回会议schene
     *
     * @param p_data
     * @return
     */
    public static String parseScene_Mode(JsonObject p_data) {
        // No default; an absent "scene" throws.
        return p_data.get("scene").getAsString();
    }

    public static boolean parseReleaseChannel(JsonObject p_data) {
        // No default; the field must be present as a boolean.
        return p_data.get("releaseChannel").getAsBoolean();
    }

    public static boolean parseIsSharing(JsonObject p_data) {
        // Reads the same field as parseisSharing but as a boolean.
        return p_data.get("isSharing").getAsBoolean();
    }

    /**
     * 返回屏幕是否正在分享
     *
     * @param p_data
     * @return
     */
    public static String parseisSharing(JsonObject p_data) {
        // A JSON boolean gives "true" or "false" as text here.
        return p_data.get("isSharing").getAsString();
    }

    /**
     * 返回分享屏幕uid
     *
     * @param p_data
     * @return
     */
    public static int parseShareUserUid(JsonObject p_data) {
        // Not guarded like parseShare_type, so it throws when sharingData is absent and strips the
        // uid like parseRoomOwner.
        return Integer.parseInt(p_data.get("sharingData").getAsJsonObject().get("uid").getAsString().substring(4));
    }

    /**
     * 返回分享屏幕type
     *
     * @param p_data
     * @return
     */
    public static String parseShare_type(JsonObject p_data) {
        if (p_data.has("sharingData")) {
            // null when no share data is present.
            return p_data.get("sharingData").getAsJsonObject().get("type").getAsString();
        }
        return null;
    }

    /**
     * 返回分享屏幕id
     *
     * @param p_data
     * @return
     */
    public static int parseShareId(JsonObject p_data) {
        // Any failure gives 0, so 0 covers absent data, a missing shareId and a non-numeric value
        // alike.
        try {
            if (p_data.has("sharingData")) {
                return p_data.get("sharingData").getAsJsonObject().get("shareId").getAsInt();
            }
            return 0;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 返回分享屏幕wid
     *
     * @param p_data
     * @return
     */
    public static boolean parseShareWid(JsonObject p_data) {
        int wid = -1;
        try {
            wid = p_data.get("sharingData").getAsJsonObject().get("wid").getAsInt();
        } catch (Exception e) {

        }
        // wid 0 gives true; a missing or failing wid keeps -1 and gives false.
        return wid > -1;
    }

    /**
     * 返回白板的名字
     *
     * @param p_data
     * @return
     */
    public static String parseWhiteBoard_title(JsonObject p_data) {
        return p_data.get("title").getAsString();
    }

    /**
     * 返回分享服务器url
     *
     * @param p_data
     * @return
     */
    public static String parseUrl(JsonObject p_data) {
        return p_data.get("url").getAsString();
    }

    /**
     * 返回分享服务器title
     *
     * @param p_data
     * @return
     */
    public static String parsetitle(JsonObject p_data) {
        return p_data.get("title").getAsString();
    }

    /**
     * 返回sharedBy 分享者
     *
     * @param p_data
     * @return
     */
    public static String parseSharedBy(JsonObject p_data) {
        // Three outcomes: the value, "" when absent, or "false" only when getAsString throws, e.g.
        // for a JSON null or an object.
        String sharedBy = "false";
        try {
            if (p_data.has("sharedBy")
            ) {
                sharedBy = p_data.get("sharedBy").getAsString();
            } else {
                sharedBy = "";
            }
        } catch (Exception e) {
        }
        return sharedBy;
    }

    /**
     * 返回studentCanShare student可否分享权限
     *
     * @param p_data
     * @return
     */
    public static boolean parseStudentCanShare(JsonObject p_data) {
        // Defaults to true when the setting, the flag or its parse is missing or fails.
        boolean canshare = true;
        try {
            canshare = p_data.get("setting").getAsJsonObject().get("studentCanShare").getAsBoolean();
        } catch (Exception e) {

        }
        return canshare;
    }

    /**
     * 返回聊天的连接
     *
     * @param p_data -服务器返回，自己拼接
     * @return
     */
    public static String parseChatUrl(JsonObject p_data) {
        // No default; the field must be present.
        return p_data.get("chatUrl").getAsString();
    }

    public static String parseChatSubUrl(JsonObject p_data) {
        // Same rule as parseChatUrl: an absent field throws.
        return p_data.get("chatSubUrl").getAsString();
    }


    public static String parseMeetingId(JsonObject obj) {
        // An absent meetingId throws.
        return obj.get("meetingId").getAsString();
    }

    /*CASE START admin权限*/

    public static boolean adminVoice = false;
    /**
     * Written by parseUsers and parseUsers_users when the local user is listed; false until then.
     */
    public static boolean adminVideo = false;

    /*COCOVIDEO START BOARDLIST*/

    /**
     * 返回第一个白板的id
     *
     * @param data -
     * @return -
     */
    public static String init_boardID(JsonObject data) {
        // A boardList that is present but not an array throws here.
        if (data.has("boardList") && data.get("boardList").getAsJsonArray().size() > 0) {
            // Only the first board is used; an empty list gives no board id.
            return data.get("boardList").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        }
        return null;
    }

    /**
     * 返回第一个白板的uid
     *
     * @param data -
     * @return -
     */
    public static int init_board_uid(JsonObject data) {
        if (data.has("boardList") && data.get("boardList").getAsJsonArray().size() > 0) {
            String uid_str = data.get("boardList").getAsJsonArray().get(0).getAsJsonObject().get("uid").getAsString();
            return Integer.parseInt(uid_str.substring(4));
        }
        // 0 when there is no board; otherwise the same four-character prefix is dropped as for
        // user ids.
        return 0;
    }

    public static JsonObject getparseObjBoardListIndex(JsonObject obj, int index) {
        // The index is not checked, so an out-of-range index or a missing boardList throws;
        // callers can check parseObjBoardList first.
        return obj.get("boardList").getAsJsonArray().get(index).getAsJsonObject();
    }

    public static JsonArray getparseObjBoardList(JsonObject obj) {
        // Throws when boardList is absent, unlike the checked init_boardID.
        return obj.get("boardList").getAsJsonArray();
    }

}
