// Stand-in for the Zhuge analytics SDK (its service is remote); it logs each tracked event with its properties.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";

    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private String uploadUrl;
    private String backupUrl;
    private String appKey;
    private String channel;
    private String userId;

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void setUploadURL(String url, String backupUrl) {
        this.uploadUrl = url;
        this.backupUrl = backupUrl;
    }

    public synchronized void init(Context context, String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
        Log.i(TAG, "init " + appKey + " " + uploadUrl);
    }

    public synchronized void identify(Context context, String userId, JSONObject props) {
        this.userId = userId;
        Log.i(TAG, "identify " + userId + " " + (props == null ? "{}" : props.toString()));
    }

    public void track(Context context, String eventName) {
        track(context, eventName, null);
    }

    public void track(Context context, String eventName, JSONObject props) {
        Log.i(TAG, "track " + eventName + " " + (props == null ? "{}" : props.toString()));
    }

    /**
     * Only logs in this stub: track keeps no events, so a flush has nothing to upload.
     */
    public void flush(Context context) {
        Log.i(TAG, "flush");
    }
}
