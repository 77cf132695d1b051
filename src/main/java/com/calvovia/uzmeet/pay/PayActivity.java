/*
 * Runs an Alipay payment on a background thread and hands the result to MainActivity's
 * flutterResult. PayThread calls PayTask.payV2 with the order string, wraps the returned map in a
 * Message with what 1 and posts it to the static handler2. handler2 maps the status code to
 * errcode and the memo or result text to errmsg, then passes both on. resultStatus and
 * resultMessage are static, so they hold only the latest payment.
 */
package com.calvovia.uzmeet.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.calvovia.uzmeet.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends MainActivity {
    /**
     * -1 until a result arrives; afterwards handler2 sets it to 0, -2 or -1.
     */
    public static int resultStatus = -1;
    public static String resultMessage = "";
    public Activity activity;

    public PayActivity() {
    }

    public PayActivity(Activity activity) {
        this.activity = activity;
    }


    @SuppressLint("HandlerLeak")
    public static Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult(
                            (Map<String, String>) msg.obj);
                    String msg2 = payResult.getMessage();
                    String msgCode = payResult.getResultStatus();
                    // The memo wins when present; a null or empty memo falls back to the raw
                    // result string.
                    resultMessage = payResult.getMessage() == null || payResult.getMessage().equals("") ? payResult.getResult() : msg2;
                    // "9000" maps to 0, "6001" to -2, and every other code, null included, to -1.
                    // For example, "9000" with an empty memo and result "ok" sends errcode 0 and
                    // errmsg "ok".
                    if (TextUtils.equals(msgCode, "9000")) {
                        resultStatus = 0;
                    } else {
                        if (TextUtils.equals(msgCode, "6001")) {
                            resultStatus = -2;
                        } else {
                            resultStatus = -1;
                        }
                    }

                    Log.d("支付宝支付", "回调>>> : " + resultStatus + "     " + resultMessage);

                    if (resultMessage != "") {
                        Log.d("支付宝支付支付", "onResume: pay_callback 支付宝支付回传信息  " + resultStatus + " " + resultMessage);
                        HashMap<String, Object> map = new HashMap();
                        map.put("errcode", resultStatus);
                        map.put("errmsg", resultMessage);
                        flutterResult.onResult(map);

                        resultMessage = "";//重置
                    }

                    break;
                }
                case 2: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult(
                            (Map<String, String>) msg.obj, true);

                    // This local String shadows the static int resultStatus, so case 2 never
                    // changes the field. A failed authorization is only logged, and nothing is
                    // sent to flutterResult.
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();

                    // resultStatus 为“9000”且 result_code 为“200”则代表授权成功
                    if (!TextUtils.equals(resultStatus, "9000")
                            || !TextUtils.equals(resultCode, "200")) {
                        // 其他状态值则为授权失败
                        Log.e("支付宝支付", "回调>>> : 授权失败");
                    }

                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * 在后台线程中发起支付宝支付
     */
    public static class PayThread extends Thread {
        Activity activity;
        String orderInfo = null;

        public PayThread(String string, Activity activity) {
            // The cast requires a MainActivity; any other Activity throws ClassCastException here.
            this.activity = (MainActivity) activity;
            this.orderInfo = string;
        }

        @Override
        public void run() {
            Looper looper = appContext.getMainLooper();
            Looper.prepare();
            PayActivity payMainActivity = new PayActivity(activity);

            // 构造PayTask 对象
            PayTask alipay = new PayTask(payMainActivity.activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            // payV2 blocks until the payment finishes, which is why it runs on this thread. Its
            // result map then travels to handler2 as what 1.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler2.sendMessage(msg);
        }
    }

}
