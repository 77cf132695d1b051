package belletec.coco.activity;

import static belletec.coco.activity.MeetingShareSteps.createMeeting;
import static belletec.coco.activity.MeetingShareSteps.joinAsPeer;
import static belletec.coco.activity.MeetingShareSteps.local;
import static belletec.coco.activity.MeetingShareSteps.page;
import static belletec.coco.activity.MeetingShareSteps.runDrawing;
import static belletec.coco.activity.MeetingShareSteps.shareScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import belletec.coco.R;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another member shares the screen while this phone is in the meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareByOthersTest {

    @Before
    public void setUp() throws Exception {
        MeetingShareSteps.freshEventBus();
    }

    @Test
    public void othersScreenShareFillsPageZeroAndItsStopBringsTheVideoPageBack() throws Exception {
        AppDriver app = new AppDriver();
        CocoVideoActivity meeting = createMeeting(app, "8160000012041", "Eve");
        Peer bob = joinAsPeer(app, "8160000012042", "Bob");
        String sharing = meeting.getString(R.string.msg_sharing_mobile);

        assertEquals(0, shareScreen(bob).getInt("errcode"));
        assertTrue("toast names the sharer", app.host.runUntil(() -> ShadowToast.showedToast("Bob" + sharing), 15000));
        View loading = meeting.findViewById(R.id.load_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(meeting.getString(R.string.msg_switching_share_mobile), CocoVideoActivity.load_text.getText().toString());
        assertTrue("the share on page 0", runDrawing(app, meeting, () -> page(meeting) == 0 && shareView(meeting) != null
                && shareView(meeting).isShown() && shareView(meeting).getChildCount() == 1, 15000));

        assertEquals(0, bob.post("meeting/stop/share", new JSONObject().put("id", local().meetingId)).getInt("errcode"));
        assertTrue("the video page back", runDrawing(app, meeting, () -> page(meeting) == 1
                && meeting.findViewById(R.id.containerPager).findViewWithTag(12041) != null
                && meeting.findViewById(R.id.containerPager).findViewWithTag(12041).isShown(), 15000));
        assertTrue(shareView(meeting) == null || !shareView(meeting).isShown());
        assertFalse(local().isShare);
        bob.close();
    }

    private static ViewGroup shareView(CocoVideoActivity meeting) {
        return meeting.findViewById(R.id.share_owner_video);
    }
}
