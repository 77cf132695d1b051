package belletec.coco.floatButton;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while this phone shares its screen: starting it shows the small overlay window, stopping
 * it removes the window.
 */
public class FloatWindowService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyWindowManager.createSmallWindow(getApplicationContext());
        // Not restarted after being killed: the share it belongs to is gone by then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        MyWindowManager.removeSmallWindow(getApplicationContext());
        super.onDestroy();
    }
}
