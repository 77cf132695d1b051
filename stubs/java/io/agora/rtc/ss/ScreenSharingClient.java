// Stand-in for the RTC SDK's screen sharing client (screen capture is the device); it keeps whether it is sharing and logs the encoder setting it is given.
package io.agora.rtc.ss;

import android.content.Context;
import android.util.Log;

import io.agora.rtc.video.VideoEncoderConfiguration;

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

    public void start(Context context, String appId, String token, String channelName, int uid, VideoEncoderConfiguration vec) {
        start(context, appId, token, channelName, uid);
        Log.i("ScreenSharingClient", "encoder " + vec.dimensions.width + "x" + vec.dimensions.height + " " + vec.frameRate);
    }

    public void stop() {
        sharing = false;
        Log.i("ScreenSharingClient", "stop " + channelName + " " + uid);
    }
}
