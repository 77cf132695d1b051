/*
 * Sets up Zhuge.io analytics only in demo mode.
 */
package belletec.coco.util;

import belletec.coco.model.CocoLocalData;
import belletec.coco.zhugeio.CocoZhugeio;
import belletec.coco.zhugeio.CocoZhugeio_string;

/**
 * Zhuge.io数据埋点工具类
 */
public class ZhugeIoUtil {

    public static void demo_config(boolean demo) {
        if (demo) {
            // The SDK is configured with the app key and URL before the user id is attached;
            // CocoUtil.getContext must already be available.
            CocoZhugeio.zhugeio_config(CocoUtil.getContext(), CocoZhugeio_string.appkey, CocoZhugeio_string.url);
            CocoZhugeio.zhugeio_userid(CocoUtil.getContext(), CocoLocalData.userid);
        }
    }
}
