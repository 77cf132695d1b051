package belletec.coco.activity;

import static belletec.coco.activity.MeetingTestSteps.dialogWith;
import static belletec.coco.activity.MeetingTestSteps.dismissed;
import static belletec.coco.activity.MeetingTestSteps.mediaReportsUser;
import static belletec.coco.activity.MeetingTestSteps.received;
import static belletec.coco.activity.MeetingTestSteps.rtcEvents;
import static belletec.coco.activity.MeetingTestSteps.sendCreate;
import static belletec.coco.activity.MeetingTestSteps.sendJoin;
import static belletec.coco.activity.MeetingTestSteps.start;
import static belletec.coco.activity.MeetingTestSteps.tap;
import static belletec.coco.activity.MeetingTestSteps.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import belletec.coco.CocoApplication;
import belletec.coco.R;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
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
    private AppDriver app;

    @After
    public void closeOpenScreen() {
        MeetingTestSteps.closeOpenScreen(app);
    }

    @Test
    public void createOpensTheNewRoomInItsChannel() throws Exception {
        app = start("8160000000101");
        List<String> rtc = rtcEvents();
        CocoVideoActivity meeting = app.createMeeting("8160000000101", "Ann", true, false);

        assertNotNull(meeting);
        String roomId = CocoApplication.instance().local().roomId;
        JSONObject check = new Peer(app.origin, "8160000000191").get("meeting/getByChannelId?channelId=" + roomId).getJSONObject("data");
        assertEquals(CocoApplication.instance().local().meetingId, check.getString("meetingId"));
        assertFalse(check.getBoolean("releaseChannel"));
        assertTrue(rtc.contains("join " + roomId));
        assertEquals(roomId.substring(5), ((TextView) meeting.findViewById(R.id.title)).getText().toString());
        View own = tile(meeting, 101);
        assertNotNull(own);
        assertTrue(own.findViewById(R.id.mkf).isActivated());
        assertTrue(meeting.findViewById(R.id.mkf).isActivated());
        assertTrue(((TextView) meeting.findViewById(R.id.cyName)).getText().toString().contains("(1)"));
    }

    @Test
    public void joinShowsTheMembersWithTheirMicAndCamera() throws Exception {
        app = start("8160000000102");
        Peer host = new Peer(app.origin, "8160000000202");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal").put("voice", true).put("video", true)).getJSONObject("data");
        host.connect(room.getString("meetingId"), "JOIN_MEETING");

        CocoVideoActivity meeting = app.joinMeeting("8160000000102", "Bea", room.getString("channelId"), "", false, false);
        mediaReportsUser(app, 202);

        assertNotNull(meeting);
        assertEquals(room.getString("meetingId"), CocoApplication.instance().local().meetingId);
        View hostTile = tile(meeting, 202);
        assertNotNull(hostTile);
        assertEquals("Hal", ((TextView) hostTile.findViewById(R.id.name)).getText().toString());
        assertTrue(hostTile.findViewById(R.id.mkf).isActivated());
        assertEquals(View.GONE, hostTile.findViewById(R.id.head).getVisibility());
        View own = tile(meeting, 102);
        assertFalse(own.findViewById(R.id.mkf).isActivated());
        assertEquals(View.VISIBLE, own.findViewById(R.id.head).getVisibility());
        assertTrue(((TextView) meeting.findViewById(R.id.cyName)).getText().toString().contains("(2)"));
        assertEquals("8160000000102", received(app, host, "JOIN_MEETING").getString("uid"));
        host.close();
    }

    @Test
    public void joinWithThePasswordEntersAndAWrongOneShowsTheServersAnswer() throws Exception {
        app = start("8160000000103");
        Peer host = new Peer(app.origin, "8160000000203");
        String channel = host.post("meeting/create", new JSONObject().put("name", "Hal").put("pass", "4321")).getJSONObject("data").getString("channelId");

        sendJoin(app, "8160000000103", channel, "1234", "member");
        assertEquals("none", dismissed(app));
        assertTrue(ShadowToast.showedToast("1001  wrong password"));

        CocoVideoActivity meeting = app.joinMeeting("8160000000103", "Cid", channel, "4321", false, false);
        mediaReportsUser(app, 203);
        assertNotNull(meeting);
        assertEquals(channel, CocoApplication.instance().local().roomId);
        assertNotNull(tile(meeting, 203));
    }

    @Test
    public void joinAReleasedChannelToastsAndCloses() throws Exception {
        app = start("8160000000104");
        Peer host = new Peer(app.origin, "8160000000204");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        host.get("meeting/leave?meetingId=" + room.getString("meetingId"));

        sendJoin(app, "8160000000104", room.getString("channelId"), "", "member");

        assertEquals("none", dismissed(app));
        assertEquals("The meeting has ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberLeavesThroughTheQuitDialog() throws Exception {
        app = start("8160000000105");
        Peer host = new Peer(app.origin, "8160000000205");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        String meetingId = room.getString("meetingId");
        CocoVideoActivity meeting = app.joinMeeting("8160000000105", "Dan", room.getString("channelId"), "", false, false);
        host.connect(meetingId, "LEAVE_MEETING");
        List<String> rtc = rtcEvents();

        meeting.findViewById(R.id.quit).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.leave_members_ok_btn_textiew);

        assertEquals("none", dismissed(app));
        assertEquals("8160000000105", received(app, host, "LEAVE_MEETING").getString("uid"));
        assertTrue(rtc.contains("leave"));
        JSONObject info = host.get("meeting/info?meetingId=" + meetingId).getJSONObject("data");
        assertFalse(info.getBoolean("releaseChannel"));
        assertFalse(info.getJSONArray("members").toString().contains("8160000000105"));
        host.close();
    }

    @Test
    public void hostEndsTheMeetingForEveryone() throws Exception {
        app = start("8160000000106");
        CocoVideoActivity meeting = app.createMeeting("8160000000106", "Eve", false, false);
        String meetingId = CocoApplication.instance().local().meetingId;
        Peer member = new Peer(app.origin, "8160000000206");
        member.post("meeting/join", new JSONObject().put("channelId", CocoApplication.instance().local().roomId).put("name", "Max"));
        member.connect(meetingId, "MEETING_CLOSED");

        meeting.findViewById(R.id.quit).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.leave_owner_end_btn_textiew);

        assertEquals("none", dismissed(app));
        received(app, member, "MEETING_CLOSED");
        assertTrue(member.get("meeting/info?meetingId=" + meetingId).getJSONObject("data").getBoolean("releaseChannel"));
        member.close();
    }

    @Test
    public void meetingClosedByTheHostClosesTheScreen() throws Exception {
        app = start("8160000000107");
        Peer host = new Peer(app.origin, "8160000000207");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        app.joinMeeting("8160000000107", "Flo", room.getString("channelId"), "", false, false);

        host.get("meeting/leave?meetingId=" + room.getString("meetingId"));

        assertEquals("none", dismissed(app));
        assertTrue(ShadowToast.showedToast("The meeting has ended"));
    }

    @Test
    public void meetingInProgressElsewhereIsLeftAndTheCreateRepeated() throws Exception {
        app = start("8160000000108");
        Peer sameUser = new Peer(app.origin, "8160000000108");
        JSONObject old = sameUser.post("meeting/create", new JSONObject().put("name", "Gus")).getJSONObject("data");

        sendCreate(app, "8160000000108");
        app.host.runUntil(() -> dialogWith(R.id.new_meeting_ok_btn_textiew) != null, 15000);
        tap(dialogWith(R.id.new_meeting_ok_btn_textiew), R.id.new_meeting_ok_btn_textiew);
        CocoVideoActivity meeting = app.awaitMeeting();

        assertNotNull(meeting);
        assertNotEquals(old.getString("meetingId"), CocoApplication.instance().local().meetingId);
        assertNotNull(tile(meeting, 108));
        assertTrue(sameUser.get("meeting/info?meetingId=" + old.getString("meetingId")).getJSONObject("data").getBoolean("releaseChannel"));
    }

    @Test
    public void meetingInProgressElsewhereKeptWhenTheDialogIsCancelled() throws Exception {
        app = start("8160000000110");
        Peer sameUser = new Peer(app.origin, "8160000000110");
        JSONObject old = sameUser.post("meeting/create", new JSONObject().put("name", "Gus")).getJSONObject("data");

        sendCreate(app, "8160000000110");
        app.host.runUntil(() -> dialogWith(R.id.new_meeting_cancel_btn_textiew) != null, 15000);
        tap(dialogWith(R.id.new_meeting_cancel_btn_textiew), R.id.new_meeting_cancel_btn_textiew);

        assertEquals("none", dismissed(app));
        assertFalse(sameUser.get("meeting/info?meetingId=" + old.getString("meetingId")).getJSONObject("data").getBoolean("releaseChannel"));
    }

    @Test
    public void restoredScreenRejoinsTheSavedRoom() throws Exception {
        app = start("8160000000109");
        CocoVideoActivity meeting = app.createMeeting("8160000000109", "Hue", false, false);
        String meetingId = CocoApplication.instance().local().meetingId;
        Bundle saved = new Bundle();
        meeting.onSaveInstanceState(saved);
        meeting.finish();
        app.host.run(500);

        ActivityController<CocoVideoActivity> restored = Robolectric.buildActivity(CocoVideoActivity.class, meeting.getIntent())
                .create(saved).start().postCreate(saved).resume().visible();
        app.host.runUntil(() -> restored.get().findViewById(R.id.load_view).getVisibility() == View.GONE, 15000);

        assertEquals("join", CocoApplication.instance().local().type);
        assertEquals(meetingId, CocoApplication.instance().local().meetingId);
        assertNotNull(tile(restored.get(), 109));
        restored.get().finish();
    }
}
