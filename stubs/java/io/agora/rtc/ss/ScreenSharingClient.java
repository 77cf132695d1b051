// Stand-in for the RTC SDK's screen sharing client (screen capture is the device); it keeps whether it is sharing.
package io.agora.rtc.ss;

import android.content.Context;
import android.util.Log;

public class ScreenSharingClient {

    private boolean sharing;
    private String channelName;
    private int uid;

    public ScreenSharingClient() {
    }

    public void start(Context context, String appId, String token, String channelName, int uid) {
        this.channelName = channelName;
        this.uid = uid;
        sharing = true;
        Log.i("ScreenSharingClient", "start " + channelName + " " + uid);
    }

    public void stop() {
        sharing = false;
        Log.i("ScreenSharingClient", "stop " + channelName + " " + uid);
    }
}
