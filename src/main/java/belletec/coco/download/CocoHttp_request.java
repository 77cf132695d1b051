package belletec.coco.download;

import android.util.Log;

import h.c0;
import h.e0;
import h.f_2;
import h.g_2;
import h.z;

import java.io.IOException;

/**
 * Holds the body of the last successful response; it stays null until a response arrives and a
 * failed request leaves it unchanged.
 */
public class CocoHttp_request {

    public String json_a = null;

    public void download_http(String url){
        Log.e("下载链接：","开始get—http请求 ------------------------------------------开始");
        z client = new z();
        c0.a builder = new c0.a();
        builder.b(url);
        builder.c();
        c0 request = builder.a();
        client.a(request).a(new g_2() {
            //请求结果回调
            @Override
            public void onFailure(f_2 call, IOException e) {
                Log.d("下载链接：","链接获取失败:  "+e.getMessage());
            }

            @Override
            public void onResponse(f_2 call, e0 response) throws IOException {
                //注意，这里是工作线程，并非主线程，不能在这里执行UI的操作
                json_a = response.a().string();
                Log.d("下载链接：","链接获取成功:  "+json_a.toString());
            }
        });
        Log.e("下载链接：","结束get——http请求 ------------------------------------------结束 ");
    }


}
