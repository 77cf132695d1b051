package belletec.coco.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper for the meeting screen tests of this package: the app in a meeting against the
 * backend stand-in, other members as Peers, and the taps a user makes on the screen.
 */
class MeetingRoom {
    final AppDriver app = new AppDriver();
    final java.util.List<Peer> peers = new java.util.ArrayList<>();
    CocoVideoActivity meeting;

    /** The app's user creates a meeting (and is its host). */
    static MeetingRoom hosted(String userId, boolean mic, boolean camera) {
        MeetingRoom room = new MeetingRoom();
        room.app.grantMediaPermissions();
        room.app.setUp(userId);
        room.meeting = room.app.createMeeting(userId, "Me", mic, camera);
        assertNotNull("the meeting screen shows its room", room.meeting);
        return room;
    }

    /** A Peer creates a meeting and is its host; the app's user then joins it. */
    static MeetingRoom joined(String userId, Peer host, String password, boolean mic, boolean camera, String... events) throws Exception {
        JSONObject data = host.post("meeting/create", new JSONObject().put("title", "Peer meeting").put("name", "Boss")
                .put("voice", true).put("video", true).put("adminVideo", true).put("pass", password)).getJSONObject("data");
        host.connect(data.getString("meetingId"), events);
        host.emit("JOIN_MEETING", new JSONObject().put("id", data.getString("meetingId")).put("voice", true).put("video", true)
                .put("adminVoice", true).put("adminVideo", true));
        MeetingRoom room = new MeetingRoom();
        room.peers.add(host);
        room.app.grantMediaPermissions();
        room.app.setUp(userId);
        room.meeting = room.app.joinMeeting(userId, "Me", data.getString("channelId"), password, mic, camera);
        assertNotNull("the meeting screen shows its room", room.meeting);
        // The media service tells of the users already in the channel.
        CocoApplication.instance().rtcEngine().getEventHandler().onUserJoined(uid(host.id), 0);
        room.until(() -> CocoApplication.instance().dataManager().contains(uid(host.id)));
        return room;
    }

    /** Another member joins the app's meeting as the other phone does: HTTP join, socket, JOIN_MEETING. */
    Peer peer(String id, String name, boolean voice, boolean video, String... events) throws Exception {
        Peer peer = new Peer(app.origin, id);
        peers.add(peer);
        JSONObject joined = peer.post("meeting/join", new JSONObject().put("channelId", local().roomId).put("name", name)
                .put("voice", voice).put("video", video).put("adminVideo", true));
        assertTrue(joined.toString(), joined.getInt("errcode") == 0);
        peer.connect(local().meetingId, events);
        peer.emit("JOIN_MEETING", new JSONObject().put("id", local().meetingId).put("voice", voice).put("video", video)
                .put("adminVoice", true).put("adminVideo", true));
        int uid = uid(id);
        until(() -> CocoApplication.instance().dataManager().contains(uid));
        return peer;
    }

    /**
     * Ends what the test left running: the Peers' sockets and the meeting screen (which otherwise
     * stays registered for the app's events while the next test method runs).
     */
    void close() {
        for (Peer peer : peers) {
            peer.close();
        }
        if (meeting != null && !meeting.isFinishing()) {
            meeting.finish();
        }
        run(500);
    }

    /**
     * Answers the permission request the screen made last, as the system does after the user's
     * choice (the request's own screen is not shown).
     */
    void answerPermissions(boolean allow) {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(meeting);
        shadow.getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        meeting.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(300);
    }

    static String origin() {
        return com.calvovia.uzmeet.host.BackendServer.origin();
    }

    static int uid(String userId) {
        return Integer.parseInt(userId.replace("8160", ""));
    }

    CocoLocalData local() {
        return CocoApplication.instance().local();
    }

    void until(BooleanSupplier condition) {
        assertTrue("condition not met in time", app.host.runUntil(condition, 20000));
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

    /** A finger down and up inside a view, for the views that act on touch. */
    void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        run(300);
    }

    /** The tile of a user in the meeting's pages (the view tagged with the uid). */
    View tile(int uid) {
        return meeting.findViewById(R.id.containerPager).findViewWithTag(uid);
    }

    /** The participants dialog while it shows, or null. */
    android.app.Dialog participants() {
        for (androidx.fragment.app.Fragment f : meeting.getSupportFragmentManager().getFragments()) {
            if (f instanceof belletec.coco.activity.DralogFragment.DialogFragment_Adapter) {
                android.app.Dialog dialog = ((belletec.coco.activity.DralogFragment.DialogFragment_Adapter) f).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** The row of a user in the participants list (by the uid it shows), or null. */
    View row(int uid) {
        android.app.Dialog dialog = participants();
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

    /** Waits for the latest event of this name a Peer receives whose data matches. */
    JSONObject received(Peer peer, String event, Predicate<JSONObject> match) {
        JSONObject[] found = new JSONObject[1];
        until(() -> {
            synchronized (peer.events) {
                for (Object[] e : peer.events) {
                    try {
                        JSONObject data = new JSONObject((String) e[1]);
                        if (e[0].equals(event) && match.test(data)) {
                            found[0] = data;
                        }
                    } catch (Exception ignored) {
                        // not an object
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean toastShown(String text) {
        return ShadowToast.showedToast(text);
    }

    /** A field of the RTC engine stand-in, which keeps what the app set. */
    static Object engine(String field) throws Exception {
        java.lang.reflect.Field f = io.agora.rtc.RtcEngine.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(CocoApplication.instance().rtcEngine());
    }
}
