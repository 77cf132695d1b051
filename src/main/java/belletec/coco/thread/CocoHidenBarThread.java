/*
 * Counts seconds on a worker thread and, on the fifth count, posts a "toggleThisScreen" event
 * through runOnUiThread. Counting runs only while CocoHidenBarThread_contorl is true and
 * CocoUserListActivity.list_running is false. The counter is static and shared by every instance,
 * so a new thread continues from any count left unreset.
 */
package belletec.coco.thread;

import android.util.Log;

import belletec.coco.activity.CocoUserListActivity;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 隐藏标题栏
 */

public class CocoHidenBarThread extends Thread {

    public static boolean CocoHidenBarThread_contorl;   //子线程开关
    public static int CocoHidenBarThread_count = 0;

    CocoVideoActivity videoActivity = new CocoVideoActivity();

    @Override
    public void run() {
        super.run();

        // 计时
        while (CocoHidenBarThread_contorl && !CocoUserListActivity.list_running) {
            CocoHidenBarThread_count ++;
            Log.e("子线程记时-隐藏bar：  >>>>","count="+CocoHidenBarThread_count);
            // From a count of 0, counts 1 to 4 each sleep one second, so the event is posted about
            // four seconds after start. The counter is reset inside the posted runnable.
            if (CocoHidenBarThread_count == 5){

                videoActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏显示
                        EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                        CocoHidenBarThread_count = 0;
                    }
                });

                break;
            } else {
                if (CocoHidenBarThread_count == 5){
                    CocoHidenBarThread_count = 0;
                    break;
                } else {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Leaving because the switch was cleared or the list screen is running discards the
        // partial count.
        if (!CocoHidenBarThread_contorl || CocoUserListActivity.list_running){
            CocoHidenBarThread_count = 0;
        }
    }

}
