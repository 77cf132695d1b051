package belletec.coco.activity;

import static belletec.coco.activity.MeetingShareSteps.createMeeting;
import static belletec.coco.activity.MeetingShareSteps.joinAsPeer;
import static belletec.coco.activity.MeetingShareSteps.local;
import static belletec.coco.activity.MeetingShareSteps.openPicker;
import static belletec.coco.activity.MeetingShareSteps.page;
import static belletec.coco.activity.MeetingShareSteps.push;
import static belletec.coco.activity.MeetingShareSteps.runDrawing;
import static belletec.coco.activity.MeetingShareSteps.tapShareButton;
import static belletec.coco.activity.MeetingShareSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import belletec.coco.R;
import belletec.coco.webViewEvent.JS_Web;

import com.calvovia.uzmeet.AppDriver;
import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** This phone shares the whiteboard; the board page, its arrows, its end and its tab changes. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareWhiteboardTest {

    @Before
    public void setUp() throws Exception {
        MeetingShareSteps.freshEventBus();
    }

    @Test
    public void whiteboardShareShowsTheBoardWithArrowsAndItsEndReturnsToTheVideoPage() throws Exception {
        AppDriver app = new AppDriver();
        CocoVideoActivity meeting = createMeeting(app, "8160000012061", "Gus");
        Peer bob = joinAsPeer(app, "8160000012062", "Bob");
        shareWhiteboard(app, meeting);
        assertTrue("others told", app.host.runUntil(() -> bob.received("SHARE_WHITE_BOARD") != null, 15000));
        JSONObject started = new JSONObject(bob.received("SHARE_WHITE_BOARD"));
        assertTrue(started.getBoolean("isShare"));
        assertEquals("8160000012061", started.getString("uid"));
        WebView board = meeting.findViewById(R.id.webview_RelativeLayout);
        assertTrue(shadowOf(board).getLastLoadedUrl(), shadowOf(board).getLastLoadedUrl().contains("/whiteboard/#/?token=8160000012061&"));
        assertTrue(shadowOf(board).getJavascriptInterface("WebViewJavascriptBridge") instanceof JS_Web);

        // The arrows: right to the video grid with the bars, left back to the board without them.
        View right = meeting.findViewById(R.id.right_move);
        View left = meeting.findViewById(R.id.left_move);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertTrue("video page", runDrawing(app, meeting, () -> page(meeting) == 1 && ownTileShown(meeting), 15000));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.bottom).getVisibility());
        left.performClick();
        assertTrue("board page", runDrawing(app, meeting, () -> page(meeting) == 0 && boardShown(meeting), 15000));
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.GONE, meeting.findViewById(R.id.bottom).getVisibility());

        // End it: the share button asks, OK stops the share for everyone.
        tapShareButton(app, meeting);
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.endShareWhiteBoard_ok_btn_textiew));
        assertTrue("video page back", runDrawing(app, meeting, () -> page(meeting) == 1 && !boardShown(meeting)
                && ownTileShown(meeting), 15000));
        assertTrue("others told", app.host.runUntil(() -> bob.events.size() == 2, 15000));
        assertFalse(new JSONObject((String) bob.events.get(1)[1]).getBoolean("isShare"));
        assertFalse(local().isShare);
        assertEquals(View.GONE, right.getVisibility());
        bob.close();
    }

    @Test
    public void whiteboardTabChangeLoadsTheNewBoard() throws Exception {
        AppDriver app = new AppDriver();
        CocoVideoActivity meeting = createMeeting(app, "8160000012071", "Hal");
        shareWhiteboard(app, meeting);

        assertEquals(0, push(app, "MEETING_WHITE_BOARD_TAB_CHANGE", new JSONObject().put("type", "create")
                .put("board", new JSONObject().put("id", "board-t12").put("uid", "8160000012071").put("title", "Board 2"))).getInt("errcode"));
        assertTrue("new board loaded", runDrawing(app, meeting, () -> boardShown(meeting)
                && shadowOf((WebView) meeting.findViewById(R.id.webview_RelativeLayout)).getLastLoadedUrl().contains("&id=board-t12&"), 15000));
    }

    /** Share button, "whiteboard" in the picker; waits for the board page. */
    private static void shareWhiteboard(AppDriver app, CocoVideoActivity meeting) {
        touch(openPicker(app, meeting).findViewById(R.id.left_src));
        assertTrue("board page", runDrawing(app, meeting, () -> page(meeting) == 0 && boardShown(meeting), 15000));
        assertTrue(meeting.findViewById(R.id.ShareScreen_ImageView).isActivated());
    }

    private static boolean ownTileShown(CocoVideoActivity meeting) {
        View tile = meeting.findViewById(R.id.containerPager).findViewWithTag(12061);
        return tile != null && tile.isShown();
    }

    private static boolean boardShown(CocoVideoActivity meeting) {
        View board = meeting.findViewById(R.id.webview_RelativeLayout);
        return board != null && board.isShown();
    }
}
