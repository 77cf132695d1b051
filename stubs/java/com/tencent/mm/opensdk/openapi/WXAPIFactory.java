// Stand-in for the WeChat SDK's API factory; the API it makes plays the installed WeChat app (not on this machine).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.UUID;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }

    /**
     * Answers each request at once, the way the WeChat app does: it starts the app's own
     * callback activity (&lt;package&gt;.wxapi.WXEntryActivity, or WXPayEntryActivity for pay) with
     * the response in the intent extras. Sign-in is approved with a fresh auth code, a share
     * succeeds (logged as what would be posted to the chat), and pay comes back unpaid (user
     * cancel, -2).
     */
    private static final class StandInWXAPI implements IWXAPI {

        private static final String TAG = "WeChat";

        private static final String EXTRA_TYPE = "wxapi_standin_type";
        private static final String EXTRA_ERR_CODE = "wxapi_standin_err_code";
        private static final String EXTRA_ERR_STR = "wxapi_standin_err_str";
        private static final String EXTRA_TRANSACTION = "wxapi_standin_transaction";
        private static final String EXTRA_AUTH_CODE = "wxapi_standin_auth_code";
        private static final String EXTRA_AUTH_STATE = "wxapi_standin_auth_state";

        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            int type = req.getType();
            String packageName = context.getPackageName();
            String activity = type == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + activity);
            intent.putExtra(EXTRA_TYPE, type);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                WXMediaMessage message = share.message;
                String url = message.mediaObject instanceof WXWebpageObject ? ((WXWebpageObject) message.mediaObject).webpageUrl : null;
                Log.i(TAG, "share to scene " + share.scene + ": title=" + message.title + ", description=" + message.description
                        + ", url=" + url + ", thumb=" + (message.thumbData == null ? 0 : message.thumbData.length) + " bytes");
            }
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                intent.putExtra(EXTRA_ERR_CODE, -2);
                intent.putExtra(EXTRA_ERR_STR, "user cancelled");
            } else {
                intent.putExtra(EXTRA_ERR_CODE, 0);
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    intent.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
                }
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only intents carrying this stub's own extras are handled, so an intent with the real
            // WeChat app's extras returns false here.
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                authResp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                resp = authResp;
            } else {
                resp = new Resp(type);
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }

    /** The answer to a share or pay request. */
    private static final class Resp extends BaseResp {

        private final int type;

        Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
