package com.calvovia.uzmeet.oss;

import android.content.Context;
import android.util.Log;

import belletec.coco.http.CocoHttpsUtil;

import com.calvovia.uzmeet.MainActivity;

import com.google.gson.JsonObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.IOException;

/**
 * Fetches upload credentials from the server, then uploads with the inherited upload.
 */
public class IdentityVerifier extends OssUploader{
    // 获取上传凭证后上传文件
    public void requestIdentification(String deviceId, String token, String url, String uid, Context context, String FilePath, String Filename) {

        OkHttpClient okHttpClient = new OkHttpClient();
        Log.e(MainActivity.ossLogPrefix, ("get的url为:    "+url+"?key=user&type=identification&uid="+uid));

        Request.Builder requestBuilder = new Request.Builder();
        // uid is appended as is, without encoding. uid "42" gives url +
        // "?key=user&type=identification&uid=42".
        requestBuilder.url(url+"?key=user&type=identification&uid="+uid);
        requestBuilder.header("Content-Type", "application/json");
        requestBuilder.header("deviceId", deviceId);
        requestBuilder.header("token", token);
        requestBuilder.get();

        okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(MainActivity.ossLogPrefix, "gethttp报错:  " + e.getMessage());
                sendUploadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {

                // parseConfig must come before upload, which reads the fields it sets.
                // waitUntilFinished then blocks this callback thread until the upload ends. Any
                // exception is logged and reported with the upload_fail broadcast.
                try {
                    // No Activity on this path (the meeting screen's getContext is the application
                    // context); parseResultFinish uses its Activity only for error codes.
                    JsonObject json = CocoHttpsUtil.parseResultFinish(null, response.body().string());
                    parseConfig(json);
                    upload(context, FilePath, Filename);

                    Log.d(MainActivity.ossLogPrefix, "uid: " + uid);
                    uploadTask.waitUntilFinished();

                } catch (Exception e) {
                    Log.e(MainActivity.ossLogPrefix, "onResponse: " + e.toString());
                    sendUploadFailed();
                }

            }
        });
    }
}
