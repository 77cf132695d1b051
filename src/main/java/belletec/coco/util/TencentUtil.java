package belletec.coco.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvovia.uzmeet.storage.StorageHelper;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 腾讯相关工具类：Bugly崩溃上报、微信分享缩略图
 */
public class TencentUtil {
    public static final String APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * Starts crash reporting, with debug mode off. The user id is set later by win2_setup.
     */
    public static void bugly_config(Context context) {
        CrashReport.initCrashReport(context, APP_ID, false);
    }

    /**
     * PNG bytes of the bitmap, as StorageHelper.bitmapToPngBytes gives them; with needRecycle true
     * the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        return StorageHelper.bitmapToPngBytes(bmp, needRecycle);
    }
}
