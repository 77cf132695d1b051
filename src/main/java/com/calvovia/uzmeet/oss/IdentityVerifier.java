package com.calvovia.uzmeet.oss;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.http.CocoHttpsUtil;

import com.calvovia.uzmeet.MainActivity;

import e.d.b.o;

import h.c0;
import h.e0;
import h.f_2;
import h.g_2;
import h.z;

import java.io.IOException;

/**
 * Fetches upload credentials from the server, then uploads with the inherited upload.
 */
public class IdentityVerifier extends OssUploader{
    // 获取上传凭证后上传文件
    public void requestIdentification(String deviceId, String token, String url, String uid, Context context, String FilePath, String Filename) {

        z okHttpClient = new z();
        Log.e(MainActivity.aliOsPrefix, ("get的url为:    "+url+"?key=user&type=identification&uid="+uid));

        c0.a requestBuilder = new c0.a();
        // uid is appended as is, without encoding. uid "42" gives url +
        // "?key=user&type=identification&uid=42".
        requestBuilder.b(url+"?key=user&type=identification&uid="+uid);
        requestBuilder.a("Content-Type", "application/json");
        requestBuilder.a("deviceId", deviceId);
        requestBuilder.a("token", token);
        requestBuilder.c();

        okHttpClient.a(requestBuilder.a()).a(new g_2() {
            @Override
            public void onFailure(f_2 call, IOException e) {
                Log.d(MainActivity.aliOsPrefix, "gethttp报错:  " + e.getMessage());
            }

            @Override
            public void onResponse(f_2 call, e0 response) {

                // parseConfig must come before upload, which reads the fields it sets.
                // waitUntilFinished then blocks this callback thread until the upload ends. Any
                // exception is only logged.
                try {
                    o json = CocoHttpsUtil.parseResultFinish((Activity) CocoVideoActivity.getContext, response.a().string());
                    parseConfig(json);
                    upload(context, FilePath, Filename);

                    Log.d(MainActivity.aliOsPrefix, "uid: " + uid);
                    uploadTask.waitUntilFinished();

                } catch (Exception e) {
                    Log.e(MainActivity.aliOsPrefix, "onResponse: " + e.toString());
                }

            }
        });
    }
}
