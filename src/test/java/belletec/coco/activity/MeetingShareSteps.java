package belletec.coco.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the sharing tests: the meeting, other members, the taps and the drawn frames. */
final class MeetingShareSteps {
    private MeetingShareSteps() {
    }

    /**
     * EventBus is a static of the JVM; its main-thread poster can be left waiting on a message of
     * the previous test's looper, which Robolectric cleared. Each test starts with a new one.
     */
    static void freshEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static CocoLocalData local() {
        return CocoApplication.instance().local();
    }

    /** The app's user creates a meeting and is its host. */
    static CocoVideoActivity createMeeting(AppDriver app, String id, String name) {
        app.grantMediaPermissions();
        app.setUp(id);
        CocoVideoActivity meeting = app.createMeeting(id, name, false, false);
        assertNotNull("the meeting screen shows its room", meeting);
        return meeting;
    }

    /** Another member joins the app's meeting as the other phone does: HTTP join, socket, JOIN_MEETING. */
    static Peer joinAsPeer(AppDriver app, String id, String name) throws Exception {
        Peer peer = new Peer(app.origin, id);
        String meetingId = local().meetingId;
        peer.post("meeting/join", new JSONObject().put("channelId", local().roomId).put("name", name)
                .put("video", false).put("voice", false).put("adminVideo", true));
        peer.connect(meetingId, "SHARE_SCREEN_CAPTURE", "SHARE_WHITE_BOARD");
        peer.emit("JOIN_MEETING", new JSONObject().put("id", meetingId).put("voice", false).put("video", false)
                .put("adminVoice", true).put("adminVideo", true));
        int uid = Integer.parseInt(id.substring(4));
        assertTrue("the app sees " + name, app.host.runUntil(() -> CocoApplication.instance().dataManager().contains(uid), 15000));
        return peer;
    }

    /** The peer shares its screen, as its phone asks the server. */
    static JSONObject shareScreen(Peer peer) throws Exception {
        return peer.post("meeting/share/screen", new JSONObject().put("id", local().meetingId).put("uid", peer.id)
                .put("shareId", "20131101").put("type", "screen").put("isShare", true));
    }

    /** The share button in the bottom bar (its layout wires the click on the button's box). */
    static void tapShareButton(AppDriver app, CocoVideoActivity meeting) {
        ((View) meeting.findViewById(R.id.ShareScreen_ImageView).getParent()).performClick();
        app.host.run(300);
    }

    static Dialog openPicker(AppDriver app, CocoVideoActivity meeting) {
        tapShareButton(app, meeting);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("the share picker shows", picker.isShowing() && picker.findViewById(R.id.right_src) != null);
        return picker;
    }

    /** A finger down and up on the view, as the dialogs' touch listeners expect. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Runs the host until the condition holds, drawing the meeting window between steps as the
     * display does: the pager's page changes settle (and load their page) only on drawn frames.
     */
    static boolean runDrawing(AppDriver app, CocoVideoActivity meeting, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!app.host.runUntil(done, 40)) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            View decor = meeting.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        return true;
    }

    /** What another party does on the real server: the backend stand-in's POST /stub/push. */
    static JSONObject push(AppDriver app, String event, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("meetingId", local().meetingId).put("event", event).put("data", data);
        Request request = new Request.Builder().url(app.origin + "/stub/push")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The pager page shown (0: share or whiteboard page, 1: the video grid). */
    static int page(CocoVideoActivity meeting) {
        return ((androidx.viewpager.widget.ViewPager) meeting.findViewById(R.id.containerPager)).getCurrentItem();
    }
}
