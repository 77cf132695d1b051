/*
 * Runs a thirty-minute countdown on a worker thread and posts the text to the EventBus once per
 * second as an "update_countDown" event. Each tick decrements minute and second, builds an "mm:ss"
 * string, and places it into the localized string at "{0}". The loop runs while the static switch
 * CocoCountDown_contorl stays true. It marks the event as ended once the 1800th tick is reached.
 */
package belletec.coco.thread;

import android.util.Log;

import belletec.coco.R;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.util.CocoUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 倒计时
 */

public class CocoCountDown extends Thread {

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Volatile so that a change made on another thread is seen by the loop condition. Clearing it
     * stops the countdown at the next check.
     */
    public static volatile boolean CocoCountDown_contorl;   //子线程开关

    private int start_count = 0;
    private int minute = 30,second = 0;    // 分钟，秒
    private String display = "30:00";
    private String R_string = null;
    private boolean isend = false;
    private boolean display_top = false;

    @Override
    public void run() {
        super.run();
        // Loaded once per run; every tick replaces "{0}" in this template.
        R_string = CocoUtil.getString(R.string.info_countdowning_mobile);
        // 倒计时
        while (start_count <= 1800 && CocoCountDown_contorl == true) {

            // Trace from 30:00: on the first tick second is 0, so minute drops to 29, second
            // becomes 59, and the text is "29:59". After 1800 ticks the minute-zero branch turns
            // second 1 into 0, which gives "00:00".
            if (minute == 0){

                // 秒
                if (second == 0){
                    display = "00:00";
                } else {
                    second = second -1;
                    if (second < 10){
                        display = "0"+minute+":0"+second;
                    } else {
                        display = "0"+minute+":"+second;
                    }
                }
            } else {
                if (second == 0) {
                    second = 59;
                    minute = minute - 1;
                    if (minute <10){
                        display = "0"+minute+":";
                    } else {
                        display = minute+":";
                    }
                } else {
                    second = second -1;
                    if (second < 10){
                        if (minute <10){
                            display = "0"+minute+":0";
                        } else {
                            display = minute+":0";
                        }
                    } else {
                        if (minute <10){
                            display = "0"+minute+":";
                        } else {
                            display = minute+":";
                        }
                    }
                }
                // Every branch above assigns display from scratch, so the localized text stored at
                // the end of the previous tick is never carried into this one.
                display += second;
            }
            start_count ++;
            Log.e("子线程记时-倒计时", "——countDown：  >>>> "+display);
            // 替换
            display = R_string.replace("{0}", display);
            // At tick 1800, isend is set and the loop still sleeps and runs once more. That extra
            // tick posts "00:00" again as tick 1801, and then the else branch breaks.
            if (start_count == 1800){
                isend = true;
            }

            // 发送数据
            EventBus.getDefault().post(new CocoMessageEvent("update_countDown",display,isend,display_top));
            if (start_count <= 1800){

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        start_count = 0;
    }


}
