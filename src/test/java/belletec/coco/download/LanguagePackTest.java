package belletec.coco.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import belletec.coco.CocoApplication;
import belletec.coco.activity.CocoVideoActivity;

import com.calvovia.uzmeet.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackTest {
    @Test
    public void meetingScreenTakesItsTextsFromTheDownloadedPackAndFromResourcesBefore() throws Exception {
        AppDriver app = new AppDriver();
        app.grantMediaPermissions();
        app.setUp("8160000001301");
        CocoVideoActivity meeting = app.createMeeting("8160000001301", "Ann", true, false);
        assertNotNull(meeting);

        // No pack yet: the string resource.
        assertEquals("Network error, please check your connection", networkDialogMessage(app));

        // The screen asks DownloadManager for the pack's zip; the host fetches it and the screen reads it.
        app.host.runUntil(() -> MySharedPreferences.getJson(RuntimeEnvironment.getApplication()) != null, 20000);

        // With the pack read: its en.json.
        assertEquals("Network error", networkDialogMessage(app));
    }

    /** The media service reports a bad network, then a good one; the dialog's message in between. */
    private static String networkDialogMessage(AppDriver app) {
        CocoApplication.instance().rtcEngine().getEventHandler().onNetworkQuality(0, 6, 6);
        app.host.run(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        CocoApplication.instance().rtcEngine().getEventHandler().onNetworkQuality(0, 1, 1);
        app.host.run(300);
        return message;
    }
}
