package belletec.coco.http;

import belletec.coco.util.CocoUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the one OkHttp client that CocoApplication shares with every request task.
 */
public class CocoHttpsClient {

    /**
     * The timeouts are the CocoUtil values, in seconds.
     */
    public static OkHttpClient create() {
        return new OkHttpClient.Builder()
                .connectTimeout(CocoUtil.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CocoUtil.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CocoUtil.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }
}
