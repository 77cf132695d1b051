/*
 * Drives the app's main method channel through AppDriver and checks what each call visibly does:
 * reply values, lines logged under the analytics and crash-report tags, files stored by uploads,
 * and which activity is on top. Most tests first send sdk_setup and then win2_setup, because later
 * calls such as zhugeio_track and upload_single_file use the API origin and the user those two
 * configure. Calls whose answer comes later are started with send, another call is made, and only
 * then is the reply awaited, so a pending reply must survive an unrelated call in between.
 */
package com.calvovia.uzmeet;

import static com.calvovia.uzmeet.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.download.MySharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The set-up, analytics, config, upload, log-out and language calls of the main channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCallsTest {
    @Test
    public void nativeInfoTellsWechatDeviceAndLanguage() {
        AppDriver app = new AppDriver();
        // get_native_info needs no setup; the expected "en" matches the locale the test runs
        // under.
        AppDriver.Reply reply = app.call("get_native_info", null);
        assertEquals(map("wechat", true, "deviceType", "phone", "systemLanguage", "en"), reply.value);
    }

    @Test
    public void setupConfiguresAnalyticsAndCrashReportsForTheUser() {
        AppDriver app = new AppDriver();
        // The analytics origin is set to a path under the driver's origin, so the logged init line
        // can be matched exactly.
        AppDriver.Reply sdk = app.call("sdk_setup", map("agora_app_id", "app-id", "api_origin", app.origin,
                "zhugeio_appid", "zhuge-key", "zhugeio_api_origin", app.origin + "/zhuge"));
        AppDriver.Reply win2 = app.call("win2_setup", map("user_id", "8160000000902", "token", "8160000000902", "device_id", "device-902"));
        // Neither setup call replies, so done stays false for both.
        assertFalse(sdk.done || win2.done);
        assertTrue(logs("ZhugeSDK").contains("init zhuge-key " + app.origin + "/zhuge"));
        // identify carries the user id given to win2_setup, with empty properties, so the
        // analytics user is bound only once win2_setup has run.
        assertTrue(logs("ZhugeSDK").contains("identify 8160000000902 {}"));
        assertTrue(logs("CrashReport").contains("setUserId 8160000000902"));
    }

    @Test
    public void trackSendsTheEventWithItsProperties() throws Exception {
        AppDriver app = new AppDriver();
        app.setUp("8160000000903");
        // The properties hold one string and one integer, so the logged JSON can be checked for
        // both types and for its exact size.
        AppDriver.Reply reply = app.call("zhugeio_track", map("name", "open_vip", "data", new java.util.HashMap<>(map("from", "home", "count", 2))));
        assertFalse(reply.done);
        String line = null;
        // The loop keeps the last matching line; if none matches, line stays null and the
        // substring below throws, which fails the test.
        for (String log : logs("ZhugeSDK")) {
            if (log.startsWith("track open_vip ")) {
                line = log;
            }
        }
        JSONObject properties = new JSONObject(line.substring("track open_vip ".length()));
        assertEquals("home", properties.getString("from"));
        assertEquals(2, properties.getInt("count"));
        // Exactly two keys means the app added no properties of its own to the event.
        assertEquals(2, properties.length());
    }

    @Test
    public void startupConfigRepliesWithTheServersInitBodyAndDynamicConfigWithTheStoredPath() {
        AppDriver app = new AppDriver();
        setUpUser(app, "8160000000904");
        // No dynamic config asked for yet, and another call comes before the server's answer.
        AppDriver.Reply startups = app.send("get_server_startups_config", null);
        // This track call is made while the startups request is still unanswered.
        app.call("zhugeio_track", map("name", "home", "data", new java.util.HashMap<>()));
        app.await(startups, 15000);
        Map<?, ?> body = (Map<?, ?>) startups.value;
        assertEquals("0", body.get("errcode"));
        // localsVerify inside data must start with the locale list's URL under the driver's
        // origin; on failure the message shows the whole data map.
        assertTrue(String.valueOf(body.get("data")), ((String) ((Map<?, ?>) body.get("data")).get("localsVerify")).startsWith(app.origin + "/locale/mobile.json"));

        // Once the pack's list is read, its rid keeps the body, which the dynamic config replies as its root path.
        assertTrue(app.host.runUntil(() -> MySharedPreferences.getRid_pat(app.main, "mobile_locale") != null, 10000));
        AppDriver.Reply dynamic = app.call("get_downloaded_dynamic_config", map("rid", "mobile_locale"));
        assertEquals(map("rootPath", MySharedPreferences.getRid_pat(app.main, "mobile_locale")), dynamic.value);
        // The stored root path contains "localsVerify", so it holds the startup body rather than a
        // plain file path.
        assertTrue(String.valueOf(dynamic.value), ((String) ((Map<?, ?>) dynamic.value).get("rootPath")).contains("localsVerify"));
    }

    @Test
    public void uploadStoresTheFileAndRepliesItsKeyAndUrl() throws Exception {
        AppDriver app = new AppDriver();
        setUpUser(app, "8160000000905");
        assertUploads(app, "8160000000905");
    }

    @Test
    public void uploadStillWorksAfterAMeetingWasHeld() throws Exception {
        AppDriver app = new AppDriver();
        // Media permissions are granted before the meeting screen is opened.
        app.grantMediaPermissions();
        app.setUp("8160000000906");
        CocoVideoActivity meeting = app.createMeeting("8160000000906", "Uma", true, false);
        assertTrue(meeting != null);
        // Back key, then the leave button in the quit dialog, closes the meeting as a user would.
        meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(ShadowDialog.getLatestDialog().findViewById(belletec.coco.R.id.leave_owner_leave_btn_textiew));
        // The upload is checked only after meeting_dismiss has reached the Flutter side.
        assertTrue(app.awaitDart("meeting_dismiss", 15000) != null);
        assertUploads(app, "8160000000906");
    }

    @Test
    public void uploadThatFailsOrIsRefusedIsAnsweredWithAnError() throws Exception {
        AppDriver app = new AppDriver();
        setUpUser(app, "8160000000908");
        File missing = new File(app.main.getFilesDir(), "missing.jpg");
        // A path to a file that was never written gets an error reply.
        assertEquals("error", app.await(app.call("upload_single_file", map("path", missing.getAbsolutePath())), 15000).kind);

        File photo = new File(app.main.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        // Running win2_setup again with the token "expired" changes the credentials, so the second
        // error comes from the refused upload of a file that does exist.
        app.call("win2_setup", map("user_id", "8160000000908", "token", "expired", "device_id", "device-908"));
        assertEquals("error", app.await(app.call("upload_single_file", map("path", photo.getAbsolutePath())), 15000).kind);
    }

    @Test
    public void logOutOtherClientIsAcceptedWithoutAReply() {
        AppDriver app = new AppDriver();
        app.setUp("8160000000907");
        AppDriver.Reply reply = app.call("log_out_other_client", null);
        // The host runs for a second: there is still no reply, and the main activity stays on top
        // and is not finishing.
        app.host.run(1000);
        assertFalse(reply.done);
        assertTrue(app.host.top() == app.main && !app.main.isFinishing());
    }

    @Test
    public void changedSystemLanguageRestartsTheAppOnResume() {
        AppDriver app = new AppDriver();
        // The default locale is saved and restored in finally so that later tests in the same JVM
        // are not affected.
        Locale before = Locale.getDefault();
        try {
            app.host.leaveApp();
            Locale.setDefault(Locale.GERMAN);
            // Leaving the app, changing the locale and returning makes the resume see a changed
            // system language.
            app.host.returnToApp();
            app.host.run(300);
            Activity restarted = app.host.top();
            assertTrue(app.main.isFinishing());
            assertTrue(restarted instanceof MainActivity);
            assertNotSame(app.main, restarted);
            assertFalse(restarted.isFinishing());
            // The new main activity is started with a MAIN/LAUNCHER intent, the same as a launch
            // from the home screen.
            assertEquals(Intent.ACTION_MAIN, restarted.getIntent().getAction());
            assertTrue(restarted.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
            // The app's stored language follows the new locale.
            assertEquals("de", belletec.coco.model.CocoLocalData.getappLang());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** sdk_setup and win2_setup only, as the Flutter side sends them at start. */
    private static void setUpUser(AppDriver app, String userId) {
        // Unlike the analytics test, the analytics origin here is the plain driver origin.
        app.call("sdk_setup", map("agora_app_id", "app-id", "api_origin", app.origin,
                "zhugeio_appid", "zhuge-key", "zhugeio_api_origin", app.origin));
        app.call("win2_setup", map("user_id", userId, "token", userId, "device_id", "device-" + userId));
    }

    /** A file made in the app's files dir goes up through upload_single_file for this user, while another call comes. */
    private static void assertUploads(AppDriver app, String userId) throws Exception {
        // The user id is in the file name and its content, so each test stores and reads back its
        // own bytes.
        File photo = new File(app.main.getFilesDir(), "photo-" + userId + ".jpg");
        Files.write(photo.toPath(), ("picture of " + userId).getBytes(StandardCharsets.UTF_8));
        AppDriver.Reply reply = app.send("upload_single_file", map("path", photo.getAbsolutePath()));
        // Another call comes in while the upload is pending.
        app.call("zhugeio_track", map("name", "upload", "data", new java.util.HashMap<>()));
        app.await(reply, 15000);
        Map<?, ?> uploaded = (Map<?, ?>) reply.value;
        String key = (String) uploaded.get("key");
        // A key such as user/8160000000905/identification/….jpg; the key itself is the failure
        // message.
        assertTrue(key, key.startsWith("user/" + userId + "/identification/") && key.endsWith(".jpg"));
        assertEquals("https://stub-bucket.oss-cn-test.aliyuncs.com/" + key, uploaded.get("path"));
        // The stored copy lies under the files dir at the bucket name followed by the key, and
        // must hold the exact bytes written.
        File stored = new File(app.main.getFilesDir(), "stub-bucket/" + key);
        assertEquals("picture of " + userId, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Only messages logged under this tag are kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** A finger's press and release on the view. */
    private static void tap(View view) {
        // Down at time 0 and up at 10 ms, both at (1, 1), so the view sees a short click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
