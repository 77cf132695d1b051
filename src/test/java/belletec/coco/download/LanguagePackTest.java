package belletec.coco.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;

import belletec.coco.CocoApplication;
import belletec.coco.activity.CocoVideoActivity;

import com.calvovia.uzmeet.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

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

    /**
     * A download slower than 10 s is still unzipped and read; a later screen keeps the pack of the
     * server's version, and fetches the server's pack when the device holds another version.
     */
    @Test
    public void packIsReadAfterASlowDownloadKeptForItsVersionAndFetchedForAnother() throws Exception {
        AppDriver app = new AppDriver();
        app.grantMediaPermissions();
        app.setUp("8160000001311");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));

        // The screen enqueues the pack's zip, whose download then takes 15 s: the looper runs on
        // while the host fetches nothing.
        app.startCreateMeeting("8160000001311", "Ann", false, false);
        long end = System.currentTimeMillis() + 15000;
        while (downloads.getRequestCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1, downloads.getRequestCount());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(app.host.runUntil(() -> MySharedPreferences.getJson(RuntimeEnvironment.getApplication()) != null, 20000));

        // The next screen finds the pack of the server's version on the device: it stays, nothing is fetched.
        app.closeMeeting();
        app.createMeeting("8160000001312", "Bob", false, false);
        assertTrue(app.host.runUntil(() -> packChecks() == 2, 15000));
        assertEquals(1, downloads.getRequestCount());
        assertTrue(CocoDownload.language_file.exists());

        // The device's pack is of another version: the next screen fetches the server's.
        MySharedPreferences.setVersion("2", RuntimeEnvironment.getApplication());
        app.closeMeeting();
        app.createMeeting("8160000001313", "Cy", false, false);
        assertTrue(app.host.runUntil(() -> downloads.getRequestCount() == 2, 15000));
    }

    /** An archive whose files lie in folders that have no entries of their own is unzipped whole. */
    @Test
    public void unzipMakesTheFoldersOfItsFiles() throws Exception {
        // As the meeting screen sets it when it starts; the unzip keeps its target in the preferences.
        CocoVideoActivity.getContext = RuntimeEnvironment.getApplication();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"fr/fr.json", "en.json"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("{}".getBytes());
            }
        }
        CocoUnZipFolder.UnZipFolder(zip.getPath(), new File(dir, "pack").getPath());
        assertTrue(new File(dir, "pack/fr/fr.json").exists());
        assertTrue(new File(dir, "pack/en.json").exists());
    }

    /** How many version lists the screens have checked (a log line each). */
    private static long packChecks() {
        return ShadowLog.getLogsForTag("下载链接：").stream().filter(l -> l.msg.startsWith("开始解析url内容")).count();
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
