/*
 * Drives the meeting screen as the Flutter side would: room.start sets the local user, create,
 * join and startJoin open the screen, and room.user gives a Peer that calls the backend routes and
 * listens for socket events. Results are read from the backend (meeting/info,
 * meeting/getByChannelId), from received events, from rtcEvents, from toasts and from
 * room.dismissed. Tiles and rows are keyed by the user id without its 81600000 prefix, so
 * 8160000000101 maps to 101.
 */
package belletec.coco.activity;

import static belletec.coco.activity.MeetingRoom.dialogWith;
import static belletec.coco.activity.MeetingRoom.rtcEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import belletec.coco.R;

import com.calvovia.uzmeet.Peer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Entering a meeting (create, join, the channel check, passwords, a meeting running elsewhere, a
 * restored screen) and leaving it (as a member, or ending it as the host), driven as the Flutter
 * side starts the meeting screen, against the backend and RTC stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingEnterLeaveTest {
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void createOpensTheNewRoomInItsChannel() throws Exception {
        room.start("8160000000101");
        // The event list is taken before the create, and the channel join is looked for in it
        // afterwards.
        List<String> rtc = rtcEvents();
        CocoVideoActivity meeting = room.create(true, false);

        assertNotNull(meeting);
        String roomId = room.local().roomId;
        // A second user asks the backend which meeting owns the channel; it must be the one this
        // screen holds, still open.
        JSONObject check = room.user("8160000000191").get("meeting/getByChannelId?channelId=" + roomId).getJSONObject("data");
        assertEquals(room.local().meetingId, check.getString("meetingId"));
        assertFalse(check.getBoolean("releaseChannel"));
        assertTrue(rtc.contains("join " + roomId));
        // The title shows the room id without its first five characters.
        assertEquals(roomId.substring(5), ((TextView) meeting.findViewById(R.id.title)).getText().toString());
        View own = room.tile(101);
        assertNotNull(own);
        assertTrue(own.findViewById(R.id.mkf).isActivated());
        assertTrue(meeting.findViewById(R.id.mkf).isActivated());
        // The member count in parentheses counts only the creator, hence (1).
        assertTrue(((TextView) meeting.findViewById(R.id.cyName)).getText().toString().contains("(1)"));
    }

    @Test
    public void joinShowsTheMembersWithTheirMicAndCamera() throws Exception {
        room.start("8160000000102");
        Peer host = room.user("8160000000202");
        JSONObject data = host.createMeeting(new JSONObject().put("name", "Hal").put("voice", true).put("video", true));
        // The host joins the meeting's socket and listens for JOIN_MEETING, which the last
        // assertion reads.
        host.connect(data.getString("meetingId"), "JOIN_MEETING");

        CocoVideoActivity meeting = room.join(data.getString("channelId"), "", false, false);
        // The host's tile is checked only after this report of user 202 from the media side.
        room.mediaReportsUser(202);

        assertNotNull(meeting);
        assertEquals(data.getString("meetingId"), room.local().meetingId);
        View hostTile = room.tile(202);
        assertNotNull(hostTile);
        assertEquals("Hal", ((TextView) hostTile.findViewById(R.id.name)).getText().toString());
        assertTrue(hostTile.findViewById(R.id.mkf).isActivated());
        // The host has video on, so its head avatar is hidden; this user joined with the camera
        // off, so its own avatar shows.
        assertEquals(View.GONE, hostTile.findViewById(R.id.head).getVisibility());
        View own = room.tile(102);
        assertFalse(own.findViewById(R.id.mkf).isActivated());
        assertEquals(View.VISIBLE, own.findViewById(R.id.head).getVisibility());
        assertTrue(((TextView) meeting.findViewById(R.id.cyName)).getText().toString().contains("(2)"));
        assertEquals("8160000000102", room.received(host, "JOIN_MEETING").getString("uid"));
    }

    @Test
    public void joinWithThePasswordEntersAndAWrongOneShowsTheServersAnswer() throws Exception {
        room.start("8160000000103");
        String channel = room.user("8160000000203").createMeeting(new JSONObject().put("name", "Hal").put("pass", "4321")).getString("channelId");

        // startJoin does not wait for a meeting screen; a wrong password dismisses the screen and
        // shows the server's code and message as a toast.
        room.startJoin(channel, "1234", "member");
        assertEquals("none", room.dismissed());
        assertTrue(ShadowToast.showedToast("1001  wrong password"));

        CocoVideoActivity meeting = room.join(channel, "4321", false, false);
        room.mediaReportsUser(203);
        assertNotNull(meeting);
        assertEquals(channel, room.local().roomId);
        assertNotNull(room.tile(203));
    }

    @Test
    public void joinAMeetingWhoseBoardsWereAllDeletedEntersIt() throws Exception {
        room.start("8160000000117");
        JSONObject data = room.user("8160000000217").createMeeting(new JSONObject().put("name", "Hal"));
        // Deleting the meeting's first board before joining checks that a meeting left with no
        // board can still be entered.
        room.push(data.getString("meetingId"), null, "MEETING_WHITE_BOARD_TAB_CHANGE", new JSONObject().put("type", "delete")
                .put("board", data.getJSONArray("boardList").getJSONObject(0)));

        assertNotNull(room.join(data.getString("channelId"), "", false, false));
        assertEquals(data.getString("meetingId"), room.local().meetingId);
    }

    @Test
    public void joinAReleasedChannelToastsAndCloses() throws Exception {
        room.start("8160000000104");
        Peer host = room.user("8160000000204");
        JSONObject data = host.createMeeting(new JSONObject().put("name", "Hal"));
        // The host leaving releases the channel, so a later join is refused with the ended
        // message.
        host.get("meeting/leave?meetingId=" + data.getString("meetingId"));

        room.startJoin(data.getString("channelId"), "", "member");

        assertEquals("none", room.dismissed());
        assertEquals("The meeting has ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberLeavesThroughTheQuitDialog() throws Exception {
        Peer host = room.user("8160000000205");
        // The host listens for LEAVE_MEETING, which the member's leave must send with this user's
        // uid.
        String meetingId = room.joinMeetingOf("8160000000105", host, "LEAVE_MEETING").getString("meetingId");
        List<String> rtc = rtcEvents();

        room.meeting.findViewById(R.id.quit).performClick();
        room.touchDialog(R.id.leave_members_ok_btn_textiew);

        assertEquals("none", room.dismissed());
        assertEquals("8160000000105", room.received(host, "LEAVE_MEETING").getString("uid"));
        assertTrue(rtc.contains("leave"));
        // A member leaving keeps the channel open and only removes that member from the list.
        JSONObject info = host.get("meeting/info?meetingId=" + meetingId).getJSONObject("data");
        assertFalse(info.getBoolean("releaseChannel"));
        assertFalse(info.getJSONArray("members").toString().contains("8160000000105"));
    }

    @Test
    public void leaveChosenAgainAfterBackWhileTheFirstIsOutStillDismisses() throws Exception {
        room.joinMeetingOf("8160000000118", room.user("8160000000218"));

        room.meeting.findViewById(R.id.quit).performClick();
        // Leave is picked, Back pressed, and leave picked again from the newest dialog while the
        // first leave is still going; the screen must still be dismissed.
        MeetingRoom.touchOnly(ShadowDialog.getLatestDialog().findViewById(R.id.leave_members_ok_btn_textiew));
        room.meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MeetingRoom.touchOnly(ShadowDialog.getLatestDialog().findViewById(R.id.leave_members_ok_btn_textiew));

        assertEquals("none", room.dismissed());
        // The extra second lets the first leave's later work run after the dismiss.
        room.run(1000);
    }

    @Test
    public void hostEndsTheMeetingForEveryone() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000000106", false, false);
        String meetingId = room.local().meetingId;
        Peer member = room.unannounced("8160000000206", "Max", false, false, "MEETING_CLOSED");

        meeting.findViewById(R.id.quit).performClick();
        // The owner's end button, unlike a member's leave, closes the meeting for everyone.
        room.touchDialog(R.id.leave_owner_end_btn_textiew);

        assertEquals("none", room.dismissed());
        room.received(member, "MEETING_CLOSED");
        // Ending as host releases the channel on the backend.
        assertTrue(member.get("meeting/info?meetingId=" + meetingId).getJSONObject("data").getBoolean("releaseChannel"));
    }

    @Test
    public void meetingClosedByTheHostClosesTheScreen() throws Exception {
        Peer host = room.user("8160000000207");
        JSONObject data = room.joinMeetingOf("8160000000107", host);

        // The host leaves through the backend route, not through this screen; the member's screen
        // must close and show the ended toast.
        host.get("meeting/leave?meetingId=" + data.getString("meetingId"));

        assertEquals("none", room.dismissed());
        assertTrue(ShadowToast.showedToast("The meeting has ended"));
    }

    @Test
    public void meetingInProgressElsewhereIsLeftAndTheCreateRepeated() throws Exception {
        // Accepting the dialog leaves the old meeting and repeats the create, so a new meeting
        // screen is awaited.
        String old = createWhileInAMeetingElsewhere("8160000000108", R.id.new_meeting_ok_btn_textiew);
        room.meeting = room.app.awaitMeeting();

        assertNotNull(room.meeting);
        assertNotEquals(old, room.local().meetingId);
        assertNotNull(room.tile(108));
        // The meeting from the other device is released once the user agrees to leave it.
        assertTrue(room.user("8160000000108").get("meeting/info?meetingId=" + old).getJSONObject("data").getBoolean("releaseChannel"));
    }

    @Test
    public void meetingInProgressElsewhereKeptWhenTheDialogIsCancelled() throws Exception {
        String old = createWhileInAMeetingElsewhere("8160000000110", R.id.new_meeting_cancel_btn_textiew);

        // Cancelling dismisses this screen and leaves the other meeting running.
        assertEquals("none", room.dismissed());
        assertFalse(room.user("8160000000110").get("meeting/info?meetingId=" + old).getJSONObject("data").getBoolean("releaseChannel"));
    }

    @Test
    public void restoredScreenRejoinsTheSavedRoom() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000000109", false, false);
        String meetingId = room.local().meetingId;
        Bundle saved = new Bundle();
        // The saved bundle feeds the rebuilt activity, which is created from the same intent after
        // the first one finished.
        meeting.onSaveInstanceState(saved);
        meeting.finish();
        room.run(500);

        ActivityController<CocoVideoActivity> restored = Robolectric.buildActivity(CocoVideoActivity.class, meeting.getIntent())
                .create(saved).start().postCreate(saved).resume().visible();
        room.meeting = restored.get();
        // The hidden loading view marks the end of the rejoin; up to 15 seconds are allowed.
        room.until(() -> room.meeting.findViewById(R.id.load_view).getVisibility() == View.GONE, 15000);

        // The restored screen joins the saved meeting rather than creating a new one.
        assertEquals("join", room.local().type);
        assertEquals(meetingId, room.local().meetingId);
        assertNotNull(room.tile(109));
        // The rebuilt activity is finished so it does not outlive this test.
        restored.get().finish();
    }

    @Test
    public void aSecondScreenBroughtToFrontLeavesTheRunningMeetingAlone() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000000113", false, false);
        // A second launch flagged as brought-to-front must neither replace nor finish the meeting
        // screen.
        room.app.host.launch(new Intent(meeting, CocoVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        room.run(500);

        assertTrue(room.app.host.top() == meeting && !meeting.isFinishing());
        assertNotNull(room.tile(113));
        // A peer joining afterwards still gets a tile, showing the meeting kept running.
        room.peer("8160000000213", "Ivy", false, false);
        room.until(() -> room.tile(213) != null);
    }

    /**
     * The user's meeting runs on another device (created there as Gus); a create from this phone asks
     * whether to leave it, and this button answers. The other meeting's id.
     */
    private String createWhileInAMeetingElsewhere(String userId, int answer) throws Exception {
        room.start(userId);
        // Creating through the backend as the same user puts that user in a meeting before the
        // phone's create starts.
        String old = room.user(userId).createMeeting(new JSONObject().put("name", "Gus")).getString("meetingId");
        room.startCreate();
        // The create is expected to ask first; the wait up to 15 seconds is for the dialog that
        // holds the answer button.
        room.until(() -> dialogWith(answer) != null, 15000);
        room.touchDialog(answer);
        return old;
    }
}
