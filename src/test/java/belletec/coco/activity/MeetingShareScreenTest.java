/*
 * Tests this phone's own screen share. The share button opens a picker dialog, its right choice
 * opens a confirm dialog, and OK starts the share. The test sees the share through the activated
 * button, the sharing client's log lines, the float window service and the events sent to Bob.
 * Stopping, from the share button or from the stop tile on page 0, must undo each of these. The
 * helpers check each step by waiting on lines in the Robolectric log under the ScreenSharingClient
 * tag and on the services the host is running.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import belletec.coco.R;
import belletec.coco.ShareVideoScreen.Cocoshart_shareScreen;
import belletec.coco.floatButton.FloatWindowService;
import belletec.coco.floatButton.FloatWindowSmallView;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.Peer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The share button, the picker, and this phone sharing its screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareScreenTest {
    /**
     * Each test reaches the activity, the local data and the peers through this rule.
     */
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void shareButtonOpensThePickerWithoutWhiteboardInEducation() throws Exception {
        // joinedClass puts the app user into an education class as a pupil, the case in which the
        // picker hides its whiteboard choice.
        room.joinedClass("8160000012002", "8160000012001");

        Dialog picker = room.openPicker();
        // left_src is the whiteboard choice and right_src the screen choice, as shareWhiteboard
        // and startOwnShare use them.
        assertEquals(View.GONE, picker.findViewById(R.id.left_src).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.right_src).getVisibility());
    }

    @Test
    public void ownScreenShareStartsFromThePickerAndStopsFromTheButton() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000012011", false, false);
        Peer bob = room.peer("8160000012012", "Bob", false, false, "SHARE_SCREEN_CAPTURE", "SHARE_WHITE_BOARD");
        // The overlay permission is granted, so the permission dialog of
        // missingOverlayAndAudioPermission… does not come up first.
        ShadowSettings.setCanDrawOverlays(true);

        Dialog picker = room.openPicker();
        // A host outside a class gets the whiteboard choice as well.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.left_src).getVisibility());
        room.touch(picker.findViewById(R.id.right_src));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog must be a new dialog, not the picker, and must be showing before OK
        // is touched.
        assertTrue(confirm != picker && confirm.isShowing());
        room.touch(confirm.findViewById(R.id.shareScreen_ok_btn_textiew));

        View shareButton = meeting.findViewById(R.id.ShareScreen_ImageView);
        // The client starts with the room id and uid 20131101, the same pair that forms the token
        // rtc.<roomId>.20131101 checked below.
        String client = room.local().roomId + " 20131101";
        room.until("share button active", shareButton::isActivated, 15000);
        room.until("sharing client started", () -> logged("start " + client), 15000);
        assertEquals("rtc." + room.local().roomId + ".20131101", room.local().shareScreen_Token);
        // While the share runs, the float window service is running and its small view holds a
        // context.
        assertTrue(floatWindowRunning());
        assertNotNull(FloatWindowSmallView.context);
        assertTrue(room.received(bob, "SHARE_SCREEN_CAPTURE").getBoolean("isShare"));

        // Tapping the active button stops the share at once, with no confirm dialog, unlike ending
        // a whiteboard share.
        room.tap(R.id.ShareScreen_ImageView);
        room.until("sharing client stopped", () -> logged("stop " + client), 15000);
        assertFalse(shareButton.isActivated());
        assertFalse(CocoLocalData.isMeShare_screen);
        assertFalse(floatWindowRunning());
        // The static context is cleared, so a stopped share keeps no context.
        assertEquals(null, FloatWindowSmallView.context);
        // Bob must have exactly two events, start and stop; element 1 of the second event is its
        // JSON text.
        room.until("others told", () -> bob.events.size() == 2, 15000);
        assertFalse(new JSONObject((String) bob.events.get(1)[1]).getBoolean("isShare"));
    }

    @Test
    public void stopTileOnTheSharePageEndsOwnScreenShare() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000012021", false, false);
        ShadowSettings.setCanDrawOverlays(true);
        startOwnShare();
        String client = room.local().roomId + " 20131101";
        room.until("sharing client started", () -> logged("start " + client), 15000);

        // The stop tile exists only on the share page, so it is looked up again on every poll.
        room.until("stop tile on page 0", () -> {
            View tile = meeting.findViewById(R.id.share_linear);
            return tile != null && tile.isShown();
        }, 15000);
        meeting.findViewById(R.id.share_linear).performClick();
        room.until("sharing client stopped", () -> logged("stop " + client), 15000);
        // The button's state may change after the client's stop, so the test waits for it instead
        // of asserting it.
        room.until(() -> !meeting.findViewById(R.id.ShareScreen_ImageView).isActivated(), 15000);
        assertFalse(floatWindowRunning());
        assertEquals(null, FloatWindowSmallView.context);
        // The language pack's text, or the built-in one while the pack is not loaded yet.
        assertTrue(ShadowToast.showedToast("Sharing has stopped") || ShadowToast.showedToast("Stop sharing"));
    }

    @Test
    public void missingOverlayAndAudioPermissionShowsTheDialogThatLeadsToTheSetting() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000012031", false, false);
        // Overlay and microphone are both denied, so the permission dialog shows instead of the
        // share starting.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        startOwnShare();
        // Half a second lets the dialog appear before the latest one is taken.
        room.run(500);
        Dialog permission = ShadowDialog.getLatestDialog();
        View open = permission.findViewById(R.id.sharePermission_ok_btn_textiew);
        assertTrue("permission dialog", permission.isShowing() && open != null);

        // Open: the overlay setting screen is asked for and the microphone permission requested.
        room.touch(open);
        // Lists the actions of the intents the host started for system screens; on failure the
        // message shows them all.
        List<String> started = room.app.host.systemScreens.stream().map(Intent::getAction).collect(Collectors.toList());
        assertTrue(started.toString(), started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        // The microphone request is made by the activity itself.
        assertTrue(Arrays.asList(shadowOf(meeting).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        room.run(1000);
        // Without the permissions the share never starts: the button stays inactive and no start
        // line is logged.
        assertFalse(meeting.findViewById(R.id.ShareScreen_ImageView).isActivated());
        assertFalse(logged("start " + room.local().roomId + " 20131101"));
    }

    /** The capture opened again after the permission dialog hands its encoder setting to the sharing client. */
    @Test
    public void captureOpenGivesTheEncoderSettingToTheSharingClient() {
        // Calls capture_open statically with the application, an app id, a token, a channel and
        // uid 20131101.
        Cocoshart_shareScreen.capture_open(RuntimeEnvironment.getApplication(), "app-id", "token", "8160-000-012-041", 20131101);
        // The sharing client must log 1280x720 at FRAME_RATE_FPS_30, the encoder setting that
        // capture_open passes on.
        assertTrue(logged("encoder 1280x720 FRAME_RATE_FPS_30"));
    }

    /** Share button, "share screen" in the picker, OK in the confirm dialog. */
    private void startOwnShare() {
        room.pickScreenShare();
        room.touchDialog(R.id.shareScreen_ok_btn_textiew);
    }

    private boolean floatWindowRunning() {
        // True only while the host runs an instance of FloatWindowService.
        return room.app.host.services().stream().anyMatch(s -> s instanceof FloatWindowService);
    }

    /** What the screen-sharing client stand-in logged: "start|stop <channel> <uid>", "encoder <size> <rate>". */
    private static boolean logged(String message) {
        // Compares the whole message, so start or stop lines for another channel or uid do not
        // match.
        return ShadowLog.getLogsForTag("ScreenSharingClient").stream().anyMatch(l -> l.msg.equals(message));
    }
}
