// Stand-in for the OSS SDK's handle on a running upload.
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OSSAsyncTask {

    private final Future<?> future;

    public OSSAsyncTask(Future<?> future) {
        this.future = future;
    }

    /** Blocks until the upload and its callbacks are done; a failure inside a callback is thrown here. */
    public void waitUntilFinished() {
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
