/*
 * Exercises the meeting screen's bottom-bar buttons (mic, camera, speaker, switch camera) and
 * checks three things after each tap: the button's activated state, the engine values read through
 * MeetingRoom.engine, and the event a listening peer receives. The user ids share the prefix
 * 81600000, and tile takes the rest as a number, so 8160000011101 has tile 11101. Also covers
 * refused permissions, the host's mute-all and the app going to the background.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import belletec.coco.R;
import belletec.coco.download.CocotoJson;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingControlsTest {
    /**
     * As a JUnit rule, the room is set up before and torn down after each test method, so no
     * meeting state carries over between tests.
     */
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void micButtonMutesAndUnmutesForEveryone() throws Exception {
        // The mic starts on here, which the next assertion on mkf confirms.
        room.hosted("8160000011101", true, false);
        // Ann listens for USER_OPERATION_AUDIO, so each tap below can be checked by what she
        // receives.
        Peer peer = room.peer("8160000011201", "Ann", true, false, "USER_OPERATION_AUDIO");
        View mic = room.meeting.findViewById(R.id.mkf);
        assertTrue(mic.isActivated());

        room.tap(R.id.mkf);
        // The predicate identifies the event as ours by uid and as a mute by voice being false.
        room.received(peer, "USER_OPERATION_AUDIO", d -> d.optString("uid").equals("8160000011101") && !d.optBoolean("voice"));
        assertFalse(mic.isActivated());
        // A mute sets both engine values: localAudioMuted becomes true and localAudioEnabled
        // becomes false.
        assertEquals(true, MeetingRoom.engine("localAudioMuted"));
        assertEquals(false, MeetingRoom.engine("localAudioEnabled"));
        // The own tile's mic icon is polled with until instead of asserted once, since it is not
        // checked to change together with the bar button.
        room.until(() -> !room.tile(11101).findViewById(R.id.mkf).isActivated());

        room.tap(R.id.mkf);
        room.received(peer, "USER_OPERATION_AUDIO", d -> d.optString("uid").equals("8160000011101") && d.optBoolean("voice"));
        assertTrue(mic.isActivated());
        assertEquals(false, MeetingRoom.engine("localAudioMuted"));
        room.until(() -> room.tile(11101).findViewById(R.id.mkf).isActivated());
    }

    @Test
    public void cameraButtonTurnsVideoOnAndOffForEveryone() throws Exception {
        // Both mic and camera start off, so the first tap on sxt turns the camera on.
        room.hosted("8160000011102", false, false);
        Peer peer = room.peer("8160000011202", "Ann", true, false, "USER_OPERATION_VIDEO");
        View camera = room.meeting.findViewById(R.id.sxt);

        room.tap(R.id.sxt);
        room.received(peer, "USER_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011102") && d.optBoolean("video"));
        assertTrue(camera.isActivated());
        // The switch-camera button is shown only while the camera is on; it goes back to GONE at
        // the second tap.
        assertEquals(View.VISIBLE, room.meeting.findViewById(R.id.switchCamera).getVisibility());
        assertEquals(true, MeetingRoom.engine("localVideoEnabled"));
        assertEquals(false, MeetingRoom.engine("localVideoMuted"));
        // The tile is null-checked because it may not be there yet; once video shows, its head
        // avatar is hidden.
        room.until(() -> room.tile(11102) != null && room.tile(11102).findViewById(R.id.head).getVisibility() != View.VISIBLE);

        room.tap(R.id.sxt);
        room.received(peer, "USER_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011102") && !d.optBoolean("video"));
        assertFalse(camera.isActivated());
        assertEquals(View.GONE, room.meeting.findViewById(R.id.switchCamera).getVisibility());
        assertEquals(false, MeetingRoom.engine("localVideoEnabled"));
    }

    @Test
    public void refusedPermissionsLeaveMicAndCameraOff() throws Exception {
        room.hosted("8160000011103", false, false);
        Peer peer = room.peer("8160000011203", "Ann", true, false, "USER_OPERATION_AUDIO", "USER_OPERATION_VIDEO");
        // Denying both permissions before the presses makes each button raise a permission
        // request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // Each press is followed by answerPermissions(false), which refuses the request, and Ann
        // still receives an off event.
        room.press(R.id.mkf);
        room.answerPermissions(false);
        room.received(peer, "USER_OPERATION_AUDIO", d -> !d.optBoolean("voice"));
        room.press(R.id.sxt);
        room.answerPermissions(false);
        room.received(peer, "USER_OPERATION_VIDEO", d -> !d.optBoolean("video"));

        assertFalse(room.meeting.findViewById(R.id.mkf).isActivated());
        assertFalse(room.meeting.findViewById(R.id.sxt).isActivated());
        assertFalse(room.local().isOpenMic());
        assertFalse(room.local().isOpenCamera());
        // After the refusals the engine is left muted with video disabled, in step with the local
        // user's data.
        assertEquals(true, MeetingRoom.engine("localAudioMuted"));
        assertEquals(false, MeetingRoom.engine("localVideoEnabled"));
    }

    @Test
    public void hostsForbidShowsItsToastAndKeepsTheMicOff() throws Exception {
        Peer host = room.user("8160000011204");
        // Joins as a member with mic and camera off, listening for USER_OPERATION_AUDIO from the
        // host's side.
        room.joined("8160000011104", host, "", false, false, "USER_OPERATION_AUDIO");
        host.emit("MUTE_ALL", new JSONObject().put("muteAll", true));
        // Mute-all from the host is announced with the control_mute_all_mobile text.
        room.until(() -> ShadowToast.showedToast(CocotoJson.get_dl("control_mute_all_mobile")));

        // While mute-all is in force a mic tap only shows msg_mute_mobile, and both the button and
        // the user's data stay off.
        room.tap(R.id.mkf);
        assertTrue(ShadowToast.showedToast(CocotoJson.get_dl("msg_mute_mobile")));
        assertFalse(room.meeting.findViewById(R.id.mkf).isActivated());
        assertFalse(room.local().isOpenMic());

        host.emit("MUTE_ALL", new JSONObject().put("muteAll", false));
        // Lifting mute-all shows its own toast and then a confirm dialog; until waits for both.
        room.until(() -> ShadowToast.showedToast(CocotoJson.get_dl("control_unmute_all_mobile"))
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(CocotoJson.get_dl("confirm_invited_unmute_mobile"), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only accepting the dialog opens the mic and sends voice true to the host.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        room.received(host, "USER_OPERATION_AUDIO", d -> d.optString("uid").equals("8160000011104") && d.optBoolean("voice"));
        assertTrue(room.meeting.findViewById(R.id.mkf).isActivated());
    }

    @Test
    public void speakerAndSwitchCameraButtonsActOnTheEngine() throws Exception {
        // The camera starts on here so that switchCamera has a camera to act on.
        room.hosted("8160000011105", false, true);
        View speaker = room.meeting.findViewById(R.id.laba);
        // The speaker's starting state is recorded rather than assumed, and each tap is checked as
        // a flip of it.
        boolean before = speaker.isActivated();

        room.tap(R.id.laba);
        assertEquals(!before, speaker.isActivated());
        assertEquals(!before, MeetingRoom.engine("speakerphone"));
        room.tap(R.id.laba);
        assertEquals(before, MeetingRoom.engine("speakerphone"));

        // The same goes for the camera side: the tap must flip whatever frontCamera held.
        boolean front = (Boolean) MeetingRoom.engine("frontCamera");
        room.tap(R.id.switchCamera);
        assertEquals(!front, MeetingRoom.engine("frontCamera"));
    }

    @Test
    public void leavingTheAppTurnsTheCameraOffUntilItComesBackAndANewLanguageClosesTheScreen() throws Exception {
        room.hosted("8160000011109", false, false);
        View camera = room.meeting.findViewById(R.id.sxt);
        room.tap(R.id.sxt);
        assertTrue(camera.isActivated());

        // run(300) gives the work that follows leaving the app time to turn the camera off before
        // the checks.
        room.app.host.leaveApp();
        room.run(300);
        assertFalse(camera.isActivated());
        assertEquals(false, MeetingRoom.engine("localVideoEnabled"));
        // Coming back restores both the button and the engine's video.
        room.app.host.returnToApp();
        assertTrue(camera.isActivated());
        assertEquals(true, MeetingRoom.engine("localVideoEnabled"));

        java.util.Locale before = java.util.Locale.getDefault();
        try {
            room.app.host.leaveApp();
            room.run(300);
            // The default locale changes while the app is away; on return the screen finishes.
            java.util.Locale.setDefault(java.util.Locale.GERMAN);
            room.app.host.returnToApp();
            assertTrue(room.meeting.isFinishing());
        } finally {
            // The previous locale is restored in finally so later tests in the same JVM don't run
            // in German.
            java.util.Locale.setDefault(before);
        }
    }
}
