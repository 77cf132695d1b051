/*
 * Logging wrapper that writes debug, info and error messages under one tag, all gated by OPEN.
 */
package belletec.coco.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

    /**
     * Public and mutable; setting it false silences every method here.
     */
    public static boolean OPEN = true;
    public static final String TAG="xxx";

    public static void d(String msg){
        if(OPEN){
            Log.d(TAG,msg);
        }
    }

    public static void i(String msg){
        if(OPEN){
            Log.i(TAG,msg);
        }
    }

    public static void e(String msg, Throwable e){
        if(OPEN){
            Log.e(TAG,msg,e);
        }
    }

    public static void e(String msg){
        if(OPEN){
            Log.e(TAG,msg);
        }
    }
}
