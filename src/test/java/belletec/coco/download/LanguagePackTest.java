package belletec.coco.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;

import belletec.coco.CocoApplication;
import belletec.coco.activity.CocoVideoActivity;

import com.calvovia.uzmeet.AppDriver;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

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

        // The screen asked DownloadManager for the pack's zip; the test does the fetch it would do.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        app.host.runUntil(() -> downloads.getRequestCount() > 0, 20000);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        File destination = new File(request.getDestination().getPath());
        try (InputStream zip = new URL(request.getUri().toString()).openStream()) {
            Files.copy(zip, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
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
