package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.model.CocoLocalData;
import belletec.coco.rtc.EventHandler;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;
import com.calvovia.uzmeet.host.BackendServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps of the meeting screen tests, as a rule of each test class: the app in a meeting against
 * the backend stand-in, other members as Peers, and the taps a user makes on the screen. After each
 * test it closes the Peers' sockets and the meeting screen (which otherwise stays registered for the
 * app's events while the next test method runs).
 */
class MeetingRoom extends ExternalResource {
    AppDriver app;
    CocoVideoActivity meeting;
    private String userId;
    private final List<Peer> peers = new ArrayList<>();

    @Override
    protected void after() {
        for (Peer peer : peers) {
            peer.close();
        }
        if (app != null) {
            app.closeMeeting();
        }
    }

    /** The app started as the Flutter side starts it, for this user, with media permissions granted. */
    void start(String userId) {
        this.userId = userId;
        app = new AppDriver();
        app.grantMediaPermissions();
        app.setUp(userId);
    }

    /** The app's user creates a meeting (and is its host). */
    CocoVideoActivity hosted(String userId, boolean mic, boolean camera) {
        start(userId);
        return create(mic, camera);
    }

    /** The started app creates a meeting; its screen once it shows the room. */
    CocoVideoActivity create(boolean mic, boolean camera) {
        return shows(app.createMeeting(userId, "Me", mic, camera));
    }

    /** The started app joins the meeting on this channel; its screen once it shows the room. */
    CocoVideoActivity join(String channelId, String password, boolean mic, boolean camera) {
        return shows(app.joinMeeting(userId, "Me", channelId, password, mic, camera));
    }

    private CocoVideoActivity shows(CocoVideoActivity screen) {
        assertNotNull("the meeting screen shows its room", screen);
        meeting = screen;
        return screen;
    }

    /** A Peer creates a meeting and is in it as its host (listening for these events); the app's user then joins it. */
    CocoVideoActivity joined(String userId, Peer host, String password, boolean mic, boolean camera, String... events) throws Exception {
        JSONObject data = host.createMeeting(new JSONObject().put("title", "Peer meeting").put("name", "Boss")
                .put("voice", true).put("video", true).put("adminVideo", true).put("pass", password));
        host.connect(data.getString("meetingId"), events);
        host.emit("JOIN_MEETING", new JSONObject().put("id", data.getString("meetingId")).put("voice", true).put("video", true)
                .put("adminVoice", true).put("adminVideo", true));
        start(userId);
        join(data.getString("channelId"), password, mic, camera);
        mediaReportsUser(uid(host.id));
        until(() -> CocoApplication.instance().dataManager().contains(uid(host.id)));
        return meeting;
    }

    /**
     * The app's user joins a meeting that a Peer (Hal) created, the Peer's socket connected (listening
     * for these events) but not announced by JOIN_MEETING; the meeting's data (meetingId, channelId).
     */
    JSONObject joinMeetingOf(String userId, Peer host, String... events) throws Exception {
        start(userId);
        JSONObject data = host.createMeeting(new JSONObject().put("name", "Hal"));
        host.connect(data.getString("meetingId"), events);
        join(data.getString("channelId"), "", false, false);
        return data;
    }

    /** A teacher (a Peer) holds an education class; the app's user joins it as a pupil. */
    CocoVideoActivity joinedClass(String userId, String teacherId) throws Exception {
        JSONObject data = user(teacherId).createMeeting(new JSONObject().put("title", "Class").put("name", "Teacher")
                .put("video", false).put("voice", false).put("adminVideo", true).put("scene", "education"));
        start(userId);
        return join(data.getString("channelId"), "", false, false);
    }

    /** start_create_meeting for the started app, without waiting for the room. */
    void startCreate() {
        app.startCreateMeeting(userId, "Me", false, false);
    }

    /** start_join_meeting for the started app, without waiting for the room. */
    void startJoin(String channelId, String password, String userType) {
        app.startJoinMeeting(userId, "Me", channelId, password, userType, false, false);
    }

    /** The `next` of the meeting_dismiss call to the Flutter side, waiting for it. */
    Object dismissed() {
        Object dismissed = app.awaitDart("meeting_dismiss", 20000);
        assertTrue("meeting_dismiss: " + dismissed, dismissed instanceof Map);
        return ((Map<?, ?>) dismissed).get("next");
    }

    /** Another user as a client of the backend (its socket is closed after the test). */
    Peer user(String id) {
        Peer peer = new Peer(BackendServer.origin(), id);
        peers.add(peer);
        return peer;
    }

    /** Another member joins the app's meeting as the other phone does: HTTP join, socket, JOIN_MEETING. */
    Peer peer(String id, String name, boolean voice, boolean video, String... events) throws Exception {
        Peer peer = unannounced(id, name, voice, video, events);
        peer.emit("JOIN_MEETING", new JSONObject().put("id", local().meetingId).put("voice", voice).put("video", video)
                .put("adminVoice", true).put("adminVideo", true));
        until("the app sees " + name, () -> CocoApplication.instance().dataManager().contains(uid(id)), 15000);
        return peer;
    }

    /** A member who joined the app's meeting over HTTP and connected its socket, but sent no JOIN_MEETING yet. */
    Peer unannounced(String id, String name, boolean voice, boolean video, String... events) throws Exception {
        Peer peer = user(id);
        JSONObject joined = peer.post("meeting/join", new JSONObject().put("channelId", local().roomId).put("name", name)
                .put("voice", voice).put("video", video).put("adminVideo", true));
        assertEquals(joined.toString(), 0, joined.getInt("errcode"));
        return peer.connect(local().meetingId, events);
    }

