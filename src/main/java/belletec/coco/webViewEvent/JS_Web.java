package belletec.coco.webViewEvent;

import android.content.Context;

/**
 * Object added to the whiteboard page as "WebViewJavascriptBridge". Methods the page calls carry
 * {@link android.webkit.JavascriptInterface}.
 */
public class JS_Web {
    /**
     * Log tag for saving images, shared with CocoFromBase64_toImg.
     */
    protected static String TAG_save = "保存图片>>>>> ";

    protected Context context;

    public JS_Web(Context context) {
        this.context = context;
    }
}
