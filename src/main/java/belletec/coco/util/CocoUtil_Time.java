/*
 * Time helpers: a millisecond timestamp made by formatting and reparsing the clock, an mm:ss
 * string, a random code of letters plus timestamp digits, and a check on two shared press times.
 */
package belletec.coco.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CocoUtil_Time {
    /**
     * getTime
     */
//    返回标准的13位时间戳
    public static long getTime_Standard() throws ParseException {
        Long long_time = 0l;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
//        设置为东8区时间
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = sdf.format(new Date());  //可以方便地修改日期格式
        long_time = Long.valueOf(dateToStamp(time));
        Log.d("点击：时间获取为：", "getTime: " + long_time);
        return long_time;


    }

    /**
     * 时间字符串转时间戳
     */
    public static String dateToStamp(String time) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date date = simpleDateFormat.parse(time);
        long ts = date.getTime();
        return String.valueOf(ts);
    }

    /**
     * MM-SS格式
     */
    public static String getTime_mm_ss() {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        String time = sdf.format(new Date());  //可以方便地修改日期格式
        Log.d("点击：时间获取为：", "getTime_yy_mm_dd: " + time);

        return time;
    }

    /**
     * 随机字符
     */
    public static String random_chat_A_Z_0_9(int letterCount, int digitCount) {
        String Chat_string_A_Z = "";
        for (int i = 0; i < letterCount; i++) {
            // Math.random() * 26 added to 'A' and truncated gives one of 'A' to 'Z'.
            char c = (char) ('A' + Math.random() * ('Z' - 'A' + 1));
            Chat_string_A_Z = Chat_string_A_Z + c;
        }
        String Chat_string_0_9 = null;
        try {
            // Appends the last digitCount timestamp digits, e.g. 2 letters and 4 digits give
            // "QX4567"; a ParseException leaves the suffix as "null".
            Chat_string_0_9 = String.valueOf(getTime_Standard()).substring(String.valueOf(getTime_Standard()).length() - digitCount);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Chat_string_A_Z + Chat_string_0_9;
    }

    /**
     * record_everyManip
     */
    public static long up_timeCount;
    public static long down_timeCount;

    public static boolean upBiggerdown() {
        Log.d("点击：时间获取为：", "up_timeCount: " + up_timeCount);
        Log.d("点击：时间获取为：", "down_timeCount: " + down_timeCount);
        // True whenever up minus down is at most 100, including when up is below down.
        return up_timeCount - down_timeCount <= 100;
    }
}
