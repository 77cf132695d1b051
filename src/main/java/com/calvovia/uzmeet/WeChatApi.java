/*
 * Wraps the WeChat Open SDK for one Activity. The constructor creates and registers the IWXAPI
 * handle. login sends an auth request and keeps the callback, and a later MessageEvent passed to
 * onAuthResponse is turned into an appid/code map for that callback. shareWebpage and isInstalled
 * use the same handle. login must run before any auth response reaches handleAuthResult, because
 * that method calls the stored callback directly.
 */
package com.calvovia.uzmeet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calvovia.uzmeet.storage.StorageHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class WeChatApi {

    public String appId = "YOUR_WECHAT_APP_ID";

    /**
     * Created once in the constructor; login, shareWebpage and isInstalled all send through it.
     */
    private IWXAPI api;

    private Activity activity;

    /**
     * Set by login and read by handleAuthResult. A later login replaces the earlier callback, so
     * only the most recent caller is answered.
     */
    MapResultCallback callback;

    WeChatApi(Activity activity) {
        new com.google.gson.Gson();
        this.activity = activity;
        EventBus.getDefault().register(this.activity);
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void login(MapResultCallback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_get_userinfo";
        api.sendReq(req);
    }

    /**
     * Only events with code 1 are treated as auth responses; all others are ignored.
     */
    public void onAuthResponse(MessageEvent event) {
        if (event.code == 1)
            handleAuthResult(event);
    }

    public void shareWebpage(HashMap<String, String> map){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = map.get("url");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = map.get("title");
        msg.description = map.get("description");
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_icon);
        msg.thumbData = StorageHelper.bitmapToPngBytes(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the page to a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void handleAuthResult(MessageEvent event) {
        // Status 0 with a non-empty code yields {appid, code}. Status 0 with a null or empty code
        // calls nothing, and any other status reports null.
        if (event.status == 0) {
            String code = (String) event.data.get("code");
            if(code != null && !code.isEmpty()) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("appid", appId);
                map.put("code", code);
                System.out.println("appid");
                System.out.println(appId);
                callback.onResult(map);
            }
        } else {
            callback.onResult(null);
        }
    }
}
