package belletec.coco.activity;

import static belletec.coco.activity.MeetingTestSteps.dismissed;
import static belletec.coco.activity.MeetingTestSteps.start;
import static belletec.coco.activity.MeetingTestSteps.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import belletec.coco.R;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The meeting time limit: the countdown from the join data or from CLOSE_COUNT_DOWN, its bar, the
 * banner of the last 30 seconds, and the leave at zero.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingCountdownTest {
    private AppDriver app;

    @After
    public void closeOpenScreen() {
        MeetingTestSteps.closeOpenScreen(app);
    }

    @Test
    public void countdownFromTheJoinDataShowsTheBarUntilItIsStopped() throws Exception {
        app = start("8160000000121");
        Peer host = new Peer(app.origin, "8160000000221");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        String meetingId = room.getString("meetingId");
        stub(app, "push", new JSONObject().put("meetingId", meetingId).put("event", "CLOSE_COUNT_DOWN").put("data", new JSONObject().put("countdown", 600)));

        CocoVideoActivity meeting = app.joinMeeting("8160000000121", "Ann", room.getString("channelId"), "", false, false);

        View bar = meeting.findViewById(R.id.countDown_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        String text = ((TextView) meeting.findViewById(R.id.countDown_TextView)).getText().toString();
        assertTrue(text, text.matches("Meeting ends in  09:\\d\\d "));

        stub(app, "push", new JSONObject().put("meetingId", meetingId).put("event", "CLOSE_COUNT_DOWN").put("data", new JSONObject().put("countdown", -1)));
        app.host.runUntil(() -> bar.getVisibility() == View.GONE, 10000);

        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void closeCountdownShowsTheBannerAndLeavesOnceAtZero() throws Exception {
        app = start("8160000000122");
        Peer host = new Peer(app.origin, "8160000000222");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        String meetingId = room.getString("meetingId");
        CocoVideoActivity meeting = app.joinMeeting("8160000000122", "Bea", room.getString("channelId"), "", false, false);

        stub(app, "push", new JSONObject().put("meetingId", meetingId).put("event", "CLOSE_COUNT_DOWN").put("data", new JSONObject().put("countdown", 5)));
        // The stand-in would close the meeting itself at zero; stopped there (the -1 goes to the host only),
        // the app's own countdown is what ends its stay.
        stub(app, "push", new JSONObject().put("meetingId", meetingId).put("uid", "8160000000222").put("event", "CLOSE_COUNT_DOWN").put("data", new JSONObject().put("countdown", -1)));
        View banner = meeting.findViewById(R.id.countDown_layout_another);
        app.host.runUntil(() -> banner.getVisibility() == View.VISIBLE, 5000);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, meeting.findViewById(R.id.countDown_layout).getVisibility());
        String text = ((TextView) meeting.findViewById(R.id.countDown_TextView_another)).getText().toString();
        assertTrue(text, text.matches("Meeting ends in  00:0\\d "));
        assertEquals("none", dismissed(app));
        app.host.run(2500);
        assertEquals(1, app.toDart.stream().filter(call -> call[0].equals("meeting_dismiss")).count());
        JSONObject info = host.get("meeting/info?meetingId=" + meetingId).getJSONObject("data");
        assertFalse(info.getBoolean("releaseChannel"));
        assertEquals("[\"8160000000222\"]", info.getJSONArray("members").toString());
    }

    @Test
    public void leaveForTheClosingCountdownEndsTheStay() throws Exception {
        app = start("8160000000123");
        Peer host = new Peer(app.origin, "8160000000223");
        JSONObject room = host.post("meeting/create", new JSONObject().put("name", "Hal")).getJSONObject("data");
        String meetingId = room.getString("meetingId");
        app.joinMeeting("8160000000123", "Cid", room.getString("channelId"), "", false, false);

        stub(app, "push", new JSONObject().put("meetingId", meetingId).put("event", "LEAVE_MEETING")
                .put("data", new JSONObject().put("uid", "8160000000323").put("from", "Meeting.closeCountdown")));

        assertEquals("none", dismissed(app));
    }
}
