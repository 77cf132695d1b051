package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import belletec.coco.R;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another member shares the screen or the whiteboard while this phone is in the meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareByOthersTest {
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void othersScreenShareFillsPageZeroAndItsStopBringsTheVideoPageBack() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000012041", false, false);
        Peer bob = room.peer("8160000012042", "Bob", false, false, "SHARE_SCREEN_CAPTURE", "SHARE_WHITE_BOARD");
        String sharing = meeting.getString(R.string.msg_sharing_mobile);

        assertEquals(0, room.shareScreen(bob).getInt("errcode"));
        room.until("toast names the sharer", () -> ShadowToast.showedToast("Bob" + sharing), 15000);
        View loading = meeting.findViewById(R.id.load_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(meeting.getString(R.string.msg_switching_share_mobile), CocoVideoActivity.load_text.getText().toString());
        room.until("the share on page 0", () -> room.page() == 0 && shareView(meeting) != null
                && shareView(meeting).isShown() && shareView(meeting).getChildCount() == 1, 15000);

        assertEquals(0, bob.post("meeting/stop/share", new JSONObject().put("id", room.local().meetingId)).getInt("errcode"));
        room.until("the video page back", () -> room.page() == 1 && room.tile(12041) != null && room.tile(12041).isShown(), 15000);
        assertTrue(shareView(meeting) == null || !shareView(meeting).isShown());
        assertFalse(room.local().isShare);
    }

    @Test
    public void othersWhiteboardShareToastNamesTheSharerThenTheBoard() throws Exception {
        room.hosted("8160000012043", false, false);
        Peer bob = room.peer("8160000012044", "Bob", false, false);
        assertEquals(0, bob.post("meeting/share/whiteboard", new JSONObject().put("id", room.local().meetingId).put("isShare", true)).getInt("errcode"));
        room.until("toast names the sharer, then the board", () -> ShadowToast.showedToast("Bob is sharing: Whiteboard"), 15000);
    }

    private static ViewGroup shareView(CocoVideoActivity meeting) {
        return meeting.findViewById(R.id.share_owner_video);
    }
}
