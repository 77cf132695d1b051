/*
 * Puts the app in a meeting through MeetingRoom and has Peers act on it through the backend.
 * Members joining and leaving change the tiles, the count and the toasts. Removal by the host, the
 * host leaving, a log-in elsewhere and two dialog choices each end the meeting screen. Each ending
 * is checked through the next value the app hands to the Flutter side with meeting_dismiss;
 * removal and the guest's leave are also checked through the member list the backend reports
 * afterwards.
 */
package belletec.coco.activity;

import static belletec.coco.activity.MeetingRoom.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import belletec.coco.R;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * What others do to the app's meeting: members joining and leaving, the host removing this user,
 * a log-in elsewhere; and the leaves offered by the screen's own dialogs (a guest's, the plan
 * limit's upgrade).
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomEventsTest {
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void membersJoiningAndLeavingChangeTheTilesAndTheCount() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000000111", false, false);
        // Both connect without JOIN_MEETING, so they get tiles only when they announce themselves
        // below.
        Peer ivy = room.unannounced("8160000000211", "Ivy", false, false);
        Peer jo = room.unannounced("8160000000311", "Jo", false, false);

        // Unlike MeetingRoom.peer, these JOIN_MEETING events carry no adminVoice or adminVideo.
        // Ivy's voice is on and Jo's is off, which the mkf checks read back.
        ivy.emit("JOIN_MEETING", new JSONObject().put("id", room.local().meetingId).put("voice", true).put("video", false));
        jo.emit("JOIN_MEETING", new JSONObject().put("id", room.local().meetingId).put("voice", false).put("video", false));
        room.until(() -> room.tile(211) != null && room.tile(311) != null, 10000);

        assertTrue(room.tile(211).findViewById(R.id.mkf).isActivated());
        assertFalse(room.tile(311).findViewById(R.id.mkf).isActivated());
        // The exact text, trailing space included, counting the host plus Ivy and Jo.
        assertEquals("Participants (3) ", ((TextView) meeting.findViewById(R.id.cyName)).getText().toString());
        assertTrue(ShadowToast.showedToast("Ivy joined the meeting"));

        // Ivy leaves by event and Jo by closing its socket; each path must remove the tile.
        ivy.emit("LEAVE_MEETING");
        room.until(() -> room.tile(211) == null, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ivy"));
        jo.close();
        room.until(() -> room.tile(311) == null, 10000);

        assertNull(room.tile(211));
        assertNull(room.tile(311));
        assertEquals("Participants (1) ", ((TextView) meeting.findViewById(R.id.cyName)).getText().toString());
    }

    @Test
    public void hostLeavingTakesTheMembersOut() throws Exception {
        Peer host = room.user("8160000000216");
        // The host's socket is connected but never sent JOIN_MEETING; its LEAVE_MEETING alone must
        // end the app's meeting.
        room.joinMeetingOf("8160000000116", host);

        host.emit("LEAVE_MEETING");

        // A host leaving ends the screen with none as next, the same value the removal below
        // expects.
        assertEquals("none", room.dismissed());
    }

    @Test
    public void removedByTheHostLeavesTheMeeting() throws Exception {
        Peer host = room.user("8160000000212");
        JSONObject data = room.joinMeetingOf("8160000000112", host);

        // The event's data is the removed user's id, here the app's own user.
        host.emit("FORCED_TO_LEAVE_MEETING", "8160000000112");

        assertEquals("none", room.dismissed());
        assertTrue(ShadowToast.showedToast("You were removed from the meeting"));
        JSONObject info = host.get("meeting/info?meetingId=" + data.getString("meetingId")).getJSONObject("data");
        // Only the host remains on the backend, so the app also left the meeting there.
        assertEquals("[\"8160000000212\"]", info.getJSONArray("members").toString());
    }

    @Test
    public void loggedInElsewhereLeavesWithLogOutOtherClient() throws Exception {
        room.hosted("8160000000113", false, false);

        // With no meetingId, the event is sent to this user's sockets rather than to a meeting.
        room.push(null, "8160000000113", "MOBILE_LOGOUT_OTHER_CLIENT", new JSONObject());

        assertEquals("log_out_other_client", room.dismissed());
    }

    @Test
    public void guestLeavesFromTheInviteCardToLogIn() throws Exception {
        room.start("8160000000114");
        Peer host = room.user("8160000000214");
        JSONObject data = host.createMeeting(new JSONObject().put("name", "Hal"));
        // Joins as the anonymous user type and takes the screen without waiting for the room.
        room.startJoin(data.getString("channelId"), "", "anonymous");
        CocoVideoActivity meeting = room.app.awaitMeeting();
        // A guest sees the meeting number masked.
        assertEquals("***-***-***", ((TextView) meeting.findViewById(R.id.title)).getText().toString());

        // Tapping the title opens the guest's card. Its button acts on touch, so touchDialog is
        // used rather than a click.
        meeting.findViewById(R.id.title).performClick();
        room.until(() -> dialogWith(R.id.anonymous_ok_btn_textiew) != null, 5000);
        room.touchDialog(R.id.anonymous_ok_btn_textiew);

        // A guest's leave gives login as next, and the backend keeps only the host as a member.
        assertEquals("login", room.dismissed());
        JSONObject info = host.get("meeting/info?meetingId=" + data.getString("meetingId")).getJSONObject("data");
        assertEquals("[\"8160000000214\"]", info.getJSONArray("members").toString());
    }

    @Test
    public void planLimitUpgradeLeavesForTheVipPage() throws Exception {
        room.start("8160000000115");
        // Set for this uid before the create, so the created meeting meets this limit; the dialog
        // shows the stub's title.
        room.app.stub("restrict", new JSONObject().put("uid", "8160000000115").put("restrict", new JSONObject()
                .put("title", "Limit reached").put("content", "Free meetings last 40 minutes").put("cancel", "Later").put("upgrade", "Upgrade")));
        room.create(false, false);
        assertNotNull(dialogWith(R.id.joinLimited_ok_btn_textiew));
        assertEquals("Limit reached", ((TextView) dialogWith(R.id.joinLimited_title).findViewById(R.id.joinLimited_title)).getText().toString());

        // The dialog's ok button ends the screen with navigateto_vip-index as next.
        room.touchDialog(R.id.joinLimited_ok_btn_textiew);

        assertEquals("navigateto_vip-index", room.dismissed());
    }
}
