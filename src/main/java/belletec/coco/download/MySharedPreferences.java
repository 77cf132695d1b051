/*
 * Static helpers that read and write strings in one private preferences file named "date", under
 * fixed keys for the downloaded json, its language, the version, the download url and the unzip
 * folder, and under caller-chosen keys for default json values and paths. Each setter commits
 * synchronously and then reads the key back for logging.
 */
package belletec.coco.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MySharedPreferences {
    private static String TAG = "下载链接：";
    /**
     * Returns null if getSharedPreferences throws; getters wrapped in try/catch then return null,
     * while getVersion, getDownload_outPathStringe, getRid_pat and every setter throw a
     * NullPointerException.
     */
    public static SharedPreferences share(Context context)
    {
        SharedPreferences sharedPreferences = null;
        try
        {
            sharedPreferences = context.getSharedPreferences("date", Context.MODE_PRIVATE);
        }catch (Exception e)
        {
        }

        return sharedPreferences;
    }

    public static String getVersion(Context context)
    {
        // Returns null when no version has been stored.
        return share(context).getString("version",null);
    }

    public static String getJson(Context context)
    {
        String s = null;
        try
        {
            s = share(context).getString("json",null);
        }catch (Exception e)
        {
        }
        return s;
    }

    public static String getJson_language(Context context)
    {
        String s = null;
        try
        {
            // The key is "Json_language", distinct from "json" because keys are case-sensitive.
            s = share(context).getString("Json_language",null);
        }catch (Exception e)
        {
        }
        return s;
    }

    public static String getDownload_outPathStringe(Context context)
    {
        return share(context).getString("Download_outPathString",null);
    }

    public static String getDownload_Url(Context context)
    {
        String s = null;
        try
        {
            s = share(context).getString("Download_Url",null);
        }catch (Exception e)
        {
        }
        return s;
    }

    /**
     * Reads any key, so it also sees values written by setRid_path or the fixed-key setters;
     * returns null if the key is absent.
     */
    public static String getDefault_Download_json(Context context,String key)
    {
        String s = null;
        try
        {
            s = share(context).getString(key,null);
        }catch (Exception e)
        {
        }
        return s;
    }

    public static String getRid_pat(Context context,String key)
    {
        return share(context).getString(key,null);
    }

    public static void setDownload_Url(String s,Context context)
    {
        SharedPreferences.Editor editor=share(context).edit();
        //添加数据
        editor.putString("Download_Url",s);
        // commit writes before returning, so the read-back in the log shows the new value.
        editor.commit();
        Log.e(TAG,"开始储存json ------------------------------------------开始 "+share(context).getString("Download_Url",null));
    }

    public static void setJson(String s,Context context)
    {
        SharedPreferences.Editor editor=share(context).edit();
        //添加数据
        editor.putString("json",s);
        editor.commit();
        Log.e(TAG,"开始储存json ------------------------------------------开始 "+share(context).getString("json",null));
    }

    public static void setJson_language(String s,Context context)
    {
        SharedPreferences.Editor editor=share(context).edit();
        //添加数据
        editor.putString("Json_language",s);
        editor.commit();
        Log.e(TAG,"开始储存json ------------------------------------------开始 "+share(context).getString("Json_language",null));
    }


    public static void setDownload_outPathString(String s,Context context)
    {
        SharedPreferences.Editor editor=share(context).edit();
        //添加数据
        editor.putString("Download_outPathString",s);
        editor.commit();
        Log.e(TAG,"开始储存json ------------------------------------------开始 "+share(context).getString("Download_outPathString",null));
    }

    public static void setDefault_Download_json(String key,String s,Context context)
    {
        SharedPreferences.Editor editor=share(context).edit();
        //添加数据
        editor.putString(key,s);
        editor.commit();
        // A null s removes the key, in which case the log shows the fallback text instead of null.
        Log.e(TAG,"setDefault_Download_json开始储存json ------------------------------------------开始 "+share(context).getString(key,"储存为空"));
    }

    /**
     * Shares the key space with setDefault_Download_json and the fixed keys, so a caller key such
     * as "json" would overwrite the stored json.
     */
    public static void setRid_path(String key, String path,Context context)
    {
        SharedPreferences.Editor editor=share(context).edit();
        //添加数据
        editor.putString(key,path);
        editor.commit();
        Log.e(TAG,"开始储存json ------------------------------------------开始 "+share(context).getString(key,null));
    }

    public static boolean setVersion(String s,Context context)
    {
        SharedPreferences.Editor editor=share(context).edit();
        //添加数据
        editor.putString("version",s);
        // Logged before commit, so the log shows the previously stored version rather than s; the
        // returned boolean is whether the commit succeeded.
        Log.d(TAG,"开始储存version ------------------------------------------开始 "+share(context).getString("version",null));
        return editor.commit();
    }






}
