package belletec.coco.zhugeio;

import android.content.Context;

import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zhuge.io数据埋点
 */
public class CocoZhugeio {
    private static final String CHANNEL = "android";
    private static final String EVENT_JOIN = "join_meeting";

    /**
     * The upload origin is set before init, so the first events already go to it.
     */
    public static void zhugeio_config(Context context, String appKey, String apiOrigin) {
        ZhugeSDK.getInstance().setUploadURL(apiOrigin, null);
        ZhugeSDK.getInstance().init(context, appKey, CHANNEL);
    }

    public static void zhugeio_userid(Context context, String userId) {
        ZhugeSDK.getInstance().identify(context, userId, null);
    }

    // 点击事件，无属性
    public static void zhugeio_W2_Click(Context context, String event) {
        ZhugeSDK.getInstance().track(context, event);
    }

    /**
     * Sends the event with the map as its properties; a nested map or list becomes a nested JSON
     * value.
     */
    public static void track(Context context, String event, Map<String, ?> props) throws JSONException {
        ZhugeSDK.getInstance().track(context, event, new JSONObject(props));
    }

    /**
     * Reports a join attempt. The last argument is the meeting id on success and the server's
     * error message on failure.
     */
    public static void zhugeio_join(Context context, String from, boolean micOn, boolean cameraOn, boolean success, String meetingIdOrErrmsg) throws JSONException {
        JSONObject props = new JSONObject();
        props.put("from", from);
        props.put("microphone", micOn);
        props.put("camera", cameraOn);
        props.put("success", success);
        props.put(success ? "meetingId" : "errmsg", meetingIdOrErrmsg);
        ZhugeSDK.getInstance().track(context, EVENT_JOIN, props);
    }
}
