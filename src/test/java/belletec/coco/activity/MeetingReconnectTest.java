package belletec.coco.activity;

import static belletec.coco.activity.MeetingTestSteps.received;
import static belletec.coco.activity.MeetingTestSteps.start;
import static belletec.coco.activity.MeetingTestSteps.stub;
import static belletec.coco.activity.MeetingTestSteps.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import belletec.coco.CocoApplication;
import belletec.coco.socket.CocoIOSocket;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.thread.EventThread;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Keeping the meeting through a bad connection: the socket's reconnect and a version gap while the
 * network is bad re-read the meeting; the latest-version acknowledgement; the network dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingReconnectTest {
    private AppDriver app;

    @After
    public void closeOpenScreen() {
        MeetingTestSteps.closeOpenScreen(app);
    }

    @Test
    public void socketReconnectRereadsTheMeetingAndRebuildsTheTiles() throws Exception {
        app = start("8160000000131");
        CocoVideoActivity meeting = app.createMeeting("8160000000131", "Ann", false, false);
        Peer ivy = unannouncedMember("8160000000231", "RE_JOIN_MEETING");

        dropAppSocket();
        app.host.runUntil(() -> tile(meeting, 231) != null, 20000);

        assertNotNull(tile(meeting, 231));
        assertTrue(ShadowToast.showedToast("Connecting..."));
        assertEquals("8160000000131", received(app, ivy, "RE_JOIN_MEETING").getString("uid"));
        ivy.close();
    }

    @Test
    public void latestVersionAcknowledgementRecordsTheServersVersion() throws Exception {
        app = start("8160000000132");
        app.createMeeting("8160000000132", "Bea", false, false);
        Peer ivy = unannouncedMember("8160000000232");

        int version = pushTo("8160000000232");

        assertTrue(app.host.runUntil(() -> CocoIOSocket.instance().getLastVersion() == version, 10000));
        ivy.close();
    }

    @Test
    public void versionGapWhileTheNetworkIsBadRereadsTheMeeting() throws Exception {
        app = start("8160000000133");
        CocoVideoActivity meeting = app.createMeeting("8160000000133", "Cid", false, false);
        Peer ivy = unannouncedMember("8160000000233");
        int first = pushTo("8160000000233");
        app.host.runUntil(() -> CocoIOSocket.instance().getLastVersion() == first, 10000);
        CocoApplication.instance().rtcEngine().getEventHandler().onNetworkQuality(0, 5, 5);
        app.host.run(200);

        pushTo("8160000000233");
        pushTo(null);
        app.host.runUntil(() -> tile(meeting, 233) != null, 10000);

        assertNotNull(tile(meeting, 233));
        ivy.close();
    }

    @Test
    public void networkDialogOpensAtQualitySixAndClosesBelowFive() throws Exception {
        app = start("8160000000134");
        app.createMeeting("8160000000134", "Dan", false, false);
        IRtcEngineEventHandler media = CocoApplication.instance().rtcEngine().getEventHandler();

        media.onNetworkQuality(0, 5, 5);
        app.host.run(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        media.onNetworkQuality(0, 1, 6);
        app.host.run(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        media.onNetworkQuality(0, 4, 5);
        app.host.run(200);
        assertTrue(dialog.isShowing());

        media.onNetworkQuality(0, 4, 4);
        app.host.run(200);
        assertFalse(dialog.isShowing());
    }

    /** A member who joins the app's meeting over HTTP and connects, but whom no event has announced yet. */
    private Peer unannouncedMember(String id, String... events) throws Exception {
        Peer peer = new Peer(app.origin, id);
        peer.post("meeting/join", new JSONObject().put("channelId", CocoApplication.instance().local().roomId).put("name", "Ivy"));
        return peer.connect(CocoApplication.instance().local().meetingId, events);
    }

    /** A harmless event (RECORD) pushed to the meeting, or only to that user's sockets; its version. */
    private int pushTo(String uid) throws Exception {
        JSONObject push = new JSONObject().put("meetingId", CocoApplication.instance().local().meetingId).put("event", "RECORD").put("data", new JSONObject());
        if (uid != null) {
            push.put("uid", uid);
        }
        return stub(app, "push", push).getJSONObject("data").getInt("version");
    }

    /** The app's socket loses its connection (its transport closes), as when the network drops. */
    private static void dropAppSocket() throws Exception {
        Field client = CocoIOSocket.class.getDeclaredField("client");
        client.setAccessible(true);
        Manager manager = ((Socket) client.get(CocoIOSocket.instance())).io();
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        io.socket.engineio.client.Socket transport = (io.socket.engineio.client.Socket) engine.get(manager);
        EventThread.exec(transport::close);
    }
}
