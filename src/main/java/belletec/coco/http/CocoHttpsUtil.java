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

import e.d.b.f_2;
import e.d.b.i_2;
import e.d.b.o;
import e.d.b.q;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so nothing here needs an activity instance.
 */
public class CocoHttpsUtil extends CocoRtcBaseActivity {
    private static final String api = "/api/";
    /**
     * The URLs are fixed when the class loads; a later change to server_url does not reach them.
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
     * The trailing "?" expects the caller to append the query string.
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
     * Written only by the generic error branch of parseResultFinish.
     */
    public static String sendZhuguIoerrmsg;//最近一次接口返回的错误信息

    /**
     * 生成请求头
     *
     * @param context -
     * @return -
     */
    public static Map<String, String> createHeader(Context context) {
        Map<String, String> header = new HashMap<>();
        header.put("deviceId", CocoLocalData.getDeviceId_2());
        // The token header is left out entirely when there is no token.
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
        // Keys are sorted so the signed string does not depend on HashMap order. For example,
        // {b=2, a=1, c=null} gives "a=1&b=2&" before the key suffix; the null value is left out.
        Arrays.sort(keys);
        StringBuffer buffer = new StringBuffer();
        for (String key : keys) {
            Object value = params.get(key);
            if (value != null) {
                // Values go in through toString(), so a value's text form is what gets signed.
                buffer.append(key + "=" + value.toString() + "&");
            }
        }
        // The sign is added only after the buffer is built, so it never signs itself. It goes into
        // the caller's map, so that map comes back changed. Calling this twice on the same map
        // would also sign the old "sign" entry.
        params.put("sign", MD5Utils.md5(buffer.append("key=SIGN_KEY_PLACEHOLDER").toString()).toUpperCase());
        // The JSON is built from params, including the "sign" entry added above.
        return new f_2().a(params);
    }

    /**
     * 返回正常的http https数据
     *
     * @param act        -
     * @param resultJSON - resultJSON
     * @return -
     */
    public static o parseResultFinish(final Activity act, String resultJSON) {
        o obj = new q().a(resultJSON).d();
        int errcode = obj.a("errcode").b();
        // Only errcode 0 returns data. Every other code returns null, so callers must check for
        // null.
        if (errcode == 0) {
            o data = obj.a("data").d();
            return data;
        }
        // 3008 shows the leave dialog and 3015 shows a toast; neither finishes the activity nor
        // records errmsg.
        if (errcode == 3008) {
            CocoVideoDialogHelp cocoVideoDialogHelp = new CocoVideoDialogHelp(act);
            cocoVideoDialogHelp.showMeetingLeaveDialog();
        } else if (errcode == 3015) {
            CocoUtil_Toast.toast(act, CocoUtil.getString(Integer.valueOf(R.string.msg_sharing_mobile)));
        } else {
            String errmsg = obj.a("errmsg").f();
            // Only this branch updates sendZhuguIoerrmsg before toasting and finishing.
            sendZhuguIoerrmsg = errmsg;
            CocoUtil_Toast.toastAndFinish(act, errcode, errmsg);
        }
        return null;
    }

    /**
     * Same success path as parseResultFinish, but any error only shows a toast. It never finishes
     * the activity and never touches sendZhuguIoerrmsg.
     */
    public static o parseResultNone(final Activity act, String resultJSON) {
        o obj = new q().a(resultJSON).d();
        int errcode = obj.a("errcode").b();
        if (errcode == 0) {
            o data = obj.a("data").d();
            return data;
        }
        String errmsg = obj.a("errmsg").f();
        CocoUtil_Toast.toast(act, errcode, errmsg);
        return null;
    }

    /**
     * 返回房间ID
     *
     * @param p_data
     * @return
     */
    public static String parseRoomId(o p_data) {
        return p_data.a("channelId").f();
    }

    /**
     * 返回token_position_info
     *
     * @param p_data
     * @return
     */
    public static String parseTOKEN(o p_data) {
        return p_data.a("tokenInfo").d().a("token").f();
    }

    /**
     * 返回agoraToken
     *
     * @param p_data
     * @return
     */
    public static String parseRoomToken(o p_data) {
        return p_data.a("agoraToken").f();
    }

    /**
     * 返回房主id
     *
     * @param p_data
     * @return
     */
    public static int parseRoomOwner(o p_data) {
        // substring(4) drops the first four characters of the id; for example, "abcd42" gives 42.
        // An id shorter than four characters, or with a non-numeric rest, throws.
        return Integer.parseInt(p_data.a("owner").f().substring(4));
    }

