/*
 * Turns CocoHttpGetTask into a POST. The parent's doInBackground calls the overridden
 * createRequest, then adds the headers and runs the call, so only the request body differs.
 */
package belletec.coco.http;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Same as CocoHttpGetTask, but POSTs the json string as application/json.
 */
public class CocoHttpJsonTask extends CocoHttpGetTask {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String json;

    public CocoHttpJsonTask(OkHttpClient client, String url, Map<String, String> header, String json, CocoHttpCallBack callBack) {
        super(client, url, header, callBack);
        this.json = json;
    }

    @Override
    protected Request.Builder createRequest() {
        // Called from the parent's doInBackground, after this constructor has set json.
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json));
    }
}
