/*
 * Fetches a URL with an asynchronous OkHttp GET and keeps the response body as text in the public
 * field json_a. download_http only queues the call and returns at once, so json_a is still unset
 * when it returns and is filled later, when the response arrives.
 */
package belletec.coco.download;

import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.IOException;

public class CocoHttp_request {

    /**
     * Stays null until a successful response has been read; it is written from inside the
     * callback, not by download_http itself.
     */
    public String json_a = null;

    public void download_http(String url){
        Log.e("下载链接：","开始get—http请求 ------------------------------------------开始");
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            //请求结果回调
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("下载链接：","链接获取失败:  "+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //注意，这里是工作线程，并非主线程，不能在这里执行UI的操作
                json_a = response.body().string();
                Log.d("下载链接：","链接获取成功:  "+json_a.toString());
            }
        });
        Log.e("下载链接：","结束get——http请求 ------------------------------------------结束 ");
    }


}