    /** The media service reports a user in the channel, as it does for those already there after a join. */
    void mediaReportsUser(int uid) {
        CocoApplication.instance().rtcEngine().getEventHandler().onUserJoined(uid, 0);
        run(500);
    }

    /**
     * What another party does on the real server: the backend stand-in pushes an event to the
     * meeting, or only to the sockets of user uid when not null; its answer (data.version).
     */
    JSONObject push(String meetingId, String uid, String event, JSONObject data) throws Exception {
        return app.stub("push", new JSONObject().put("meetingId", meetingId).put("uid", uid).put("event", event).put("data", data));
    }

    /**
     * Answers the permission request the screen made last, as the system does after the user's
     * choice (the host records the request's own screen without showing it).
     */
    void answerPermissions(boolean allow) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = org.robolectric.Shadows.shadowOf(meeting).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        meeting.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(300);
    }

    static int uid(String userId) {
        return Integer.parseInt(userId.replace("8160", ""));
    }

    CocoLocalData local() {
        return CocoApplication.instance().local();
    }

    void until(BooleanSupplier condition) {
        until(condition, 20000);
    }

    void until(BooleanSupplier condition, long millis) {
        until("condition not met in time", condition, millis);
    }

    void until(String what, BooleanSupplier condition, long millis) {
        assertTrue(what, app.host.runUntil(condition, millis));
    }

    void run(long millis) {
        app.host.run(millis);
    }

    /** A tap on the view whose android:onClick the layout wires (the view itself or its parent). */
    void tap(int id) {
        press(id);
        run(200);
    }

    /** The tap alone, for a tap the system answers first (a permission request). */
    void press(int id) {
        View view = meeting.findViewById(id);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger down and up inside a view, for the views that act on touch (dialog buttons among them). */
    void touch(View view) {
        touchOnly(view);
        run(300);
    }

    /** A touch on the view of this id in the latest dialog. */
    void touchDialog(int id) {
        touch(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The finger alone, the host not run after it: for a touch that another party's action is to follow at once. */
    static void touchOnly(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The dialog on top while it shows and holds this view, or null. */
    static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /** The tile of a user in the meeting's pages (the view tagged with the uid). */
    View tile(int uid) {
        return meeting.findViewById(R.id.containerPager).findViewWithTag(uid);
    }

    /** The pager page shown (0: the share, whiteboard or enlarged page; 1: the video grid). */
    int page() {
        return ((androidx.viewpager.widget.ViewPager) meeting.findViewById(R.id.containerPager)).getCurrentItem();
    }

    /** The participants button; waits for its dialog. */
    void openParticipants() {
        tap(R.id.cy);
        until(() -> participants() != null);
    }

    /** The participants dialog while it shows, or null. */
    Dialog participants() {
        for (androidx.fragment.app.Fragment f : meeting.getSupportFragmentManager().getFragments()) {
            if (f instanceof belletec.coco.activity.DralogFragment.DialogFragment_Adapter) {
                Dialog dialog = ((belletec.coco.activity.DralogFragment.DialogFragment_Adapter) f).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** The row of a user in the participants list (by the uid it shows), or null. */
    View row(int uid) {
        Dialog dialog = participants();
        if (dialog == null) {
            return null;
        }
        android.view.ViewGroup list = dialog.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (String.valueOf(uid).equals(((android.widget.TextView) row.findViewById(R.id.userlist_Uid)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The number of rows in the participants list. */
    int rows() {
        return ((android.view.ViewGroup) participants().findViewById(R.id.listView)).getChildCount();
    }

    /** The share button in the bottom bar; the share picker it opens. */
    Dialog openPicker() {
        tap(R.id.ShareScreen_ImageView);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("the share picker shows", picker.isShowing() && picker.findViewById(R.id.right_src) != null);
        return picker;
    }

    /** Share button, "share screen" in the picker (the confirm dialog follows). */
    void pickScreenShare() {
        touch(openPicker().findViewById(R.id.right_src));
    }

    /** The peer shares its screen, as its phone asks the server. */
    JSONObject shareScreen(Peer peer) throws Exception {
        return peer.post("meeting/share/screen", new JSONObject().put("id", local().meetingId).put("uid", peer.id)
                .put("shareId", "20131101").put("type", "screen").put("isShare", true));
    }

    /** The data of the first event of this name a Peer receives whose data matches, waiting for it. */
    JSONObject received(Peer peer, String event, Predicate<JSONObject> match) {
        JSONObject[] found = new JSONObject[1];
        until(event + " reaches " + peer.id, () -> {
            synchronized (peer.events) {
                for (Object[] e : peer.events) {
                    try {
                        JSONObject data = new JSONObject((String) e[1]);
                        if (e[0].equals(event) && match.test(data)) {
                            found[0] = data;
                            return true;
                        }
                    } catch (Exception ignored) {
                        // not an object
                    }
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /** The data of the first event of this name a Peer receives, waiting for it. */
    JSONObject received(Peer peer, String event) {
        return received(peer, event, data -> true);
    }

    /** A field of the RTC engine stand-in, which keeps what the app set. */
    static Object engine(String field) throws Exception {
        java.lang.reflect.Field f = io.agora.rtc.RtcEngine.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(CocoApplication.instance().rtcEngine());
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
