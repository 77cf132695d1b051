/*
 * Drives the participants dialog of the meeting screen through MeetingRoom. Each test puts the app
 * in a meeting as host or member, adds Peers through the backend, taps cy, then checks the
 * dialog's rows, the tiles in the pager and the events the Peers receive. Rows are found by the
 * number they show, so every user id here carries the 8160 prefix that MeetingRoom.uid drops. One
 * test saves and restores the screen while the dialog shows and checks that the room comes back.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import belletec.coco.R;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeetingParticipantsTest {
    /**
     * JUnit builds a new test object for each test method, so this rule's app, meeting and Peer
     * list are never shared between tests.
     */
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void participantsButtonListsMembersWithHostBadgeAndState() throws Exception {
        // The app's user hosts with the mic on and the camera off, which is why its row below has
        // mkf activated and sxt not.
        room.hosted("8160000011301", true, false);
        // Ann is the opposite case, with voice off and video on, so her row's states are the
        // reverse of the host's.
        room.peer("8160000011401", "Ann", false, true);

        room.tap(R.id.cy);
        // Two rows are expected, one for the host and one for Ann; the dialog may fill after the
        // tap, hence the wait.
        room.until(() -> room.participants() != null && room.rows() == 2);
        // 11301 is "8160000011301" with its 8160 prefix removed, the number the row's userlist_Uid
        // shows.
        View me = room.row(11301);
        View ann = room.row(11401);
        assertEquals(View.VISIBLE, me.findViewById(R.id.isMaster).getVisibility());
        assertTrue(me.findViewById(R.id.mkf).isActivated());
        assertFalse(me.findViewById(R.id.sxt).isActivated());
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, ann.findViewById(R.id.isMaster).getVisibility());
        assertFalse(ann.findViewById(R.id.mkf).isActivated());
        assertTrue(ann.findViewById(R.id.sxt).isActivated());
        // The count next to the name text follows the two members.
        assertTrue(((TextView) room.meeting.findViewById(R.id.cyName)).getText().toString().contains("(2)"));

        // Bob joins while the dialog is open, so his row must appear without the dialog being
        // reopened.
        room.peer("8160000011402", "Bob", true, false);
        room.until(() -> room.row(11402) != null);

        // Closing and reopening the dialog must list all three members again.
        room.participants().findViewById(R.id.DialogFragment_Close).performClick();
        room.until(() -> room.participants() == null);
        room.tap(R.id.cy);
        room.until(() -> room.participants() != null && room.rows() == 3);
    }

    @Test
    public void screenRestoredWhileTheListShowsRejoinsTheRoom() throws Exception {
        room.hosted("8160000011304", true, false);
        // The dialog is open when the state is saved, which is the case this test covers.
        room.openParticipants();
        Bundle saved = new Bundle();
        room.meeting.onSaveInstanceState(saved);
        room.meeting.finish();
        // Lets the finished screen's teardown run before the new screen is built.
        room.run(500);

        // Builds a new screen from the same intent and the saved bundle, which is passed to both
        // create and postCreate as on a system restore.
        ActivityController<CocoVideoActivity> restored = Robolectric.buildActivity(CocoVideoActivity.class, room.meeting.getIntent())
                .create(saved).start().postCreate(saved).resume().visible();
        room.meeting = restored.get();
        // The restored screen must hide its loading view and show the user's own tile; the wait is
        // 15 seconds because the screen has to rejoin the room.
        room.until(() -> room.meeting.findViewById(R.id.load_view).getVisibility() == View.GONE && room.tile(11304) != null, 15000);
        restored.get().finish();
    }

    @Test
    public void aMemberSeesNoHostControlsAndOnlyTheirOwnState() throws Exception {
        Peer boss = room.user("8160000011404");
        room.joined("8160000011303", boss, "", true, false, "USER_OPERATION_AUDIO", "USER_OPERATION_VIDEO");
        room.tap(R.id.cy);
        room.until(() -> room.row(11303) != null && room.row(11404) != null);
        View host = room.row(11404);
        View me = room.row(11303);
        assertEquals(View.VISIBLE, host.findViewById(R.id.isMaster).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.mkf).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.userlist_dropMenu).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.mkf).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.userlist_dropMenu).getVisibility());
        assertEquals(View.GONE, room.participants().findViewById(R.id.jy).getVisibility());
        assertEquals(View.GONE, room.participants().findViewById(R.id.qxjy).getVisibility());

        me.findViewById(R.id.mkf).performClick();
        room.received(boss, "USER_OPERATION_AUDIO", d -> d.optString("uid").equals("8160000011303") && !d.optBoolean("voice"));
        room.until(() -> !room.meeting.findViewById(R.id.mkf).isActivated());

        room.row(11303).findViewById(R.id.sxt).performClick();
        assertTrue(room.received(boss, "USER_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011303")).getBoolean("video"));
        room.until(() -> room.meeting.findViewById(R.id.sxt).isActivated());
    }

    @Test
    public void anotherMembersMicAndCameraChangeUpdatesTheirTileAndTheList() throws Exception {
        room.hosted("8160000011302", false, true);
        Peer ann = room.peer("8160000011403", "Ann", true, false);
        room.tap(R.id.cy);
        room.until(() -> room.row(11403) != null && room.tile(11403) != null);
        assertTrue(room.tile(11403).findViewById(R.id.mkf).isActivated());

        ann.emit("USER_OPERATION_AUDIO", new JSONObject().put("voice", false));
        room.until(() -> !room.tile(11403).findViewById(R.id.mkf).isActivated() && !room.row(11403).findViewById(R.id.mkf).isActivated());

        assertEquals(View.VISIBLE, room.tile(11403).findViewById(R.id.head).getVisibility());
        ann.emit("USER_OPERATION_VIDEO", new JSONObject().put("video", true));
        room.until(() -> room.tile(11403).findViewById(R.id.head).getVisibility() == View.GONE && room.row(11403).findViewById(R.id.sxt).isActivated());
    }
}
