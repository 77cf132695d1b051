package belletec.coco.activity;

import static belletec.coco.activity.MeetingShareSteps.createMeeting;
import static belletec.coco.activity.MeetingShareSteps.joinAsPeer;
import static belletec.coco.activity.MeetingShareSteps.local;
import static belletec.coco.activity.MeetingShareSteps.openPicker;
import static belletec.coco.activity.MeetingShareSteps.runDrawing;
import static belletec.coco.activity.MeetingShareSteps.tapShareButton;
import static belletec.coco.activity.MeetingShareSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import belletec.coco.R;
import belletec.coco.floatButton.FloatWindowService;
import belletec.coco.floatButton.FloatWindowSmallView;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The share button, the picker, and this phone sharing its screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareScreenTest {

    @Before
    public void setUp() throws Exception {
        MeetingShareSteps.freshEventBus();
    }

    @Test
    public void shareButtonOpensThePickerWithoutWhiteboardInEducation() throws Exception {
        AppDriver app = new AppDriver();
        Peer teacher = new Peer(app.origin, "8160000012001");
        JSONObject created = teacher.post("meeting/create", new JSONObject().put("title", "Class").put("name", "Teacher")
                .put("video", false).put("voice", false).put("adminVideo", true).put("scene", "education"));
        app.grantMediaPermissions();
        app.setUp("8160000012002");
        CocoVideoActivity meeting = app.joinMeeting("8160000012002", "Pupil",
                created.getJSONObject("data").getString("channelId"), "", false, false);
        assertNotNull(meeting);

        Dialog picker = openPicker(app, meeting);
        assertEquals(View.GONE, picker.findViewById(R.id.left_src).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.right_src).getVisibility());
    }

    @Test
    public void ownScreenShareStartsFromThePickerAndStopsFromTheButton() throws Exception {
        AppDriver app = new AppDriver();
        CocoVideoActivity meeting = createMeeting(app, "8160000012011", "Ann");
        Peer bob = joinAsPeer(app, "8160000012012", "Bob");
        ShadowSettings.setCanDrawOverlays(true);

        Dialog picker = openPicker(app, meeting);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.left_src).getVisibility());
        touch(picker.findViewById(R.id.right_src));
        app.host.run(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != picker && confirm.isShowing());
        touch(confirm.findViewById(R.id.shareScreen_ok_btn_textiew));

        View shareButton = meeting.findViewById(R.id.ShareScreen_ImageView);
        String client = local().roomId + " 20131101";
        assertTrue("share button active", app.host.runUntil(shareButton::isActivated, 15000));
        assertTrue("sharing client started", app.host.runUntil(() -> logged("start " + client), 15000));
        assertEquals("rtc." + local().roomId + ".20131101", local().shareScreen_Token);
        assertTrue(floatWindowRunning(app));
        assertNotNull(FloatWindowSmallView.context);
        assertTrue("others told", app.host.runUntil(() -> bob.received("SHARE_SCREEN_CAPTURE") != null, 15000));
        assertTrue(new JSONObject(bob.received("SHARE_SCREEN_CAPTURE")).getBoolean("isShare"));

        tapShareButton(app, meeting);
        assertTrue("sharing client stopped", app.host.runUntil(() -> logged("stop " + client), 15000));
        assertFalse(shareButton.isActivated());
        assertFalse(CocoLocalData.isMeShare_screen);
        assertFalse(floatWindowRunning(app));
        assertEquals(null, FloatWindowSmallView.context);
        assertTrue("others told", app.host.runUntil(() -> bob.events.size() == 2, 15000));
        assertFalse(new JSONObject((String) bob.events.get(1)[1]).getBoolean("isShare"));
        bob.close();
    }

    @Test
    public void stopTileOnTheSharePageEndsOwnScreenShare() throws Exception {
        AppDriver app = new AppDriver();
        CocoVideoActivity meeting = createMeeting(app, "8160000012021", "Cleo");
        ShadowSettings.setCanDrawOverlays(true);
        startOwnShare(app, meeting);
        String client = local().roomId + " 20131101";
        assertTrue("sharing client started", app.host.runUntil(() -> logged("start " + client), 15000));

        assertTrue("stop tile on page 0", runDrawing(app, meeting, () -> {
            View tile = meeting.findViewById(R.id.share_linear);
            return tile != null && tile.isShown();
        }, 15000));
        meeting.findViewById(R.id.share_linear).performClick();
        assertTrue("sharing client stopped", app.host.runUntil(() -> logged("stop " + client), 15000));
        assertTrue(app.host.runUntil(() -> !meeting.findViewById(R.id.ShareScreen_ImageView).isActivated(), 15000));
        assertFalse(floatWindowRunning(app));
        assertEquals(null, FloatWindowSmallView.context);
        // The language pack's text, or the built-in one while the pack is not loaded yet.
        assertTrue(ShadowToast.showedToast("Sharing has stopped") || ShadowToast.showedToast("Stop sharing"));
    }

    @Test
    public void missingOverlayAndAudioPermissionShowsTheDialogThatLeadsToTheSetting() throws Exception {
        AppDriver app = new AppDriver();
        CocoVideoActivity meeting = createMeeting(app, "8160000012031", "Dan");
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        startOwnShare(app, meeting);
        app.host.run(500);
        Dialog permission = ShadowDialog.getLatestDialog();
        View open = permission.findViewById(R.id.sharePermission_ok_btn_textiew);
        assertTrue("permission dialog", permission.isShowing() && open != null);

        // Open: the overlay setting screen is asked for and the microphone permission requested.
        // (The host launches only the app's own activities, so these starts are taken here.)
        touch(open);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(meeting).getNextStartedActivityForResult()) != null) {
            started.add(next.intent.getAction());
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the plain records of the same starts
        }
        assertTrue(started.toString(), started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertTrue(Arrays.asList(shadowOf(meeting).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        app.host.run(1000);
        assertFalse(meeting.findViewById(R.id.ShareScreen_ImageView).isActivated());
        assertFalse(logged("start " + local().roomId + " 20131101"));
    }

    /** Share button, "share screen" in the picker, OK in the confirm dialog. */
    private static void startOwnShare(AppDriver app, CocoVideoActivity meeting) {
        touch(openPicker(app, meeting).findViewById(R.id.right_src));
        app.host.run(300);
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.shareScreen_ok_btn_textiew));
    }

    private static boolean floatWindowRunning(AppDriver app) {
        return app.host.services().stream().anyMatch(s -> s instanceof FloatWindowService);
    }

    /** What the screen-sharing client stand-in logged: "start|stop <channel> <uid>". */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("ScreenSharingClient").stream().anyMatch(l -> l.msg.equals(message));
    }
}
