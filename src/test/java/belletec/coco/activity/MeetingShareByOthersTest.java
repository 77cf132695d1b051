/*
 * Drives the meeting screen from the side of other members. Each test hosts or joins a meeting
 * through the MeetingRoom rule. Peer objects then post to the backend or emit socket events as Bob
 * or a teacher. The test waits on the screen and on the app's data manager for the result: the
 * toast naming the sharer, page 0 holding the share or the board, or page 1 with the video tiles.
 * classOf builds an education-scene class with a connected teacher, so the board is already on
 * page 0 before any share event arrives.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another member shares the screen or the whiteboard while this phone is in the meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareByOthersTest {
    /**
     * Each test reaches the activity, the local data, the page index and the peers through this
     * rule instead of keeping its own state.
     */
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void othersScreenShareFillsPageZeroAndItsStopBringsTheVideoPageBack() throws Exception {
        // Hosts a meeting as user 8160000012041 with microphone and camera off.
        CocoVideoActivity meeting = room.hosted("8160000012041", false, false);
        // Bob joins as a peer and is given the two share event names, which room.received and
        // bob.events read back in the other share tests.
        Peer bob = room.peer("8160000012042", "Bob", false, false, "SHARE_SCREEN_CAPTURE", "SHARE_WHITE_BOARD");
        // The toast is Bob's name followed by this resource string, so the expected text is built
        // from the resource the app uses.
        String sharing = meeting.getString(R.string.msg_sharing_mobile);

        // errcode 0 is the backend's success answer; any other value means the share was refused
        // before the app saw anything.
        assertEquals(0, room.shareScreen(bob).getInt("errcode"));
        room.until("toast names the sharer", () -> ShadowToast.showedToast("Bob" + sharing), 15000);
        // While the share view is being prepared, the loading view covers the screen and shows the
        // switching text through the activity's static load_text.
        View loading = meeting.findViewById(R.id.load_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(meeting.getString(R.string.msg_switching_share_mobile), CocoVideoActivity.load_text.getText().toString());
        // Page 0 must hold exactly one child in the share view; isShown also needs every ancestor
        // to be visible, so the share must be on screen and not merely present.
        room.until("the share on page 0", () -> room.page() == 0 && shareView(meeting) != null
                && shareView(meeting).isShown() && shareView(meeting).getChildCount() == 1, 15000);

        // Bob stops his share himself through the backend, addressed by the app's local meeting
        // id.
        assertEquals(0, bob.post("meeting/stop/share", new JSONObject().put("id", room.local().meetingId)).getInt("errcode"));
        // The stop takes the pager back to page 1, where this phone's tile 12041 (the number the
        // tests use for user 8160000012041) must show again.
        room.until("the video page back", () -> room.page() == 1 && room.tile(12041) != null && room.tile(12041).isShown(), 15000);
        // The share view may be removed or only hidden; either one counts as gone.
        assertTrue(shareView(meeting) == null || !shareView(meeting).isShown());
        // Besides the view, the local isShare flag must be cleared.
        assertFalse(room.local().isShare);
    }

    @Test
    public void joiningWhileAMemberSharesNamesTheSharer() throws Exception {
        // A separate user creates the meeting through the backend alone, so the share exists
        // before the app on this phone starts.
        JSONObject data = room.user("8160000012054").createMeeting(new JSONObject().put("name", "Boss"));
        Peer bob = room.user("8160000012055");
        // Bob joins and shares his screen entirely over HTTP, with shareId 20131101 and isShare
        // true.
        assertEquals(0, bob.post("meeting/join", new JSONObject().put("channelId", data.getString("channelId")).put("name", "Bob")).getInt("errcode"));
        assertEquals(0, bob.post("meeting/share/screen", new JSONObject().put("id", data.getString("meetingId")).put("uid", bob.id)
                .put("shareId", "20131101").put("type", "screen").put("isShare", true)).getInt("errcode"));

        // Only now does the app start, as a third user, and join by channel id with an empty
        // password.
        room.start("8160000012056");
        room.join(data.getString("channelId"), "", false, false);
        // The check comes straight after the join with no wait, so the toast must appear during
        // the join, from the share that is already running.
        assertTrue(ShadowToast.showedToast("Bob" + room.meeting.getString(R.string.msg_sharing_mobile)));
    }

    @Test
    public void othersWhiteboardShareToastNamesTheSharerThenTheBoard() throws Exception {
        // This peer gets no event names, since only the toast is checked.
        room.hosted("8160000012043", false, false);
        Peer bob = room.peer("8160000012044", "Bob", false, false);
        // The whiteboard share sends only the meeting id and isShare, with no uid or shareId.
        assertEquals(0, bob.post("meeting/share/whiteboard", new JSONObject().put("id", room.local().meetingId).put("isShare", true)).getInt("errcode"));
        // The expected text here is a literal English string, unlike the screen-share toast, which
        // is built from a resource.
        room.until("toast names the sharer, then the board", () -> ShadowToast.showedToast("Bob is sharing: Whiteboard"), 15000);
    }

    @Test
    public void shareStopAfterTheTeacherDroppedOffEndsTheShare() throws Exception {
        // The app user joins the teacher's class as a pupil; the teacher peer stays connected
        // until it is closed below.
        Peer teacher = classOf("8160000012045", "8160000012046");
        Peer bob = room.peer("8160000012047", "Bob", false, false);
        assertEquals(0, room.shareScreen(bob).getInt("errcode"));
        room.until("the share on page 0", () -> room.page() == 0 && shareView(room.meeting) != null && shareView(room.meeting).getChildCount() == 1, 15000);

        // Waiting until user 12045 has left the data manager makes sure the stop request arrives
        // only after the teacher has gone.
        teacher.close();
        room.until("the teacher gone", () -> !CocoApplication.instance().dataManager().contains(12045), 15000);
        // The stop therefore arrives with no teacher present; the share has ended only when the
        // local flag is cleared and entry 20131101 has left the data manager.
        assertEquals(0, bob.post("meeting/stop/share", new JSONObject().put("id", room.local().meetingId)).getInt("errcode"));
        room.until("the share ended", () -> !room.local().isShare && !CocoApplication.instance().dataManager().contains(20131101), 15000);
    }

    @Test
    public void whiteboardStaysWithTheNewHostWhenItsCreatorDropsOff() throws Exception {
        Peer teacher = classOf("8160000012048", "8160000012049");
        Peer bob = room.peer("8160000012050", "Bob", false, false);
        // The teacher hands the host role to Bob before leaving.
        assertEquals(0, teacher.post("meeting/change/admin", new JSONObject().put("uid", bob.id).put("meetingId", room.local().meetingId)).getInt("errcode"));
        // CocoLocalData.ownerUid is static, so the wait reads the app's own view of who the new
        // host is.
        room.until("Bob is the host", () -> CocoLocalData.ownerUid == 12050, 15000);

        teacher.close();
        room.until("the teacher gone", () -> !CocoApplication.instance().dataManager().contains(12048), 15000);
        // An extra second lets late reactions to the departure run before the board is checked.
        room.run(1000);
        assertTrue("the board on page 0", room.page() == 0 && boardShown());
        // The whiteboard flag isWHite moves to Bob's user data.
        assertTrue(CocoApplication.instance().dataManager().getUserData(12050).isWHite);
    }

    @Test
    public void classBoardComesBackWhenAPupilWhoSharedTheWhiteboardLeaves() throws Exception {
        // The teacher peer is not kept, because it stays in the class for the whole test.
        classOf("8160000012051", "8160000012052");
        Peer bob = room.peer("8160000012053", "Bob", false, false);
        assertEquals(0, bob.post("meeting/share/whiteboard", new JSONObject().put("id", room.local().meetingId).put("isShare", true)).getInt("errcode"));
        room.until("Bob's share", () -> CocoApplication.instance().dataManager().contains(20131101), 15000);
        assertEquals(0, bob.post("meeting/stop/share", new JSONObject().put("id", room.local().meetingId)).getInt("errcode"));
        // Bob stops sharing first, so the pager is on page 1 when he leaves.
        room.until("the video page", () -> room.page() == 1, 15000);

        // Bob leaves through a socket event, unlike the teacher in the tests above, who closes the
        // connection.
        bob.emit("LEAVE_MEETING");
        room.until("Bob gone", () -> !CocoApplication.instance().dataManager().contains(12053), 15000);
        room.run(1000);
        // Once Bob is gone, the class board must come back on page 0 on its own.
        assertTrue("the class board on page 0", room.page() == 0 && boardShown());
    }

    /** A teacher (a Peer, connected) holds a class; the app's user joins it as a pupil and sees the board. */
    private Peer classOf(String teacherId, String userId) throws Exception {
        Peer teacher = room.user(teacherId);
        // The class uses the education scene, with members' video and voice off.
        JSONObject data = teacher.createMeeting(new JSONObject().put("title", "Class").put("name", "Teacher")
                .put("video", false).put("voice", false).put("adminVideo", true).put("scene", "education"));
        // The teacher connects and emits JOIN_MEETING, so the app finds the teacher present when
        // it joins.
        teacher.connect(data.getString("meetingId"));
        teacher.emit("JOIN_MEETING", new JSONObject().put("id", data.getString("meetingId")).put("voice", false).put("video", false)
                .put("adminVoice", true).put("adminVideo", true));
        // room.start must come before room.join, as it does in
        // joiningWhileAMemberSharesNamesTheSharer.
        room.start(userId);
        room.join(data.getString("channelId"), "", false, false);
        // Every caller relies on the class board being on page 0 at this point.
        room.until("the board on page 0", () -> room.page() == 0 && boardShown(), 15000);
        return teacher;
    }

    /**
     * Returns false when the board is not in the layout (null) as well as when it or an ancestor
     * is hidden.
     */
    private boolean boardShown() {
        View board = room.meeting.findViewById(R.id.webview_RelativeLayout);
        return board != null && board.isShown();
    }

    /**
     * Looks the view up again on every call and returns null when the activity has no such view.
     */
    private static ViewGroup shareView(CocoVideoActivity meeting) {
        return meeting.findViewById(R.id.share_owner_video);
    }
}
