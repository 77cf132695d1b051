package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import belletec.coco.R;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.Peer;

import org.junit.Rule;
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
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void sharingWhileAnotherMemberStartedSharingIsRefused() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000012051", false, false);
        Peer bob = room.peer("8160000012052", "Bob", false, false, "SHARE_SCREEN_CAPTURE", "SHARE_WHITE_BOARD");
        ShadowSettings.setCanDrawOverlays(true);
        room.pickScreenShare();

        // The user confirms at the moment Bob starts his share: the app's request comes second.
        MeetingRoom.touchOnly(ShadowDialog.getLatestDialog().findViewById(R.id.shareScreen_ok_btn_textiew));
        assertEquals(0, room.shareScreen(bob).getInt("errcode"));
        String sharing = meeting.getString(R.string.msg_sharing_mobile);
        room.until("someone is sharing", () -> ShadowToast.showedToast(sharing), 15000);
        room.run(1000);
        assertFalse(meeting.findViewById(R.id.ShareScreen_ImageView).isActivated());
        assertFalse(CocoLocalData.getScreen_record());
        assertFalse(meeting.isFinishing());
    }
}
