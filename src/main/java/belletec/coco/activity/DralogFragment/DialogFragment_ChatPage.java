/*
 * Page fragment hosting a WebView with JavaScript and DOM storage enabled, which loads the address
 * held in CocoVideoActivity.chat_url. Link clicks load inside the same WebView, page start, finish
 * and error events are only logged, and SSL errors cancel the load.
 */
package belletec.coco.activity.DralogFragment;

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
import androidx.fragment.app.DialogFragment;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;

public class DialogFragment_ChatPage extends Fragment {

    public DialogFragment_ChatPage(){


    }

    /**
     * capacity only sizes the arguments Bundle. No values are put in it.
     */
    public static final DialogFragment_ChatPage newInstance(DialogFragment fm, String str, int capacity){

        DialogFragment_ChatPage dialogFragment_chatPage = new DialogFragment_ChatPage();
         // The Bundle is attached empty, so getArguments() on the new page returns an empty Bundle
         // rather than null.
         Bundle bundle = new Bundle(capacity);
         dialogFragment_chatPage.setArguments(bundle);

         return dialogFragment_chatPage;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.coco_activity_video_userlist_page_chat,container,false);

        /* 聊天功能 */
        WebView chat = view.findViewById(R.id.chat);
        WebSettings chatWebSettings = chat.getSettings();
        chatWebSettings.setDomStorageEnabled(true);
        // Together with DOM storage above, page scripts can run and can use localStorage and
        // sessionStorage.
        chatWebSettings.setJavaScriptEnabled(true);
        chatWebSettings.setAllowFileAccessFromFileURLs(true);
        chatWebSettings.setSupportZoom(true);
        chatWebSettings.setBlockNetworkImage(false);
        chatWebSettings.setUseWideViewPort(true);
        chatWebSettings.setBlockNetworkLoads(false);
        chatWebSettings.setLoadWithOverviewMode(true);
        chatWebSettings.setLoadsImagesAutomatically(true);



        // Setting a WebChromeClient, even the default one, lets JavaScript alert and confirm
        // dialogs appear.
        chat.setWebChromeClient(new WebChromeClient());

        chat.getSettings().setSupportZoom(true);
        chat.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        chat.getSettings().setUseWideViewPort(true);
        chat.getSettings().setLoadWithOverviewMode(true);
        chat.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("聊天"," 加载完成");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("聊天"," 开始加载网页处理");
            }

            @Override
            public void onReceivedError(WebView view, int request, String description, String failingUrl) {
                Log.d("聊天","加载失败");

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // cancel() stops loading a page whose certificate fails its checks, so that page
                // is not shown.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("聊天"," 加载url");

                // Loads the link in this same WebView. Returning true tells WebView the URL is
                // handled, so no external browser opens.
                view.loadUrl(url);
                return true;
            }
        });
        // Reads a static field of CocoVideoActivity, so that field must be set before this view is
        // created. Otherwise the WebView loads whatever value it holds at that moment.
        chat.loadUrl(CocoVideoActivity.chat_url);

        return view;

    }

}
