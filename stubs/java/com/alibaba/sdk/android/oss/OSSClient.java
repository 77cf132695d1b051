// Stand-in for the OSS SDK's client: it stores uploads under <app files dir>/<bucket>/<key> instead of the remote service.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;

/**
 * Imitates the SDK client locally: it keeps the credentials and settings but never reads them,
 * unlike the SDK, which signs and tunes its requests with them.
 */
public class OSSClient implements OSS {

    private static final int CHUNK_SIZE = 64 * 1024;

    private final Context context;
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.context = context;
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
    }

    /**
     * Copies the file on its own thread, reporting progress after each chunk, then calls onSuccess;
     * onFailure (with a ClientException) when the file cannot be read or stored.
     */
    @Override
    public OSSAsyncTask asyncPutObject(final PutObjectRequest request,
                                       final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            File source = new File(request.getUploadFilePath());
            File target = new File(context.getFilesDir(), request.getBucketName() + "/" + request.getObjectKey());
            try {
                long total = source.length();
                target.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
                    byte[] buffer = new byte[CHUNK_SIZE];
                    long written = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (progress != null) {
                            progress.onProgress(request, written, total);
                        }
                    }
                    if (written == 0 && progress != null) {
                        progress.onProgress(request, 0, 0);
                    }
                }
            } catch (IOException e) {
                target.delete();
                completedCallback.onFailure(request,
                        new ClientException("cannot upload " + request.getUploadFilePath() + ": " + e.getMessage(), e),
                        null);
                return null;
            }
            completedCallback.onSuccess(request, new PutObjectResult());
            return null;
        });
        new Thread(task, "OSSClient-put").start();
        return new OSSAsyncTask(task);
    }

    @Override
    public String presignConstrainedObjectURL(String bucketName, String objectKey, long expiredTimeInSeconds)
            throws ClientException {
        // Appends only an Expires time in epoch seconds and no signature, unlike the signed URL
        // the SDK builds.
        long expires = System.currentTimeMillis() / 1000 + expiredTimeInSeconds;
        return presignPublicObjectURL(bucketName, objectKey) + "?Expires=" + expires;
    }

    @Override
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        String host = endpoint.contains("://") ? endpoint.substring(endpoint.indexOf("://") + 3) : endpoint;
        return "https://" + bucketName + "." + host + "/" + objectKey;
    }
}
