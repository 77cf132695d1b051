package belletec.coco.activity;

import static belletec.coco.activity.MeetingTestSteps.dialogWith;
import static belletec.coco.activity.MeetingTestSteps.dismissed;
import static belletec.coco.activity.MeetingTestSteps.sendJoin;
import static belletec.coco.activity.MeetingTestSteps.start;
import static belletec.coco.activity.MeetingTestSteps.stub;
import static belletec.coco.activity.MeetingTestSteps.tap;
import static belletec.coco.activity.MeetingTestSteps.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import belletec.coco.CocoApplication;
import belletec.coco.R;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.After;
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
    private AppDriver app;

    @After
    public void closeOpenScreen() {
        MeetingTestSteps.closeOpenScreen(app);
    }

    @Test
    public void membersJoiningAndLeavingChangeTheTilesAndTheCount() throws Exception {
        app = start("8160000000111");
        CocoVideoActivity meeting = app.createMeeting("8160000000111", "Ann", false, false);
        Peer ivy = member("8160000000211", "Ivy");
        Peer jo = member("8160000000311", "Jo");

        ivy.emit("JOIN_MEETING", new JSONObject().put("id", meetingId()).put("voice", true).put("video", false));
        jo.emit("JOIN_MEETING", new JSONObject().put("id", meetingId()).put("voice", false).put("video", false));
        app.host.runUntil(() -> tile(meeting, 211) != null && tile(meeting, 311) != null, 10000);

        assertTrue(tile(meeting, 211).findViewById(R.id.mkf).isActivated());
        assertFalse(tile(meeting, 311).findViewById(R.id.mkf).isActivated());
        assertEquals("Participants (3) ", ((TextView) meeting.findViewById(R.id.cyName)).getText().toString());
        assertTrue(ShadowToast.showedToast("Ivy joined the meeting"));

        ivy.emit("LEAVE_MEETING");
        app.host.runUntil(() -> tile(meeting, 211) == null, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ivy"));
        jo.close();
        app.host.runUntil(() -> tile(meeting, 311) == null, 10000);

        assertNull(tile(meeting, 211));
        assertNull(tile(meeting, 311));
        assertEquals("Participants (1) ", ((TextView) meeting.findViewById(R.id.cyName)).getText().toString());
        ivy.close();
    }

    @Test
    public void hostLeavingTakesTheMembersOut() throws Exception {
        app = start("8160000000116");
        Peer host = new Peer(app.origin, "8160000000216");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        host.connect(room.getString("meetingId"));
        app.joinMeeting("8160000000116", "Eve", room.getString("channelId"), "", false, false);

        host.emit("LEAVE_MEETING");

        assertEquals("none", dismissed(app));
        host.close();
    }

    @Test
    public void removedByTheHostLeavesTheMeeting() throws Exception {
        app = start("8160000000112");
        Peer host = new Peer(app.origin, "8160000000212");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        host.connect(room.getString("meetingId"));
        app.joinMeeting("8160000000112", "Bea", room.getString("channelId"), "", false, false);

        host.emit("FORCED_TO_LEAVE_MEETING", "8160000000112");

        assertEquals("none", dismissed(app));
        assertTrue(ShadowToast.showedToast("You were removed from the meeting"));
        JSONObject info = host.get("meeting/info?meetingId=" + room.getString("meetingId")).getJSONObject("data");
        assertEquals("[\"8160000000212\"]", info.getJSONArray("members").toString());
        host.close();
    }

    @Test
    public void loggedInElsewhereLeavesWithLogOutOtherClient() throws Exception {
        app = start("8160000000113");
        app.createMeeting("8160000000113", "Cid", false, false);

        stub(app, "push", new JSONObject().put("uid", "8160000000113").put("event", "MOBILE_LOGOUT_OTHER_CLIENT").put("data", new JSONObject()));

        assertEquals("log_out_other_client", dismissed(app));
    }

    @Test
    public void guestLeavesFromTheInviteCardToLogIn() throws Exception {
        app = start("8160000000114");
        Peer host = new Peer(app.origin, "8160000000214");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        sendJoin(app, "8160000000114", room.getString("channelId"), "", "anonymous");
        CocoVideoActivity meeting = app.awaitMeeting();
        assertEquals("***-***-***", ((TextView) meeting.findViewById(R.id.title)).getText().toString());

        meeting.findViewById(R.id.title).performClick();
        app.host.runUntil(() -> dialogWith(R.id.anonymous_ok_btn_textiew) != null, 5000);
        tap(dialogWith(R.id.anonymous_ok_btn_textiew), R.id.anonymous_ok_btn_textiew);

        assertEquals("login", dismissed(app));
        JSONObject info = host.get("meeting/info?meetingId=" + room.getString("meetingId")).getJSONObject("data");
        assertEquals("[\"8160000000214\"]", info.getJSONArray("members").toString());
    }

    /** A member who joins the app's meeting over HTTP and connects its socket. */
    private Peer member(String id, String name) throws Exception {
        Peer peer = new Peer(app.origin, id);
        peer.post("meeting/join", new JSONObject().put("channelId", CocoApplication.instance().local().roomId).put("name", name));
        return peer.connect(meetingId());
    }

    private static String meetingId() {
        return CocoApplication.instance().local().meetingId;
    }

    @Test
    public void planLimitUpgradeLeavesForTheVipPage() throws Exception {
        app = start("8160000000115");
        stub(app, "restrict", new JSONObject().put("uid", "8160000000115").put("restrict", new JSONObject()
                .put("title", "Limit reached").put("content", "Free meetings last 40 minutes").put("cancel", "Later").put("upgrade", "Upgrade")));
        app.createMeeting("8160000000115", "Dan", false, false);
        assertNotNull(dialogWith(R.id.joinLimited_ok_btn_textiew));
        assertEquals("Limit reached", ((TextView) dialogWith(R.id.joinLimited_title).findViewById(R.id.joinLimited_title)).getText().toString());

        tap(dialogWith(R.id.joinLimited_ok_btn_textiew), R.id.joinLimited_ok_btn_textiew);

        assertEquals("navigateto_vip-index", dismissed(app));
    }
}
