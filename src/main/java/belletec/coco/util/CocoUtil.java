/*
 * Static helpers for an Agora-based video app: bar and screen sizes, orientation and tablet
 * checks, UI language switching, URL and JSON conversion, and preset video resolutions and beauty
 * options. Most helpers reach the app through getContext, which reads CocoVideoActivity.getContext
 * on every call, so that field must be set first. getResources, getConfiguration,
 * getDisplayMetrics and getwindowManager each overwrite a shared static field. isAndroidPad and
 * the screen-size methods then read dm right after, relying on that side effect.
 */
package belletec.coco.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoLocalData;

import com.google.gson.GsonBuilder;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class CocoUtil {

    public static final int CONNECT_TIMEOUT = 60;
    public static final int READ_TIMEOUT = 60;
    public static final int WRITE_TIMEOUT = 60;

    /**
     * If used to index VIDEO_DIMENSIONS, 5 picks the last of its six entries, VD_1280x720.
     */
    public static final int DEFAULT_PROFILE_IDX = 5;

    public static final int AudioVolumeIndication_interval = 500;
    public static final int AudioVolumeIndication_volume = 30;

    /**
     * Refreshed as side effects of the getters below, so each holds whatever the last getter call
     * fetched.
     */
    public static WindowManager windowManager;
    private static Context context;
    private static DisplayMetrics dm;
    public static Configuration configuration;
    private static Resources resources;

    public static int CENTER_WIDTH = 0;
    public static int CENTER_HEIGTH = 0;


    /**
     * 判断手机是不是竖屏
     */
    public static boolean isScreenPortrait = true;

    /**
     * Returns the height in pixels, or 0. The test only checks that the framework resource
     * config_showNavigationBar exists (non-zero id), not its boolean value, so a device defining
     * it as false still gets the dimen height.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            int heightId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(heightId);
        }
        return result;
    }

    //获取状态栏的高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * get_app_version
     */
    public static String GetAppVersion() {
        // Falls back to "0" only on NameNotFoundException; on success the name is also stored in
        // CocoLocalData before it is returned.
        String versionName = "0";
        try {
            String pName = getContext().getPackageName();
            PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(pName, 0);

            CocoLocalData.setapp_version(pinfo.versionName);
            return pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0";
        }
        return versionName;
    }


    /**
     * 语言选择
     */

    public static void change_language() {
        // The code comes from Locale.getDefault, so the system language is re-applied. Any code
        // outside zh, ja, fr, it, de and ru, e.g. "pt", falls back to English, while "pt" itself
        // is still saved by setAppLang.
        String language = getLanguage();
        configuration = getConfiguration();
        CocoLocalData.setAppLang(language);
        if (language.equals("zh")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("ja")) {
            configuration.locale = Locale.JAPANESE;
        } else if (language.equals("fr")) {
            configuration.locale = Locale.FRENCH;
        } else if (language.equals("it")) {
            configuration.locale = Locale.ITALIAN;
        } else if (language.equals("de")) {
            configuration.locale = Locale.GERMAN;
        } else if (language.equals("ru")) {
            configuration.locale = new Locale(language, "RU");
        } else {
            configuration.locale = Locale.ENGLISH;
        }
        // Pushes the edited configuration back with the current display metrics; without it the
        // new locale would not reach resource lookups.
        getResources().updateConfiguration(configuration, getDisplayMetrics());

    }

    /**
     * 对中文字符进行URL编码，其他字符不变
     */
    public static String getCnEncoder(String str) {
        // Chars that isChinese accepts are percent-encoded as UTF-8 and the rest are kept, e.g.
        // "a中" becomes "a%E4%B8%AD"; if encoding throws, that char is left out.
        char[] utfBytes = str.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            char utf = utfBytes[i];
            boolean iscn = isChinese(utf);
            if (iscn) {
                try {
                    // 中文采用URLEncoder.encode()方法进行编码

                    unicodeBytes += URLEncoder.encode(String.valueOf(utf), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                unicodeBytes += utf;

            }
        }
        return unicodeBytes;
    }

    /**
     * 显示界面方向
     */
    private static int orientation_config() {

        // Stores the orientation in ori, -1 until the first call; a value that is neither
        // landscape nor portrait makes both getters below return false.
        ori = CocoUtil.getConfiguration().orientation; // 获取屏幕方向
        return ori;
    }


    /**
     * 横屏显示的true/false
     */
    public static boolean getOrientation_isLandscape() {

        return orientation_config() == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * 竖屏显示的true/false
     */
    public static boolean getOrientation_isPortrait() {

        return orientation_config() == Configuration.ORIENTATION_PORTRAIT;

    }

    /**
     * 判断是否为平板电脑
     * 判断的依据是屏幕尺寸
     *
     * @return 是否为平板电脑
     */
    public static boolean isAndroidPad(Context context) {
        // getDisplayMetrics() sets the static dm, and getMetrics then overwrites it with the
        // default display's values.
        WindowManager manager = getwindowManager(context);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(getDisplayMetrics());
        // Int pixels over float dpi give inches. E.g. 1080 px at 400 xdpi is 2.7 in and 2400 px at
        // 400 ydpi is 6.0 in, so the diagonal is sqrt(7.29 + 36) ≈ 6.58 and the device counts as a
        // pad.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸 平板尺寸一般6寸以上
        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 6.0d) {
            Log.d("CocoUtil", "isAndroidPad: 是");
            return true;
        }
        Log.d("CocoUtil", "isAndroidPad: 否");
        return false;
    }


    /**
     * 根据屏幕布局判断是否为平板
     */
    public static boolean isPad(Context context) {
        Log.d("CocoUtil", "isAndroidPad: ");
        // The size bits hold SMALL=1, NORMAL=2, LARGE=3 or XLARGE=4, so the test is true for LARGE
        // and XLARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Copies top-level keys only; each value becomes its toString text, e.g. {"a":1,"b":{"c":2}}
     * gives a="1" and b="{\"c\":2}", and a JSON null becomes "null". Unparsable input yields an
     * empty map.
     */
    public static HashMap<String, String> jsonStringToHashMap(String s) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(s);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, object.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * json
     */
    public static String objectToJson(Object ob) {
        GsonBuilder jsonHelper = new GsonBuilder();
        // Keeps null fields as "field":null instead of dropping them.
        jsonHelper.serializeNulls();
        return jsonHelper.create().toJson(ob);
    }

    /**
     * Int获取颜色运用
     */

    public static int getColor(Integer id) {
        // The Integer id is unboxed, so a null id throws NullPointerException.
        return getContext().getResources().getColor(id);
    }


    /**
     * Int getdrawable运用
     */

    public static Drawable getDrawable(int id) {
        return getContext().getDrawable(id);
    }

    /**
     * Int getstring运用
     */
    public static String getString(Integer id) {
        return getContext().getString(id);
    }

    /**
     * Form-encodes the whole string, so a space becomes "+", e.g. "a b/中" gives "a+b%2F%E4%B8%AD";
     * an encoding error leaves "".
     */
    public static String getURLEncoderString(String str) {
        String result = "";
        if (str == null) {
            return "";
        }
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取系统语言
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();

    }

    /**
     * E.g. "zh-CN"; a default locale without a country gives "en-".
     */
    public static String getLanguage_withCountry() {
        String country = Locale.getDefault().getCountry();
        String language;
        language = Locale.getDefault().getLanguage();
        return language + "-" + country;

    }

    public static Configuration getConfiguration() {
        resources = getResources();
        configuration = resources.getConfiguration();
        return configuration;

    }

    /**
     * 获取Resources
     */
    public static Resources getResources() {
        resources = getContext().getResources();
        return resources;
    }

    /**
     * 获取DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        resources = getContext().getResources();
        dm = resources.getDisplayMetrics();
        return dm;
    }

    /**
     * 获取WindowManager
     */
    public static WindowManager getwindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        return windowManager;
    }


    /**
     * 获取手机高宽
     */

    public static int getScreenMaxHight() {
        WindowManager windowManager = getwindowManager(getContext());
        // getDisplayMetrics runs first as the argument and sets dm, then getMetrics fills that
        // same object with the default display's values, which dm.heightPixels reads.
        windowManager.getDefaultDisplay().getMetrics(getDisplayMetrics());
        return dm.heightPixels;
    }

    public static int getScreenMaxWidth() {
        WindowManager windowManager = getwindowManager(getContext());
        windowManager.getDefaultDisplay().getMetrics(getDisplayMetrics());
        return dm.widthPixels;
    }

    /**
     * 获取context
     */
    public static Context getContext() {
        // While CocoVideoActivity.getContext is null, each helper here that dereferences the
        // result throws NullPointerException.
        context = CocoVideoActivity.getContext;
        return context;
    }

    private static int ori = -1;

    /**
     * 判断是否为中文字符
     */
    public static boolean isChinese(char ch) {
        // 获取此字符的UniCodeBlock
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(ch);
        // CJK 类型中包含所有汉字
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                // CJK 兼容汉字
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                // CJK 辅助汉字
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                // 判断CJK 扩展汉字
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                // 中文标点符号
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                // 全角字符
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                // 通用标点符号
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }




    /**
     * agora_io
     */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    /**
     * Six resolutions from smallest to largest, at indexes 0 to 5; the array is public and not
     * final.
     */
    public static VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = new VideoEncoderConfiguration.VideoDimensions[]{
            VideoEncoderConfiguration.VD_320x240, VideoEncoderConfiguration.VD_480x360,
            VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.VD_640x480,
            new VideoEncoderConfiguration.VideoDimensions(960, 540), VideoEncoderConfiguration.VD_1280x720};

    // face_beauty
    private static final int BEAUTY_EFFECT_DEFAULT_CONTRAST = 1;
    private static final float BEAUTY_EFFECT_DEFAULT_LIGHTNESS = 0.7F;
    private static final float BEAUTY_EFFECT_DEFAULT_SMOOTHNESS = 0.5F;
    private static final float BEAUTY_EFFECT_DEFAULT_REDNESS = 0.1F;

    /**
     * Built once at class load: contrast level 1, lightness 0.7, smoothness 0.5, redness 0.1.
     */
    public static final BeautyOptions DEFAULT_BEAUTY_OPTIONS = new BeautyOptions(
            BEAUTY_EFFECT_DEFAULT_CONTRAST,
            BEAUTY_EFFECT_DEFAULT_LIGHTNESS, BEAUTY_EFFECT_DEFAULT_SMOOTHNESS,
            BEAUTY_EFFECT_DEFAULT_REDNESS);


}
