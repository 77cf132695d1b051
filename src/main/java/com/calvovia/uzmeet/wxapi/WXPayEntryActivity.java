/*
 * Receives WeChat Pay results through the OpenSDK and publishes them in the static payErrCode and
 * payMessage, which other code can check through hasPayResult. Every response, of any type, closes
 * the activity one second later.
 */
package com.calvovia.uzmeet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
     * 微信回调类
     *
     */
    public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

        public String errStr = null;
        public int   errCode = 99;
        /**
         * 99 means "no result yet": hasPayResult turns true once a pay response writes any code
         * below 99, and nothing in this class sets it back.
         */
        public static int   payErrCode = 99;
        public static String                 payMessage = null;

        public boolean hasPayResult(){
            return payErrCode<99;
        }

        private IWXAPI api;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The API is created without an app ID and then registered with one before the launch
            // intent is handled.
            api = WXAPIFactory.createWXAPI(this, null);
            api.registerApp("YOUR_WECHAT_APP_ID");
            api.handleIntent(getIntent(), this);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            setIntent(intent);
            api.handleIntent(intent, this);
        }

        @Override
        public void onReq(BaseReq req) {
            System.out.println("onReqonReqonReq");
        }

        @Override
        public void onResp(BaseResp resp) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                errCode = resp.errCode;
                errStr = resp.errStr;
                payErrCode = errCode;
                payMessage = errStr;
                String extData = resp.transaction;
                // The cancel code -2 becomes 2, while the instance errCode keeps the raw -2; a
                // cancel therefore ends as payErrCode 2 with the text 用户取消操作.
                if(payErrCode == -2){
                    payErrCode = 2;
                }
                if(payErrCode == -1){
                    payMessage = "错误，可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等";
                }else if(payErrCode == 2){
                    payMessage = "用户取消操作";
                }else{
                    payMessage = "支付成功";
                }
                System.out.println("微信支付返回的信息为： "+payErrCode+"   "+payMessage+"   "+errStr+"   "+extData);

            }

            // The Handler uses the looper of the thread running onResp, and finish is delayed by
            // 1000 ms for every response type, not only payments.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    System.out.println("微信 关闭");
                    finish();
                }
            }, 1000);


        }
    }
