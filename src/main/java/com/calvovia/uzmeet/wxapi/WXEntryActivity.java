/*
 * Receives WeChat OpenSDK callbacks: each incoming intent goes to IWXAPI.handleIntent, which calls
 * back onReq or onResp, and both callbacks finish the activity. Responses reach the rest of the
 * app as a MessageEvent posted on the default EventBus.
 */
package com.calvovia.uzmeet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calvovia.uzmeet.MessageEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;

    private void closeActivity() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            Intent intent = getIntent();
            // Errors while handling the launch intent are only printed; the activity then stays
            // open, because only the callbacks finish it.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when WeChat returns to an
        // existing instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        System.out.println(baseReq);
        closeActivity();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        EventBus eventBus = EventBus.getDefault();

        MessageEvent event = new MessageEvent();

        HashMap<String,Object>data = new HashMap<String,Object>();
        event.code = baseResp.getType();
        if(event.code == ConstantsAPI.COMMAND_SENDAUTH){
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            // status 0 means WeChat returned an auth code and 1 means it did not. Other response
            // types are posted with only code set, leaving status and data at MessageEvent's
            // defaults.
            event.status = (authResp.code != null?0:1);
            data.put("code",authResp.code);
            data.put("openId",authResp.openId);
            event.data = data;
        }
        eventBus.post(event);

        closeActivity();
    }

}
