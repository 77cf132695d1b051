package belletec.coco.zhugeio;

import android.os.SystemClock;

/**
 * 会议时长计时：StartCountTime在进入会议时调用，EndCountTime在离开会议时调用
 */
public class CocoZhugeioCountTime {
    private static final long THIRTY_MINUTES = 30 * 60 * 1000L;

    private static long startTime = 0;
    /**
     * True once a meeting that lasted 30 minutes or more has been left; reset by StartCountTime.
     */
    public static boolean ifmins = false;

    public static void StartCountTime() {
        startTime = SystemClock.elapsedRealtime();
        ifmins = false;
    }

    public static void EndCountTime() {
        ifmins = SystemClock.elapsedRealtime() - startTime >= THIRTY_MINUTES;
    }
}
