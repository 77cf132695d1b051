/*
 * Looks up display strings by key, preferring a downloaded json held in the static download_json
 * and falling back to Android string resources of the same name. The constructor is what parses
 * the stored json, so get_dl sees downloaded text only after an instance has been created.
 */
package belletec.coco.download;

import android.util.Log;

import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.util.CocoUtil;

import org.json.JSONObject;

public class CocotoJson {
    public static final String TAG = "下载链接：";
    private CocoVideoActivity activity;
    public static String StringToJson;
    CocoVideoActivity videoActivity = new CocoVideoActivity();
    public static JSONObject download_json;

    public CocotoJson() {
        try {
            //将字符串转换为json格式
            download_json = new JSONObject(MySharedPreferences.getJson(CocoUtil.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String get_dl(String key) {
        String text = "";
        int resId = 0;
        try {
            // The json is used only when its stored language equals
            // CocoVideoActivity.json_language; a null stored language, a missing key or an
            // unparsed json all throw and go to the resource fallback below, and if no resource
            // has that name the result is "".
            if (MySharedPreferences.getJson_language(CocoUtil.getContext()).equals(CocoVideoActivity.json_language)) {
                //获取指定Stringt
                text = download_json.get(key).toString();
                Log.d(TAG, "存在json");
            } else {
                //语言不一致时读取默认string.xml
                resId = CocoUtil.getContext().getResources().getIdentifier(key, "string", CocoUtil.getContext().getPackageName());
                text = CocoUtil.getContext().getString(resId);
                Log.d(TAG, "下载链接 储存的version和目前的version不一致" + MySharedPreferences.getJson_language(CocoUtil.getContext()) + "  " + CocoVideoActivity.json_language);
            }
        } catch (Exception e) {
            //没有json读取默认string
            resId = CocoUtil.getContext().getResources().getIdentifier(key, "string", CocoUtil.getContext().getPackageName());
            try {
                //判断自負責中有那個內容如果沒有內容就給固定值
                text = CocoUtil.getContext().getString(resId);
            } catch (Exception eq) {
                Log.d(TAG, "下载链接 不存在json和自负段");
            }
            Log.d(TAG, "下载链接 不存在json");
        }

        return text;
    }

}
