/*
 * Waits on a worker thread while the shared loading view is VISIBLE, and on the third count sets
 * it to GONE through runOnUiThread. Counting stops early if CocoHidenLoadingView_contorl is
 * cleared or the view stops being VISIBLE.
 */
package belletec.coco.thread;

import android.util.Log;
import android.view.View;

import belletec.coco.activity.CocoVideoActivity;

/**
 * 隐藏loading
 */

public class CocoHidenLoadingView extends Thread {

    public static boolean CocoHidenLoadingView_contorl = true;   // 子线程开关
    public static int CocoHidenLoadingView_count = 0;

    CocoVideoActivity videoActivity = new CocoVideoActivity();

    @Override
    public void run() {
        super.run();
        Log.e("子线程记时-隐藏loading：  >>>>","监测到");

        // 记时
        while (CocoHidenLoadingView_contorl && CocoVideoActivity.load_view.getVisibility() < View.INVISIBLE){

            // The loop condition compares visibility below INVISIBLE, which only View.VISIBLE (0)
            // satisfies. From 0, counts 1 and 2 each sleep one second, so the view is hidden about
            // two seconds after start.
            CocoHidenLoadingView_count ++;
            Log.e("子线程记时-隐藏loading：  >>>>","count="+CocoHidenLoadingView_count);

            if (CocoHidenLoadingView_count == 3){
                videoActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        CocoVideoActivity.load_view.setVisibility(View.GONE);
                        CocoHidenLoadingView_count = 0;
                    }
                });
                break;
            } else{
                if (CocoHidenLoadingView_count == 3){
                    CocoHidenLoadingView_count = 0;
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

        // The counter is reset on every exit, so the next thread starts counting from zero.
        CocoHidenLoadingView_count = 0;
    }


}
