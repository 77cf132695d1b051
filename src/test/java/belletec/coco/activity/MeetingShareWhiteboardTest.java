/*
 * Tests this phone's whiteboard share, started from the picker's left choice. shareWhiteboard
 * waits for the board WebView on page 0. The tests then check the loaded URL, the JavaScript
 * bridge, the link filter and the arrow buttons that move between page 0 and page 1. Ending the
 * share needs OK in a dialog and sends Bob a second event with isShare false, and a tab-change
 * push loads a new board URL. ownTileShown and boardShown test isShown on the tile and the board
 * to tell which page is showing.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.view.CocoVideoShareContainer;
import belletec.coco.webViewEvent.JS_Web;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** This phone shares the whiteboard; the board page, its arrows, its end and its tab changes. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareWhiteboardTest {
    /**
     * Each test reaches the activity, the local data and the peers through this rule.
     */
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void whiteboardShareShowsTheBoardWithArrowsAndItsEndReturnsToTheVideoPage() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000012061", false, false);
        Peer bob = room.peer("8160000012062", "Bob", false, false, "SHARE_SCREEN_CAPTURE", "SHARE_WHITE_BOARD");
        shareWhiteboard();
        // Bob's first event carries isShare true and the sharer's full user id.
        JSONObject started = room.received(bob, "SHARE_WHITE_BOARD");
        assertTrue(started.getBoolean("isShare"));
        assertEquals("8160000012061", started.getString("uid"));
        WebView board = meeting.findViewById(R.id.webview_RelativeLayout);
        // The URL carries the sharer's id as its token parameter; on failure the assertion message
        // shows the actual URL.
        assertTrue(shadowOf(board).getLastLoadedUrl(), shadowOf(board).getLastLoadedUrl().contains("/whiteboard/#/?token=8160000012061&"));
        // The bridge name is registered with a JS_Web instance.
        assertTrue(shadowOf(board).getJavascriptInterface("WebViewJavascriptBridge") instanceof JS_Web);
        // A link on the board opens in it only on the board's own site, the one the bridge is for.
        String site = shadowOf(board).getLastLoadedUrl().replaceFirst("/whiteboard/.*", "");
        // false means the WebView loads the link itself; for a foreign site true is expected, so
        // the board does not load it.
        assertFalse(shadowOf(board).getWebViewClient().shouldOverrideUrlLoading(board, site + "/whiteboard/#/?id=board-2"));
        assertTrue(shadowOf(board).getWebViewClient().shouldOverrideUrlLoading(board, "https://example.com/"));

        // The arrows: right to the video grid with the bars, left back to the board without them.
        View right = meeting.findViewById(R.id.right_move);
        View left = meeting.findViewById(R.id.left_move);
        assertEquals(View.VISIBLE, right.getVisibility());
        // The right arrow leads to page 1, where the own tile, the bottom bar and the left arrow
        // show.
        right.performClick();
        room.until("video page", () -> room.page() == 1 && ownTileShown(), 15000);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.bottom).getVisibility());
        left.performClick();
        room.until("board page", () -> room.page() == 0 && boardShown(), 15000);
        assertEquals(View.VISIBLE, right.getVisibility());
        // Back on the board, the bottom bar is hidden again.
        assertEquals(View.GONE, meeting.findViewById(R.id.bottom).getVisibility());

        // End it: the share button asks, OK stops the share for everyone.
        room.tap(R.id.ShareScreen_ImageView);
        // Ending a whiteboard share, unlike a screen share, needs OK in a dialog.
        room.touchDialog(R.id.endShareWhiteBoard_ok_btn_textiew);
        room.until("video page back", () -> room.page() == 1 && !boardShown() && ownTileShown(), 15000);
        // Exactly two events reach Bob, start and stop, and the right arrow goes away with the
        // board.
        room.until("others told", () -> bob.events.size() == 2, 15000);
        assertFalse(new JSONObject((String) bob.events.get(1)[1]).getBoolean("isShare"));
        assertFalse(room.local().isShare);
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void whiteboardTabChangeLoadsTheNewBoard() throws Exception {
        CocoVideoActivity meeting = room.hosted("8160000012071", false, false);
        shareWhiteboard();

        // Sends a MEETING_WHITE_BOARD_TAB_CHANGE push of type create, carrying the new board's id,
        // owner and title.
        assertEquals(0, room.push(room.local().meetingId, null, "MEETING_WHITE_BOARD_TAB_CHANGE", new JSONObject().put("type", "create")
                .put("board", new JSONObject().put("id", "board-t12").put("uid", "8160000012071").put("title", "Board 2"))).getInt("errcode"));
        // The new board counts as loaded once the last URL contains &id=board-t12&.
        room.until("new board loaded", () -> boardShown()
                && shadowOf((WebView) meeting.findViewById(R.id.webview_RelativeLayout)).getLastLoadedUrl().contains("&id=board-t12&"), 15000);

        // Cleared and given its user again, the share page still has the board to show.
        CocoVideoShareContainer share = meeting.findViewById(R.id.videoShareContainer);
        // Clearing the share container and adding back the share uid rebuilds the share page, and
        // the board must reappear from it.
        share.clearAllVideo();
        share.addUserVideo(CocoApplication.instance().dataManager().getShareUid());
        room.until("board back", () -> boardShown(), 15000);
    }

    /** Share button, "whiteboard" in the picker; waits for the board page. */
    private void shareWhiteboard() {
        // The picker's left choice starts the share with no confirm dialog.
        room.touch(room.openPicker().findViewById(R.id.left_src));
        room.until("board page", () -> room.page() == 0 && boardShown(), 15000);
        assertTrue(room.meeting.findViewById(R.id.ShareScreen_ImageView).isActivated());
    }

    private boolean ownTileShown() {
        // 12061 is the number the tests use for this phone's user, 8160000012061.
        View tile = room.tile(12061);
        return tile != null && tile.isShown();
    }

    private boolean boardShown() {
        View board = room.meeting.findViewById(R.id.webview_RelativeLayout);
        return board != null && board.isShown();
    }
}
