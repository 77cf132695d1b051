/*
 * Hosts the chat page in a WebView. JavaScript, DOM storage, zoom and a wide viewport with
 * overview mode are enabled. A custom WebViewClient keeps every navigation inside the view, logs
 * the page lifecycle and refuses pages with certificate errors. The address comes from the static
 * CocoVideoActivity.chat_url and is loaded each time the view is created.
 */
package belletec.coco.activity.ViewPagerFragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;

public class fragment_chat extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ViewPager:>> "  ,"onCreate: chat");
        View view = inflater.inflate(R.layout.coco_activity_video_userlist_page_chat, container, false);

        WebView my_web = view.findViewById(R.id.chat);

        WebSettings webSettings = my_web.getSettings();
        webSettings.setDomStorageEnabled(true);

        //支持js
        webSettings.setJavaScriptEnabled(true);
        // Lets scripts in pages loaded from file URLs read other file URLs.
        webSettings.setAllowFileAccessFromFileURLs(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //不封阻网络图片
        webSettings.setBlockNetworkImage(false);
        // The wide-viewport and overview-mode settings are applied again further down with the
        // same values.
        webSettings.setUseWideViewPort(true);
        //不封阻网络加载
        webSettings.setBlockNetworkLoads(false);
        webSettings.setLoadWithOverviewMode(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //WebChromeClient 可以处理JS对话框等
        my_web.setWebChromeClient(new WebChromeClient());
        // 支持缩放
        my_web.getSettings().setSupportZoom(true);
        // 设置布局算法
        my_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //支持viewport
        my_web.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        my_web.getSettings().setLoadWithOverviewMode(true);
        //重写WebViewClient
        my_web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("聊天" , " 开始加载网页处理");

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                Log.d("聊天" , " 加载完成");

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d("聊天" , "加载失败");
            }

            // Every link is loaded in this same WebView, and returning true stops the system from
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("聊天" , " 加载url");
                view.loadUrl(url);
                return true;
            }

            // Cancelling means a page with any certificate error is not shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时拒绝加载
                handler.cancel();
            }


        });

        // The URL is read when the view is created, so a later change to chat_url takes effect
        // only when the view is created again.
        my_web.loadUrl(CocoVideoActivity.chat_url);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mirrors fragment_Participant: super is skipped for a null bundle.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }
}