    /**
     * 返回我的id
     *
     * @param p_data
     * @return
     */
    public static int parseUId(o p_data) {
        return Integer.parseInt(p_data.a("userId").f().substring(4));
    }

    /**
     * 返回房间用户列表
     *
     * @param p_data members_info
     * @return
     */
    public static ArrayList parseMembers(o p_data) {
        ArrayList arrayList = new ArrayList();
        i_2 jsonArray = p_data.a("members").c();
        for (int i = 0; i < jsonArray.size(); i++) {
            arrayList.add(Integer.parseInt(jsonArray.get(i).f().substring(4)));
        }
        return arrayList;
    }

    /**
     * 返回房间用户信息
     *
     * @param obj
     * @return
     */
    public static SparseArray<CocoUserData> parseUsers(o obj) {
        SparseArray<CocoUserData> cocoArrayUserId = new SparseArray<>();//管理你跟的uid  主要是我们变更分辨率的时候需要传uid
        i_2 member = obj.a("members").c();
        //这里的members只是insocket的人  多余的人在userinfo里面
        for (int i = 0; i < member.size(); i++) {
            String uid_str = member.get(i).f();
            int uid_int = Integer.parseInt(uid_str.substring(4));

            // userInfo is keyed by the full uid string, prefix included, while the SparseArray key
            // below is the numeric part.
            o member_info = obj.a("userInfo").d().a(uid_str).d();
            String name = member_info.a("name").h() ? null : member_info.a("name").f();
            String avatar = member_info.a("avatar").h() ? null : member_info.a("avatar").f(); //图像
            boolean voiceStatus = member_info.a("voice").a();
            boolean videoStatus = member_info.a("video").a();
            boolean adminVideoFlag = member_info.a("adminVideo").a();
            boolean adminVoiceFlag = member_info.a("adminVoice").a();
            if (CocoLocalData.userid.equals(uid_str)) {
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
            // Every parsed user is marked normalUser, whatever the flags say.
            user.normalUser = true;
            // SparseArray.append falls back to put when the key is not larger than the last one,
            // so a duplicate uid replaces the earlier entry.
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
    public static SparseArray<CocoUserData> parseUsers_users(o obj) {
        // Same as parseUsers, except the ids come from "users" instead of "members".
        SparseArray<CocoUserData> cocoArrayUserId = new SparseArray<>();//管理你跟的uid  主要是我们变更分辨率的时候需要传uid
        i_2 member = obj.a("users").c();
        for (int i = 0; i < member.size(); i++) {
            String uid_str = member.get(i).f();
            int uid_int = Integer.parseInt(uid_str.substring(4));

            o member_info = obj.a("userInfo").d().a(uid_str).d();
            String name = member_info.a("name").h() ? null : member_info.a("name").f();
            String avatar = member_info.a("avatar").h() ? null : member_info.a("avatar").f(); //图像
            boolean voiceStatus = member_info.a("voice").a();
            boolean videoStatus = member_info.a("video").a();
            boolean adminVideoFlag = member_info.a("adminVideo").a();
            boolean adminVoiceFlag = member_info.a("adminVoice").a();
            if (CocoLocalData.userid.equals(uid_str)) {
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
    public static boolean parseMuteAll(o obj) {
        // A missing muteAll counts as false.
        return obj.b("muteAll") ? obj.a("muteAll").a() : false;
    }

    /**
     * 返回是否包含白板列表
     *
     * @param obj
     * @return
     */
    public static boolean parseObjBoardList(o obj) {
        return obj.b("boardList");
    }

    public static boolean parseLocked(o obj) {
        if (!obj.b("locked")) {
            return false;
        }

        return obj.a("locked").a();
    }

    /**
     * A missing socketVersion gives 0.
     */
    public static int parseSocketVersion(o obj) {
        if (obj.b("socketVersion")) {
            return obj.a("socketVersion").b();
        }
        return 0;
    }

    /**
     * -1 means no countdownTs, which keeps it apart from a real 0.
     */
    public static int parseCountDown(o obj) {
        if (obj.b("countdownTs")) {

            return obj.a("countdownTs").b();

        }
        return -1;
    }

    public static o parseRestrict(o obj) {
        if (obj.b("restrict")) {
            return obj.a("restrict").d();
        }
        // null when restrict is missing; callers must check for it.
        return null;
    }

    /**
     * 返回当前白板id
     *
     * @param p_data
     * @return
     */
    public static String parseBlackboardId(o p_data) {
        if (p_data.b("currBoardTab")) {
            return p_data.a("currBoardTab").d().a("id").f();
        }
        return null;
    }

    /**
     * 返回当前白板uid
     *
     * @param p_data
     * @return
     */
    public static String parseBlackboardUid(o p_data) {
        if (p_data.b("currBoardTab")) {
            return p_data.a("currBoardTab").d().a("uid").f();
        }
        return null;
    }

    /**
     * 返回会议schene
     *
     * @param p_data
     * @return
     */
    public static String parseScene_Mode(o p_data) {
        return p_data.a("scene").f();
    }

    public static boolean parseReleaseChannel(o p_data) {
        return p_data.a("releaseChannel").a();
    }

    public static boolean parseIsSharing(o p_data) {
        return p_data.a("isSharing").a();
    }

    /**
     * 返回屏幕是否正在分享
     *
     * @param p_data
     * @return
     */
    public static String parseisSharing(o p_data) {
        return p_data.a("isSharing").f();
    }

    /**
     * 返回分享屏幕uid
     *
     * @param p_data
     * @return
     */
    public static int parseShareUserUid(o p_data) {
        // Unlike parseShare_type, this does not check that sharingData is present first.
        return Integer.parseInt(p_data.a("sharingData").d().a("uid").f().substring(4));
    }

    /**
     * 返回分享屏幕type
     *
     * @param p_data
     * @return
     */
    public static String parseShare_type(o p_data) {
        if (p_data.b("sharingData")) {
            return p_data.a("sharingData").d().a("type").f();
        }
        return null;
    }

    /**
     * 返回分享屏幕id
     *
     * @param p_data
     * @return
     */
    public static int parseShareId(o p_data) {
        // A missing sharingData and any read failure both give 0.
        try {
            if (p_data.b("sharingData")) {
                return p_data.a("sharingData").d().a("shareId").b();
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
    public static boolean parseShareWid(o p_data) {
        // -1 stays if the read fails, so only a successfully read wid of 0 or more gives true.
        int wid = -1;
        try {
            wid = p_data.a("sharingData").d().a("wid").b();
        } catch (Exception e) {

        }
        return wid > -1 ? true : false;
    }

    /**
     * 返回白板的名字
     *
     * @param p_data
     * @return
     */
    public static String parseWhiteBoard_title(o p_data) {
        return p_data.a("title").f();
    }

    /**
     * 返回分享服务器url
     *
     * @param p_data
     * @return
     */
    public static String parseUrl(o p_data) {
        return p_data.a("url").f();
    }

    /**
     * 返回分享服务器title
     *
     * @param p_data
     * @return
     */
    public static String parsetitle(o p_data) {
        return p_data.a("title").f();
    }

    /**
     * 返回sharedBy 分享者
     *
     * @param p_data
     * @return
     */
    public static String parseSharedBy(o p_data) {
        // "false" is returned only when reading throws; a missing sharedBy gives "".
        String sharedBy = "false";
        try {
            if (p_data.b("sharedBy")
            ) {
                sharedBy = p_data.a("sharedBy").f();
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
    public static boolean parseStudentCanShare(o p_data) {
        // Defaults to true when setting or studentCanShare is missing or cannot be read.
        boolean canshare = true;
        try {
            canshare = p_data.a("setting").d().a("studentCanShare").a();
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
    public static String parseChatUrl(o p_data) {
        return p_data.a("chatUrl").f();
    }

    public static String parseChatSubUrl(o p_data) {
        return p_data.a("chatSubUrl").f();
    }


    public static String parseMeetingId(o obj) {
        return obj.a("meetingId").f();
    }

    /*CASE START admin权限*/

    public static boolean adminVoice = false;
    public static boolean adminVideo = false;

    /*COCOVIDEO START BOARDLIST*/

    /**
     * 返回第一个白板的id
     *
     * @param data -
     * @return -
     */
    public static String init_boardID(o data) {
        if (data.b("boardList")) {
            // Only the first board is used. The key's presence is checked, but not whether the
            // list is empty.
            return data.a("boardList").c().get(0).d().a("id").f();
        }
        return null;
    }

    /**
     * 返回第一个白板的uid
     *
     * @param data -
     * @return -
     */
    public static int init_board_uid(o data) {
        if (data.b("boardList")) {
            String page_str = data.a("boardList").c().get(0).d().a("uid").f();
            return Integer.parseInt(page_str.substring(4));
        }
        // 0 when there is no boardList; otherwise the same four-character prefix is dropped as for
        // user ids.
        return 0;
    }

    public static o getparseObjBoardListIndex(o obj, int index) {
        return obj.a("boardList").c().get(index).d();
    }

    public static i_2 getparseObjBoardList(o obj) {
        return obj.a("boardList").c();
    }

}
