package belletec.coco.activity;

import static belletec.coco.activity.MeetingShareSteps.createMeeting;
import static belletec.coco.activity.MeetingShareSteps.joinAsPeer;
import static belletec.coco.activity.MeetingShareSteps.openPicker;
import static belletec.coco.activity.MeetingShareSteps.shareScreen;
import static belletec.coco.activity.MeetingShareSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import belletec.coco.R;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The server refuses a second sharer ("someone is sharing", errcode 3015). A class of its own: the
 * refused share leaves the app's static sharing flag set, which a later test in the JVM would meet.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareRefusedTest {

    @Before
    public void setUp() throws Exception {
        MeetingShareSteps.freshEventBus();
    }

    @Test
    public void sharingWhileAnotherMemberStartedSharingIsRefused() throws Exception {
        AppDriver app = new AppDriver();
        CocoVideoActivity meeting = createMeeting(app, "8160000012051", "Fay");
        Peer bob = joinAsPeer(app, "8160000012052", "Bob");
        ShadowSettings.setCanDrawOverlays(true);
        touch(openPicker(app, meeting).findViewById(R.id.right_src));
        app.host.run(300);

        // The user confirms at the moment Bob starts his share: the app's request comes second.
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.shareScreen_ok_btn_textiew));
        assertEquals(0, shareScreen(bob).getInt("errcode"));
        String sharing = meeting.getString(R.string.msg_sharing_mobile);
        assertTrue("someone is sharing", app.host.runUntil(() -> ShadowToast.showedToast(sharing), 15000));
        app.host.run(1000);
        assertFalse(meeting.findViewById(R.id.ShareScreen_ImageView).isActivated());
        assertFalse(CocoLocalData.getScreen_record());
        assertFalse(meeting.isFinishing());
        bob.close();
    }
}
