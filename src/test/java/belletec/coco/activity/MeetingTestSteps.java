package belletec.coco.activity;

import static com.calvovia.uzmeet.AppDriver.map;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.rtc.EventHandler;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps shared by the tests of entering, leaving and keeping a meeting (MeetingEnterLeaveTest,
 * MeetingRoomEventsTest, MeetingCountdownTest, MeetingReconnectTest).
 */
final class MeetingTestSteps {
    private MeetingTestSteps() {
    }

    /** The app started as the Flutter side starts it, for this user, with media permissions granted. */
    static AppDriver start(String userId) {
        AppDriver app = new AppDriver();
        app.grantMediaPermissions();
        app.setUp(userId);
        return app;
    }

    /** start_join_meeting as the Flutter side sends it, without waiting for the room. */
    static void sendJoin(AppDriver app, String userId, String channelId, String password, String userType) {
        app.call("start_join_meeting", map("userId", userId, "nickname", "N" + userId.substring(10), "headimgurl", null,
                "token", userId, "deviceId", "device-" + userId, "channelId", channelId, "userType", userType,
                "password", password, "from", "app", "openCamera", false, "openMicrophone", false));
    }

    /** start_create_meeting as the Flutter side sends it, without waiting for the room. */
    static void sendCreate(AppDriver app, String userId) {
        app.call("start_create_meeting", map("userId", userId, "nickname", "N" + userId.substring(10), "headimgurl", null,
                "token", userId, "deviceId", "device-" + userId, "userType", "member", "userChannelId", null,
                "openCamera", false, "openMicrophone", false));
    }

    /** The `next` of the meeting_dismiss call to the Flutter side, waiting for it. */
    static Object dismissed(AppDriver app) {
        Object dismissed = app.awaitDart("meeting_dismiss", 20000);
        assertTrue("meeting_dismiss: " + dismissed, dismissed instanceof Map);
        return ((Map<?, ?>) dismissed).get("next");
    }

    /** The data of the event a Peer received, waiting for it. */
    static JSONObject received(AppDriver app, Peer peer, String event) throws Exception {
        assertTrue(event + " reaches " + peer.id, app.host.runUntil(() -> peer.received(event) != null, 10000));
        return new JSONObject(peer.received(event));
    }

    /** The tile that shows this uid in the meeting's pages (the view tagged with the uid). */
    static View tile(CocoVideoActivity meeting, int uid) {
        return meeting.findViewById(R.id.containerPager).findViewWithTag(uid);
    }

    /** The dialog on top while it shows and holds this view, or null. */
    static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /** A finger tap on a dialog button (these buttons act on touch, not on click). */
    static void tap(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The media service reports a user in the channel, as it does for those already there after a join. */
    static void mediaReportsUser(AppDriver app, int uid) {
        CocoApplication.instance().rtcEngine().getEventHandler().onUserJoined(uid, 0);
        app.host.run(500);
    }

    /** A POST to the backend stand-in's /stub/ endpoints (what other parties do on the real server). */
    static JSONObject stub(AppDriver app, String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(app.origin + "/stub/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Closes a meeting screen the test left open: it would otherwise stay registered for the socket
     * events while the next test method of the class runs.
     */
    static void closeOpenScreen(AppDriver app) {
        CocoVideoActivity open = app == null ? null : app.host.find(CocoVideoActivity.class);
        if (open != null) {
            open.finish();
            app.host.run(300);
        }
    }

    /** Records the RTC engine's channel callbacks ("join <channel>", "leave") from now on. */
    static List<String> rtcEvents() {
        List<String> events = new CopyOnWriteArrayList<>();
        EventHandler probe = (EventHandler) Proxy.newProxyInstance(EventHandler.class.getClassLoader(), new Class<?>[]{EventHandler.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "onJoinChannelSuccess":
                            events.add("join " + args[0]);
                            return null;
                        case "onLeaveChannel":
                            events.add("leave");
                            return null;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "rtc probe";
                        default:
                            return null;
                    }
                });
        CocoApplication.instance().registerEventHandler(probe);
        return events;
    }
}
