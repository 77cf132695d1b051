/*
 * Pushes CLOSE_COUNT_DOWN and LEAVE_MEETING events into a meeting through room.push, with a null
 * target or one user id, and checks the screen's reaction. A positive countdown in seconds starts
 * the timer and -1 stops it.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import belletec.coco.R;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The meeting time limit: the countdown from the join data or from CLOSE_COUNT_DOWN, its bar, the
 * banner of the last 30 seconds, and the leave at zero.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingCountdownTest {
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void countdownFromTheJoinDataShowsTheBarUntilItIsStopped() throws Exception {
        room.start("8160000000121");
        JSONObject data = room.user("8160000000221").createMeeting(new JSONObject().put("name", "Hal"));
        String meetingId = data.getString("meetingId");
        // Pushed before this user joins, so the countdown must come from the join data rather than
        // from a live event.
        room.push(meetingId, null, "CLOSE_COUNT_DOWN", new JSONObject().put("countdown", 600));

        CocoVideoActivity meeting = room.join(data.getString("channelId"), "", false, false);

        View bar = meeting.findViewById(R.id.countDown_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        String text = ((TextView) meeting.findViewById(R.id.countDown_TextView)).getText().toString();
        // 600 seconds reads as 10:00, but some seconds pass before the text is read, so only the
        // 09 minute is fixed; the double space and trailing space are part of the text.
        assertTrue(text, text.matches("Meeting ends in  09:\\d\\d "));

        room.push(meetingId, null, "CLOSE_COUNT_DOWN", new JSONObject().put("countdown", -1));
        // Up to ten seconds are allowed for the stop to hide the bar.
        room.until(() -> bar.getVisibility() == View.GONE, 10000);

        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void closeCountdownShowsTheBannerAndLeavesOnceAtZero() throws Exception {
        Peer host = room.user("8160000000222");
        String meetingId = room.joinMeetingOf("8160000000122", host).getString("meetingId");
        CocoVideoActivity meeting = room.meeting;

        // A 5-second countdown falls inside the last 30 seconds, so the banner shows instead of
        // the bar, as the GONE check on countDown_layout confirms.
        room.push(meetingId, null, "CLOSE_COUNT_DOWN", new JSONObject().put("countdown", 5));
        // The stand-in would close the meeting itself at zero; stopped there (the -1 goes to the host only),
        // the app's own countdown is what ends its stay.
        room.push(meetingId, "8160000000222", "CLOSE_COUNT_DOWN", new JSONObject().put("countdown", -1));
        View banner = meeting.findViewById(R.id.countDown_layout_another);
        room.until(() -> banner.getVisibility() == View.VISIBLE, 5000);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, meeting.findViewById(R.id.countDown_layout).getVisibility());
        String text = ((TextView) meeting.findViewById(R.id.countDown_TextView_another)).getText().toString();
        // At 5 seconds or less the text reads 00:0 followed by one digit.
        assertTrue(text, text.matches("Meeting ends in  00:0\\d "));
        assertEquals("none", room.dismissed());
        // The extra 2.5 seconds let any repeated leave happen; the count below must still be
        // exactly one meeting_dismiss call to the Dart side.
        room.run(2500);
        assertEquals(1, room.app.toDart.stream().filter(call -> call[0].equals("meeting_dismiss")).count());
        JSONObject info = host.get("meeting/info?meetingId=" + meetingId).getJSONObject("data");
        // This member leaving does not release the channel, and only the host remains a member.
        assertFalse(info.getBoolean("releaseChannel"));
        assertEquals("[\"8160000000222\"]", info.getJSONArray("members").toString());
    }

    @Test
    public void leaveForTheClosingCountdownEndsTheStay() throws Exception {
        JSONObject data = room.joinMeetingOf("8160000000123", room.user("8160000000223"));

        // The uid here is not the local user's (123), yet a leave tagged from
        // Meeting.closeCountdown still ends the stay.
        room.push(data.getString("meetingId"), null, "LEAVE_MEETING", new JSONObject().put("uid", "8160000000323").put("from", "Meeting.closeCountdown"));

        assertEquals("none", room.dismissed());
    }
}
