/*
 * Sends two kinds of asynchronous OkHttp requests and keeps their outcomes in fields: an Alipay
 * order request, whose raw response body lands in aliPayResponse, and a download-info GET, whose
 * parsed result goes into the static downloadResult, errCode and rid. The download path chains its
 * steps: parse, broadcast on success, save to MySharedPreferences, start a CocoHttp_request on the
 * localsVerify link, then five seconds later read its json_a for a rid. The callbacks run on
 * OkHttp threads and the rid step runs on a timer thread, so these fields change some time after
 * the request methods return.
 */
package com.calvovia.uzmeet.wxapi;

import android.content.Intent;
import android.util.Log;

import belletec.coco.download.CocoHttp_request;
import belletec.coco.download.MySharedPreferences;

import com.calvovia.uzmeet.MainActivity;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import io.flutter.embedding.android.FlutterActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentClient  extends FlutterActivity{

    private String logTag="微信支付，阿里支付>>：";
    /**
     * These fields are static, so every instance and other classes see the last value written by
     * any download callback; they stay null until the first one is written.
     */
    public static String rid;
    public static String downloadResult;
    private static String jsonData;
    public static String errCode;
    /**
     * This field is written on OkHttp's callback thread once the request completes; it stays null
     * while the request is pending and if it fails.
     */
    public String aliPayResponse=null;

    //region 【阿里】

    /**
     * 向指定url提交支付请求,响应保存在aliPayResponse
     */
    public void requestAlipayOrder(final String productId,final String productName,final String deviceId,final String token,String url,String type) {
        Log.d("阿里支付","alipay: onResponse请求参数productId>>>   "+productId);

        Log.d("阿里支付","alipay: onResponse请求参数productName>>>   "+productName);
        Log.d("阿里支付","alipay: onResponse请求参数deviceId>>>   "+deviceId);
        // The token is masked, so the log shows only whether one was given.
        Log.d("阿里支付","alipay: onResponse请求参数token>>>   "+(token == null ? "null" : "***"));
        Log.d("阿里支付","alipay: onResponse请求参数url>>>   "+url);
        Log.d("阿里支付","alipay: onResponse请求参数type>>>   "+type);
        //创建一个OkHttpClient
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        //设置key-value
        builder. add("productId", productId);
        builder.add("productName",productName);
        builder.add("type",type);
        builder.add ( "wxAppId","YOUR_WECHAT_APP_ID");
        //生成表单实体对象

        FormBody formBody = builder.build();
        //创建一个请求
        Request.Builder requestbuilder = new Request.Builder()
                //请求的url
                .url(url)
                .header("Content-Type","application/json")
                .header("deviceId",deviceId)
                .header("token",token)

                .post(formBody);//传入请求参数
        //创建一个Request对象
        final Request request = requestbuilder.build();
        //创建一个Call
        final Call call = mOkHttpClient.newCall(request);
        //加入队列 异步操作

        call.enqueue(new Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {      //成功不回调
                // A failure is only logged, and aliPayResponse keeps its previous value (null on a
                // fresh instance).
                Log.e("阿里支付","alipay: onFailure请求失败>>>   ");
                Log.e(logTag, "链接获取失败:  "  +    e.getMessage()  );
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr;
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                responseStr = response.body().string();
                aliPayResponse=responseStr;
                Log.e("阿里支付","alipay: onResponse请求成功>>>   "+responseStr);

            }
        });
    }

    //endregion


    //region【下载】

    public void requestDownloadUrl(final String url,final String deviceId,final String token,final String language) {


        //创建一个OkHttpClient
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个请求
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("x-app-lang",language)
                .get();
        //创建一个Request对象
        final Request request = requestBuilder.build();
        //创建一个Call
        final Call call = mOkHttpClient.newCall(request);
        //加入队列 异步操作
        call.enqueue(new Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A network failure reaches the empty onFailure above, so downloadResult, errCode
                // and rid keep their previous values.
                final String responseStr = response.body().string();

                //=============json解析==================================================================================
                String link = null;
                // A missing key or malformed JSON jumps to the catch below and returns before
                // anything is stored or downloaded. Because errcode is read after data and
                // localsVerify, a response lacking those keys leaves errCode from the previous
                // call.
                try {
                    JSONObject object = new JSONObject(responseStr);
                    Object data_Json_Object = object.get("data");
                    // data is re-parsed from its string form, which works when it is a JSON
                    // object; an array or a plain value makes the constructor throw.
                    String data_Json = data_Json_Object.toString();
                    JSONObject data = new JSONObject(data_Json);
                    String link_Json_Object = data.getString("localsVerify");
                    link = link_Json_Object;
                    errCode=object.getString("errcode");
                    // getString also turns a numeric errcode into text, so 0 and "0" both match.
                    // For example, {"errcode":0,"data":{"localsVerify":"u"}} stores the whole body
                    // and broadcasts, while errcode 5 stores "-2" and sends nothing.
                    if(errCode.equals("0")){
                        downloadResult=responseStr;
                        sendDownloadBroadcast();
                        Log.e("DownLoad_errmsg","获取result成功： "+downloadResult);
                    }else {
                        downloadResult="-2";
                        Log.e("DownLoad_errmsg","获取result失败： "+downloadResult);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                //=============json解析==================================================================================

                String finalLink = link;

                //=============【json解析】成功后 配置对象CocoHttp_request ================================================

                //————————————————————————————————储存downloadResult—————————————————————————————

                try {
                    // This block runs for both outcomes, so a non-zero errcode still saves "-2"
                    // and starts a download of the localsVerify link.
                    MySharedPreferences.setDownload_Url(downloadResult, MainActivity.appContext);
                    CocoHttp_request cocoHttp_request = new CocoHttp_request();
                    cocoHttp_request.download_http(finalLink);
                    final CocoHttp_request finalcocoHttp_request = cocoHttp_request;
                    // Reads json_a once, 5 seconds later. If it is still null, rid keeps its old
                    // value. Each response has its own timer, which its task ends.
                    final Timer timer = new Timer(true);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            jsonData = finalcocoHttp_request.json_a;
                            try {
                                if(cocoHttp_request.json_a!=null){
                                    JSONArray json= new JSONArray(finalcocoHttp_request.json_a);
                                    // Only the first element is read, so [{"rid":7},{"rid":9}]
                                    // gives "7"; an empty array throws a JSONException, which is
                                    // caught below, and rid stays unchanged.
                                    String rid_Json_Object =new JSONObject(json.get(0).toString()).get("rid").toString();
                                    rid = rid_Json_Object;
                                    // This saves downloadResult as it stands when the task runs,
                                    // five seconds after this response.
                                    MySharedPreferences.setRid_path(rid,downloadResult,MainActivity.appContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            timer.cancel();
                        }
                    };
                    //延迟5秒执行一次task
                    timer.schedule(task, 5000);
                }catch (Exception ex){
                    // Reached if saving, starting the download or scheduling throws; the fields
                    // are logged as they stand, and if the throw came before schedule, no rid task
                    // runs.
                    Log.e("下载get请求链接为","储存MySharePreference报错 json_a"+jsonData+" Rid."+rid+" localsVerify: "+finalLink);
                    Log.e("下载get请求链接为","储存MySharePreference报错"+ex.getMessage());
                }
            }
        });
    }

    /**
     * Sends the action download_msg with a boolean extra of the same name set to true, through
     * MainActivity's application context. downloadResult is assigned before this call, so a
     * receiver that reads it sees the new value.
     */
    private static void sendDownloadBroadcast() {
        Log.d(MainActivity.downloadLogPrefix, "注册广播事件，发送给win1 mainActivity");
        final String action = "download_msg";
        Intent intent = new Intent(action);
        intent.putExtra(action, true);
        //发送
        MainActivity.appContext.sendBroadcast(intent);
        Log.d(MainActivity.downloadLogPrefix, "注册广播事件，发送成功");
    }
    //endregion
}
