/*
 * Shows short toasts near the top of the screen, optionally finishing the activity; error code 998
 * becomes a localized network message, or a network dialog while phone sharing is on.
 */
package belletec.coco.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.download.CocotoJson;

public class CocoUtil_Toast {
    /**
     * toast提示框
     */
    public static void toast(Context context, String msg) {
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // 150 px below the top; any exception from building or showing is only logged.
            toast.setGravity(Gravity.TOP, 0, 150);
            toast.show();

        } catch(Exception e){
            Log.e("弹出dialog>>>>:  ", ">>>>: 请求报错！！！！"+e.toString());
        }
    }


    public static void toast(Context context, int errorCode, String msg) {

        // E.g. 404 and "Not found" give "404  Not found", with two spaces.
        toast(context, errorCode + "  " + msg);

    }

    public static void toast(Context context, int resId) {

        // Unlike the string version, exceptions here reach the caller.
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.TOP, 0, 150);
        toast.show();

    }


    public static void toastAndFinish(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public static void toastAndFinish(Activity activity, int errorCode, String msg) {
        CocotoJson cocotoJson = new CocotoJson();
        Log.e("收到错误代码", "toastAndFinish: " + errorCode + "   是否手机在共享？" + CocoVideoActivity.click_phone_share);
        // During phone sharing, 998 shows the network dialog and keeps the activity open;
        // otherwise 998 uses the info_net_error_mobile text, any other code shows "code  msg", and
        // the activity finishes.
        if (errorCode == 998 && CocoVideoActivity.click_phone_share) {

//            网络失败，请检查连接
            CocoVideoActivity.dialogHelp.showNetworkDialog();
            return;

        }
        String info_string = errorCode == 998 ? CocotoJson.get_dl("info_net_error_mobile") : errorCode + "  " + msg;
        toastAndFinish(activity, info_string);
    }
}
