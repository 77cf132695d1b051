/*
 * Uploads one local file to Alibaba Cloud OSS with temporary STS credentials. parseConfig must run
 * first: it fills the credential, endpoint, bucket and basePath fields from a JSON config, and
 * upload reads them to build the client and the object key. upload starts an asynchronous put and
 * keeps it in uploadTask so callers can wait on it. The outcome goes out as a "download_msg"
 * broadcast whose "upload" extra is "upload_back" on success or "upload_fail" on failure, and on
 * success the static lastUploadUrl holds the object's public URL.
 */
package com.calvovia.uzmeet.oss;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calvovia.uzmeet.MainActivity;

import com.google.gson.JsonObject;

public class OssUploader {
    /**
     * Shared by all instances. upload first sets it to the file extension, and a successful put
     * replaces it with the public URL, so the latest completed upload wins.
     */
    public static String lastUploadUrl;

    public String securityToken = null;
    public String accessKeyId = null;
    public String accessKeySecret = null;
    public String region = null;
    public String basePath = null;
    public String bucket = null;
    public String endpoint = null;
    /**
     * Handle of the put started by the latest upload; null until upload runs.
     */
    public OSSAsyncTask uploadTask;

    public void upload(Context context, String FilePath, String Filename) {
        // 查找文件扩展名的起始位置
        int i = FilePath.length() - 1;
        // Scans backward for the last '.' of the file name, and the extension keeps the dot.
        // "/a/b/photo.jpg" gives ".jpg". With no dot in the file name, "/a.b/photo" or "/a/photo",
        // the extension is empty.
        while (true) {
            // Reaching a '/' or the start of the string means the name has no dot, so i jumps to
            // the end and substring(i) is empty.
            if (i < 0 || FilePath.charAt(i) == '/') {
                i = FilePath.length();
                break;
            } else if (FilePath.charAt(i) == '.') {
                break;
            } else {
                i--;
            }
        }
        lastUploadUrl = FilePath.substring(i);
        // basePath is concatenated as is, so any separator must already be part of it: basePath
        // "avatar/", Filename "42" and "/a/photo.jpg" give "avatar/42.jpg".
        String objectKey = basePath + Filename + FilePath.substring(i);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

        OSSLog.enableLog();
        // The STS provider pairs the temporary key id and secret with the security token, and all
        // three come from parseConfig.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        OSS oss = new OSSClient(context, endpoint, credentialProvider, conf);
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, FilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d(MainActivity.ossLogPrefix, "currentSize: " + currentSize
                        + " totalSize: " + totalSize + "  getObjectKey:  ---> "
                        + request.getObjectKey());
            }
        });
        // asyncPutObject returns at once; the result arrives only through the callbacks below.
        uploadTask = oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request,
                                          PutObjectResult result) {
                        try {
                            oss.presignConstrainedObjectURL(bucket, objectKey,
                                    30 * 60 * 10000);
                        } catch (ClientException e) {
                            e.printStackTrace();
                        }
                        // This URL carries no signature, so it opens the object only if the bucket
                        // allows public reads.
                        lastUploadUrl = oss.presignPublicObjectURL(bucket, objectKey);

                        // The broadcast goes through the application context, so it does not
                        // depend on the Activity that started the upload.
                        Intent broadcastIntent = new Intent("download_msg");
                        broadcastIntent.putExtra("upload", "upload_back");
                        MainActivity.appContext.sendBroadcast(broadcastIntent);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientException,
                                          ServiceException serviceException) {
                        // Failures are logged, and the upload_fail broadcast tells MainActivity.
                        if (clientException != null) {
                            // Either exception argument may be null, hence the separate checks
                            // before logging.
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            Log.e(MainActivity.ossLogPrefix + "ErrorCode", serviceException.getErrorCode());
                        }
                        sendUploadFailed();
                    }
                });
    }

    /** The "download_msg" broadcast with upload "upload_fail", so the upload call is answered. */
    static void sendUploadFailed() {
        Intent broadcastIntent = new Intent("download_msg");
        broadcastIntent.putExtra("upload", "upload_fail");
        MainActivity.appContext.sendBroadcast(broadcastIntent);
    }

    /**
     * Each step reads one key and throws when that key is absent or JSON null. A bad config
     * therefore stops at the first such key, with earlier fields already overwritten and later
     * ones left as they were.
     */
    public void parseConfig(JsonObject config) {
        setSecurityToken(config);
        setAccessKeyId(config);
        setAccessKeySecret(config);
        checkExpiration(config);
        checkSecure(config);
        setRegion(config);
        checkCname(config);
        setBasePath(config);
        checkKey(config);
        setBucket(config);
    }

    public void setBasePath(JsonObject config) {
        basePath = config.get("basePath").getAsString();
    }

    public void setBucket(JsonObject config) {
        bucket = config.get("bucket").getAsString();
    }

    /**
     * The check methods read a value only so that a missing key fails; the value itself is
     * discarded.
     */
    public void checkCname(JsonObject config) {
        config.get("cname").getAsBoolean();
    }

    public void checkKey(JsonObject config) {
        config.get("key").getAsString();
    }

    public void setAccessKeyId(JsonObject config) {
        accessKeyId = config.get("AccessKeyId").getAsString();
    }

    public void setAccessKeySecret(JsonObject config) {
        accessKeySecret = config.get("AccessKeySecret").getAsString();
    }

    public void checkExpiration(JsonObject config) {
        config.get("Expiration").getAsString();
    }

    public void setSecurityToken(JsonObject config) {
        securityToken = config.get("SecurityToken").getAsString();
    }

    public void setRegion(JsonObject config) {
        region = config.get("region").getAsString();
        endpoint = "https://" + region + ".aliyuncs.com";
    }

    public void checkSecure(JsonObject config) {
        config.get("secure").getAsBoolean();
    }
}
