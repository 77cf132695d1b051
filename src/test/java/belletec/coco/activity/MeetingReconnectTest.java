package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import belletec.coco.CocoApplication;
import belletec.coco.socket.CocoIOSocket;

import com.calvovia.uzmeet.Peer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.thread.EventThread;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Rule;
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
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void socketReconnectRereadsTheMeetingAndRebuildsTheTiles() throws Exception {
        room.hosted("8160000000131", false, false);
        // Ivy listens for RE_JOIN_MEETING so the test can read what the app sends once it
        // reconnects.
        Peer ivy = room.unannounced("8160000000231", "Ivy", false, false, "RE_JOIN_MEETING");

        dropAppSocket();
        // Waits up to 20 seconds for the tile that only a re-read of the meeting can produce.
        room.until(() -> room.tile(231) != null, 20000);

        assertNotNull(room.tile(231));
        assertTrue(ShadowToast.showedToast("Connecting..."));
        // After reconnecting, the app announced itself to the meeting again with its own user id.
        assertEquals("8160000000131", room.received(ivy, "RE_JOIN_MEETING").getString("uid"));
    }

    @Test
    public void latestVersionAcknowledgementRecordsTheServersVersion() throws Exception {
        room.hosted("8160000000132", false, false);
        room.unannounced("8160000000232", "Ivy", false, false);

        // This push goes only to Ivy's sockets, so the app gets no RECORD event; a matching
        // version shows it arrived through the acknowledgement.
        int version = pushTo("8160000000232");

        room.until(() -> CocoIOSocket.instance().getLastVersion() == version, 10000);
    }

    @Test
    public void versionGapWhileTheNetworkIsBadRereadsTheMeeting() throws Exception {
        room.hosted("8160000000133", false, false);
        room.unannounced("8160000000233", "Ivy", false, false);
        int first = pushTo("8160000000233");
        room.until(() -> CocoIOSocket.instance().getLastVersion() == first, 10000);
        // Quality 5 in both directions marks the network as bad without opening the dialog, as the
        // last test checks.
        CocoApplication.instance().rtcEngine().getEventHandler().onNetworkQuality(0, 5, 5);
        room.run(200);

        // The first push goes to Ivy alone and the second to the whole meeting, so the app skips
        // one version; with the network bad, that gap makes it re-read the meeting and find Ivy.
        pushTo("8160000000233");
        pushTo(null);
        room.until(() -> room.tile(233) != null, 10000);

        assertNotNull(room.tile(233));
    }

    @Test
    public void networkDialogOpensAtQualitySixAndClosesBelowFive() throws Exception {
        room.hosted("8160000000134", false, false);
        IRtcEngineEventHandler media = CocoApplication.instance().rtcEngine().getEventHandler();

        // Quality 5 in both directions is not enough for the dialog.
        media.onNetworkQuality(0, 5, 5);
        room.run(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A 6 opens it; here only the receive side reaches 6.
        media.onNetworkQuality(0, 1, 6);
        room.run(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // Once open, the dialog stays while a value is still 5.
        media.onNetworkQuality(0, 4, 5);
        room.run(200);
        assertTrue(dialog.isShowing());

        // It closes once both values are below 5.
        media.onNetworkQuality(0, 4, 4);
        room.run(200);
        assertFalse(dialog.isShowing());
    }

    /** A harmless event (RECORD) pushed to the meeting, or only to that user's sockets; its version. */
    private int pushTo(String uid) throws Exception {
        // The stub's answer carries, under data.version, the version the backend gave the event.
        return room.push(room.local().meetingId, uid, "RECORD", new JSONObject()).getJSONObject("data").getInt("version");
    }

    /** The app's socket loses its connection (its transport closes), as when the network drops. */
    private static void dropAppSocket() throws Exception {
        // Reads CocoIOSocket's private client socket and then, from its Manager, the private
        // engine.io socket underneath.
        Field client = CocoIOSocket.class.getDeclaredField("client");
        client.setAccessible(true);
        Manager manager = ((Socket) client.get(CocoIOSocket.instance())).io();
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        io.socket.engineio.client.Socket transport = (io.socket.engineio.client.Socket) engine.get(manager);
        // Runs on the socket.io event thread, where the client library does its socket work.
        // Closing the transport, rather than disconnecting the socket, lets the Manager treat it
        // as a lost connection and reconnect.
        EventThread.exec(transport::close);
    }
}
