/*
 * Chooses a screen-sharing encoder setting from the device class and OS level. It then starts an
 * Agora ScreenSharingClient for the given channel, token and uid, all in one static call.
 */
package belletec.coco.ShareVideoScreen;

import android.content.Context;
import android.os.Build;

import belletec.coco.model.CocoLocalData;

import io.agora.rtc.ss.ScreenSharingClient;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class Cocoshart_shareScreen {
    /**
     * Starts screen sharing for the given channel. Pads and API 22+ get a 1280x720, 30 fps encoder
     * setting. Older phones get 640x480 at 15 fps. Both use the standard bitrate and a fixed
     * portrait orientation.
     */
    public static void capture_open(final Context context, final String APP_ID, final String channelName, final String token, int uid){
        // A new client is made on every call and held only in this local, so this class keeps no
        // handle to it after start returns.
        ScreenSharingClient client = new ScreenSharingClient();
        VideoEncoderConfiguration videoEncoderConfiguration;
        // The test is an OR: a pad gets the high setting on any Android version, and a phone gets
        // it from API 22 (LOLLIPOP_MR1) up. For example, a phone on API 21 falls to the else
        // branch.
        if (CocoLocalData.getIsPad() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            videoEncoderConfiguration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_1280x720,
                                                                      VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                                                                      VideoEncoderConfiguration.STANDARD_BITRATE,
                                                                      VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        }else{
            videoEncoderConfiguration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x480,
                                                                      VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                                                                      VideoEncoderConfiguration.STANDARD_BITRATE,
                                                                      VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        }
        client.start(context,APP_ID,channelName,token,uid,videoEncoderConfiguration);
    }
}
