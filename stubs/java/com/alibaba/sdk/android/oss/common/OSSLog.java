// Stand-in for the OSS SDK's log switch.
package com.alibaba.sdk.android.oss.common;

public class OSSLog {

    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
