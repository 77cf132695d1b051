package belletec.coco.http;

import android.os.AsyncTask;

import belletec.coco.util.L;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a GET request off the main thread and hands the body to the callback on the main thread.
 * The callback always comes: a failed request gives {"errcode":998,"errmsg":...}, 998 being the
 * network error code that CocoUtil_Toast handles.
 */
public class CocoHttpGetTask extends AsyncTask<String, String, String> {
    // 网络错误
    private static final int NETWORK_ERROR = 998;

    private final OkHttpClient client;
    protected final String url;
    private final Map<String, String> header;
    private final CocoHttpCallBack callBack;

    public CocoHttpGetTask(OkHttpClient client, String url, Map<String, String> header, CocoHttpCallBack callBack) {
        this.client = client;
        this.url = url;
        this.header = header;
        this.callBack = callBack;
    }

    /**
     * The request without headers; CocoHttpJsonTask overrides this to POST its body.
     */
    protected Request.Builder createRequest() {
        return new Request.Builder().url(url).get();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Request.Builder builder = createRequest();
            // createHeader may hold a null deviceId or version; such headers are left out.
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    if (entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            Response response = client.newCall(builder.build()).execute();
            try {
                ResponseBody body = response.body();
                return body == null ? "" : body.string();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            L.e("CocoHttpTask---" + url, e);
            JsonObject error = new JsonObject();
            error.addProperty("errcode", NETWORK_ERROR);
            error.addProperty("errmsg", e.getMessage() == null ? e.toString() : e.getMessage());
            return error.toString();
        }
    }

    @Override
    protected void onPostExecute(String json) {
        callBack.onCallback(json);
    }
}
