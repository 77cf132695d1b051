/*
 * Opens meeting screens through start_create_meeting, start_private_meeting and start_join_meeting
 * and checks the extras of the CocoVideoActivity intent and the room number shown in its title.
 * Join tests first create a real meeting with a Peer acting as host, so the backend knows the
 * channel. Closing a screen, or failing to join, must send meeting_dismiss with next "none" to the
 * Flutter side. Each test starts with media permissions granted and setup done for its user.
 */
package com.calvovia.uzmeet;

import static com.calvovia.uzmeet.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import belletec.coco.activity.CocoVideoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** start_create_meeting, start_private_meeting and start_join_meeting, and meeting_dismiss when the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class MeetingCallsTest {
    @Test
    public void createMeetingOpensTheMeetingScreenAndItsCloseIsReported() {
        AppDriver app = start("8160000000931");
        CocoVideoActivity meeting = app.createMeeting("8160000000931", "Bob", true, false);
        assertNotNull(meeting);
        Intent extras = meeting.getIntent();
        assertEquals("create", extras.getStringExtra("type"));
        // uid is the user id with its leading 8160 dropped, read as an int: "8160000000931" gives
        // 931.
        assertEquals(931, extras.getIntExtra("uid", 0));
        assertEquals("Bob", extras.getStringExtra("name"));
        assertEquals(app.origin + "/head.png", extras.getStringExtra("head"));
        assertEquals("8160000000931", extras.getStringExtra("token"));
        assertEquals("device-8160000000931", extras.getStringExtra("deviceId"));
        assertEquals("member", extras.getStringExtra("userType"));
        // The microphone and camera flags follow the two booleans passed to createMeeting, and
        // isMy is set for the user's own meeting.
        assertTrue(extras.getBooleanExtra("isMkf", false) && !extras.getBooleanExtra("isSxt", true) && extras.getBooleanExtra("isMy", false));
        assertEquals(1, extras.getIntExtra("role", 0));
        TextView title = meeting.findViewById(belletec.coco.R.id.title);
        // The title shows the room as three groups of three digits, e.g. 123-456-789.
        assertTrue(title.getText().toString(), title.getText().toString().matches("\\d{3}-\\d{3}-\\d{3}"));
        leave(meeting);
        // Leaving sends meeting_dismiss with next "none".
        assertEquals(map("next", "none"), app.awaitDart("meeting_dismiss", 15000));
    }

    @Test
    public void privateMeetingOpensOnTheUsersOwnChannel() {
        AppDriver app = start("8160000000932");
        app.call("start_private_meeting", map("userId", "8160000000932", "nickname", "Cy", "token", "8160000000932",
                "deviceId", "device-8160000000932", "userType", "member", "userChannelId", "555000932",
                "openCamera", false, "openMicrophone", false));
        CocoVideoActivity meeting = app.awaitMeeting();
        assertNotNull(meeting);
        assertEquals("create", meeting.getIntent().getStringExtra("type"));
        // userChannelId 555000932 is shown as 555-000-932.
        assertEquals("555-000-932", ((TextView) meeting.findViewById(belletec.coco.R.id.title)).getText().toString());
    }

    @Test
    public void joinMeetingNormalisesTheChannelIdAndJoinsTheRoom() throws Exception {
        AppDriver app = start("8160000000933");
        Peer host = new Peer(app.origin, "8160000000934");
        JSONObject created = host.createMeeting(new JSONObject().put("name", "Host"));
        String channelId = created.getString("channelId");
        // A channel id like "8160-123-456-789" becomes "123 456 789": the prefix is cut off and
        // the dashes become spaces, which the join must turn back into the full id.
        String spaced = channelId.substring(5).replace("-", " ");
        CocoVideoActivity meeting = app.joinMeeting("8160000000933", "Dee", spaced, "", false, false);
        assertNotNull(meeting);
        Intent extras = meeting.getIntent();
        assertEquals("join", extras.getStringExtra("type"));
        assertEquals(channelId, extras.getStringExtra("roomid"));
        assertEquals(933, extras.getIntExtra("uid", 0));
        assertEquals("app", extras.getStringExtra("from"));
        // The title shows the id without its "8160-" prefix.
        assertEquals(channelId.substring(5), ((TextView) meeting.findViewById(belletec.coco.R.id.title)).getText().toString());
    }

    @Test
    public void joinKeepsAn8160InsideTheRoomNumberAndTheUserId() throws Exception {
        AppDriver app = start("8160000081606");
        Peer host = new Peer(app.origin, "8160000000936");
        String channelId = host.createMeeting(new JSONObject().put("name", "Host").put("userChannelId", "123816045")).getString("channelId");
        // userChannelId 123816045 becomes 8160-123-816-045; the inner 8160 stays part of the room
        // number.
        assertEquals("8160-123-816-045", channelId);
        // Joining with "123816045" must restore the prefix without taking the inner 8160 as a
        // prefix.
        CocoVideoActivity meeting = app.joinMeeting("8160000081606", "Eve", "123816045", "", false, false);
        assertNotNull(meeting);
        assertEquals(channelId, meeting.getIntent().getStringExtra("roomid"));
        // For "8160000081606" only the leading 8160 is dropped, so uid is 81606 and not 6.
        assertEquals(81606, meeting.getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void joiningAnUnknownChannelClosesTheMeetingScreen() {
        AppDriver app = start("8160000000935");
        app.call("start_join_meeting", map("userId", "8160000000935", "nickname", "Ann", "headimgurl", app.origin + "/a.png",
                "token", "8160000000935", "deviceId", "device-935", "channelId", "999 999 999", "userType", "member",
                "password", "", "from", "app", "openCamera", false, "openMicrophone", true));
        // Channel 999 999 999 was never created, so the screen closes itself and reports next
        // "none" within 20 s.
        assertEquals(map("next", "none"), app.awaitDart("meeting_dismiss", 20000));
        // The main activity is back on top.
        assertTrue(app.host.top() == app.main);
    }

    private static AppDriver start(String userId) {
        AppDriver app = new AppDriver();
        // Permissions are granted before setUp, as for any test that opens a meeting screen.
        app.grantMediaPermissions();
        app.setUp(userId);
        return app;
    }

    /** Back key, then "leave" in the quit dialog, as the user closes the meeting screen. */
    private static void leave(CocoVideoActivity meeting) {
        meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The quit dialog is taken as the latest dialog shown, so it must be the one opened by the
        // back key.
        View leave = ShadowDialog.getLatestDialog().findViewById(belletec.coco.R.id.leave_owner_leave_btn_textiew);
        leave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        leave.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
