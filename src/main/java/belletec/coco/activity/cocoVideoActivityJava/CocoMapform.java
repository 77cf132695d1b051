/*
 * Builds the JSON request bodies for creating and joining a meeting from the local user and media
 * state in local(). Both methods fill a map and serialize it with CocoHttpsUtil.createJson.
 */
package belletec.coco.activity.cocoVideoActivityJava;

import belletec.coco.R;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.http.CocoHttpsUtil;
import belletec.coco.model.CocoUserData;
import belletec.coco.util.CocoUtil;

import java.util.HashMap;
import java.util.Map;

public class CocoMapform extends CocoRtcBaseActivity {

    public String doCreate() {
        CocoUserData userData = local().me;
        Map<String, Object> map = new HashMap<>();

        // The name replaces "{0}" in the default title template.
        map.put("title", CocoUtil.getString(R.string.default_title_mobile)
                .replace("{0}", userData.name));
        map.put("name", userData.name);
        map.put("video", local().isOpenCamera());
        map.put("voice", local().isOpenMic());
        map.put("adminVideo", local().isAdminOpenCamera());
        // userChannelId is sent only when set, so the key is absent otherwise.
        if (local().userChannelId != null) {
            map.put("userChannelId", local().userChannelId);
        }
        // doCreate json
        return CocoHttpsUtil.createJson(map);
    }

    // 加入会议的json数据
    public String doJoin() {

        // 客户端用户对象
        CocoUserData userData = local().me;

        Map map = new HashMap();
        // On join, the stored roomId is sent as channelId.
        map.put("channelId", local().roomId);
        map.put("name", userData.name);
        map.put("video", local().isOpenCamera());
        map.put("voice", local().isOpenMic());
        map.put("adminVideo", local().isAdminOpenCamera());
        if (local().invite_password != null) {
            // The password is sent as text by concatenating it with an empty string, and only when
            // it is non-null.
            map.put("pass", "" + local().invite_password);
        }

        return CocoHttpsUtil.createJson(map);
    }
}
