/*
 * Counts down the shared static countdown once per second on a worker thread and posts " mm:ss "
 * text to the EventBus. display_top becomes true once 30 or fewer seconds remain, and isend
 * becomes true at zero. The loop runs while CocoCountDown_ssTommss_contorl is true. When it
 * finishes, the countdown is reset to 1800.
 */
package belletec.coco.thread;

import android.util.Log;

import belletec.coco.model.CocoMessageEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 倒计时
 */

public class CocoCountDown_ssTommss extends Thread {

    private Timer timer;
    private TimerTask timerTask;

    public static volatile boolean CocoCountDown_ssTommss_contorl;   //子线程开关
    /**
     * Static, so every thread instance shares it and a stopped run resumes from where it left off.
     */
    public static int countdown = 100; // 秒数

    private int minute = 30,second = 0;    // 分钟，秒
    private String display = "30:00";
    private boolean isend = false;
    private boolean display_top = false;

    @Override
    public void run() {
        super.run();
        while (CocoCountDown_ssTommss_contorl){
            countdown--;
            // Only fen and miao go into the display. Each ternary turns a negative quotient or
            // remainder into 0; for example, -1/60 is 0 and -1%60 is -1, which becomes "00".
            String shi = String.valueOf(countdown / 3600 >= 0 ?countdown / 60:0);
            String fen = String.valueOf(countdown / 60 >= 0 ?countdown / 60:0);
            String miao = String.valueOf(countdown%60 >= 0 ?countdown%60:0);
            if (Integer.valueOf(miao) < 10) {
                miao = "0" + miao;
            }
            if (Integer.valueOf(fen) < 10) {
                fen = "0" + fen;
            }
            if (Integer.valueOf(shi) < 10) {
                shi = "0" + shi;
            }

            // 输出的是上一次的显示内容
            Log.e("子线程记时-倒计时", "——countDown：  >>>> " + display);
            // From 100, the first tick decrements to 99 and shows " 01:39 ".
            display = " "+fen +":"+ miao+"" + " ";

            if (countdown <= 0) {
                isend = true;
            }

            if (countdown <= 30) {
                display_top = true;
            }

            // 发送数据
            EventBus.getDefault().post(new CocoMessageEvent("update_countDown", display, isend, display_top));
            // At zero the loop still sleeps once. The next tick drops to -1, posts " 00:00 " with
            // isend set, and then takes the else branch.
            if (countdown >= 0 || !isend){

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                CocoCountDown_ssTommss.countdown = 1800;
                isend = false;
                break;
            }
        }
    }


}
