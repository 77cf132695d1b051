// Stand-in for the Bugly crash reporting SDK (its service is remote); it keeps and logs what it is given.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private static String appId;
    private static boolean debug;
    private static String userId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        Log.i(TAG, "initCrashReport " + appId + " debug=" + isDebug);
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
        Log.i(TAG, "setUserId " + userId);
    }
}
