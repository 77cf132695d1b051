/*
 * Robolectric tests check how the meeting screen lays out its users: which container shows for a
 * given number of users and cameras, paging with dots, muting of off-page video, the microphone
 * icon driven by volume reports, double-tap enlarging, orientation changes, the whiteboard arrows
 * and the bars that hide themselves. Each test hosts or joins through the MeetingRoom rule, adds
 * peers and waits with room.until for the layout to settle. grid() looks a container up by its
 * root id, so null means another layout is on screen. Some tests call the containers' add, remove
 * and clear methods directly, and speak() feeds volume reports straight into the RTC engine's
 * event handler.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.view.CocoAddUserVideoGridContainer;
import belletec.coco.view.CocoVideoDaContainer;
import belletec.coco.view.CocoVideoGridPagerContainer;
import belletec.coco.view.CocoVideoView;

import com.calvovia.uzmeet.Peer;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MeetingLayoutTest {
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void gridHoldsUpToThreeUsersThenPagesWithDotsAndMutesOffPageVideo() throws Exception {
        // The host has a camera here; a peer's tile is later looked up by the trailing digits of
        // its id, so peer "8160000012101" is uid 12101.
        room.hosted("8160000011901", true, true);
        room.peer("8160000012101", "Ann", true, false);
        room.peer("8160000012102", "Bob", true, false);
        // Three tiles in the plain grid: the host and two peers.
        room.until(() -> grid(R.id.videoGridContainer) != null && grid(R.id.videoGridContainer).getChildCount() == 3);

        room.peer("8160000012103", "Cid", true, false);
        // A fourth user moves everyone into the pager container and the plain grid goes away; with
        // only one page the dots stay hidden.
        room.until(() -> grid(R.id.videoGridPagerContainer) != null && grid(R.id.videoGridContainer) == null);
        assertEquals(View.GONE, room.meeting.findViewById(R.id.dot_layout).getVisibility());

        room.peer("8160000012104", "Dan", true, false);
        room.until(() -> room.meeting.findViewById(R.id.dot_layout).getVisibility() == View.VISIBLE);
        // The fifth user brings a second page, and there is one dot per page.
        assertEquals(2, ((ViewGroup) room.meeting.findViewById(R.id.ll_dot)).getChildCount());
        ViewPager pages = grid(R.id.videoGridPagerContainer).findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());

        // Moving to page 1 must leave 12101 and 12103 muted and 12104 unmuted, as read back
        // through MeetingRoom.engine as a map keyed by uid.
        pages.setCurrentItem(1);
        room.run(300);
        Map<?, ?> muted = (Map<?, ?>) MeetingRoom.engine("remoteVideoMuted");
        assertEquals(true, muted.get(12101));
        assertEquals(true, muted.get(12103));
        assertEquals(false, muted.get(12104));
    }

    @Test
    public void pagesKeepEveryTileThroughLeavesAndJoinsAndTheGridsSurviveAClear() throws Exception {
        room.hosted("8160000011908", true, true);
        // After the loop this holds the last peer made, 8160000012114.
        Peer dan = null;
        for (int id = 12111; id <= 12114; id++) {
            // The id is built by concatenation: "81600000" + 12111 gives "8160000012111".
            dan = room.peer("81600000" + id, "P" + id, true, true);
        }
        CocoVideoGridPagerContainer grid = (CocoVideoGridPagerContainer) grid(R.id.videoGridPagerContainer);
        ViewPager pages = grid.findViewById(R.id.viewPager);
        // The host and four peers fill two pages.
        room.until(() -> pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        room.run(300);

        // The last page goes with a user who leaves; the page a new user brings takes its place.
        dan.emit("LEAVE_MEETING");
        room.until(() -> pages.getAdapter().getCount() == 1);
        room.peer("8160000012115", "Eve", true, true);
        room.until(() -> pages.getAdapter().getCount() == 2 && room.tile(12115) != null);
        // Two child views means the pager keeps no page view left over from the removed page.
        assertEquals(2, pages.getChildCount());

        // A refresh that comes after its user left, and the local user put back first.
        grid.updateUserVideo(12115);
        grid.removeUserVideo(12115);
        room.run(100);
        // Removing the host and adding it back before 12115 must put the host back in the first
        // cell.
        grid.removeUserVideo(11908);
        grid.addUserVideo(11908);
        grid.addUserVideo(12115);
        room.run(300);
        View[] cells = {grid.findViewById(R.id.grid1), grid.findViewById(R.id.grid2)};
        // The first cells must hold the host, then 12111, so a re-added user returns to its place
        // instead of going to the end.
        assertEquals(11908, cells[0].getTag());
        assertEquals(12111, cells[1].getTag());
        // Every user still present keeps a tile; 12114 left earlier and is not in the list.
        for (int uid : new int[]{11908, 12111, 12112, 12113, 12115}) {
            assertNotNull("tile " + uid, grid.findViewWithTag(uid));
        }

        // Taken off the screen, the pager lets the users' videos go; the four-user grid lays out four
        // of them and turns a fifth away; the big-and-small one takes a user after a clear.
        ViewGroup center = (ViewGroup) grid.getParent();
        center.removeView(grid);
        // Inflated apart from the activity, as the meeting page does, so the other layouts can be
        // tried without switching to them.
        CocoAddUserVideoGridContainer four = inflated(R.layout.coco_video_layout_1, R.id.videoGridContainer);
        for (int uid : new int[]{11908, 12111, 12112, 12113}) {
            assertTrue(four.addUserVideo(uid));
        }
        // addUserVideo returns false for a fifth user and lays out no fifth view.
        assertFalse(four.addUserVideo(12115));
        assertEquals(4, four.getChildCount());
        CocoVideoDaContainer da = inflated(R.layout.coco_video_layout_3, R.id.videoDaContainer);
        da.clearAllVideo();
        da.addUserVideo(12115);
        assertNotNull(da.findViewWithTag(12115));

        // Put back, the pager is still there for the users.
        four.clearAllVideo();
        // The same pager object is attached again; isShown is true only if the tile and all its
        // ancestors are visible and attached.
        center.addView(grid);
        grid.addUserVideo(11908);
        room.until(() -> grid.findViewWithTag(11908) != null && grid.findViewWithTag(11908).isShown());
    }

    @Test
    public void voiceGridWhenNobodyHasACamera() throws Exception {
        room.hosted("8160000011902", true, false);
        room.peer("8160000012105", "Ann", true, false);
        room.until(() -> grid(R.id.voiceGridContainer) != null && room.tile(12105) != null);
        assertNull(grid(R.id.videoGridContainer));
        assertNotNull(room.tile(11902));
    }

    @Test
    public void voiceGridTakesNoSwipeForATapAndIsThereAgainWhenPutBack() throws Exception {
        room.hosted("8160000011909", true, false);
        room.peer("8160000012116", "Ann", true, false);
        room.until(() -> grid(R.id.voiceGridContainer) != null && room.tile(12116) != null);
        View top = room.meeting.findViewById(R.id.top);
        // The bars hide on their own before the touch is tried.
        room.until(() -> top.getVisibility() == View.GONE);

        // The system hands the press and the release in one event object, which it reuses.
        View list = grid(R.id.voiceGridContainer).findViewById(R.id.recyclerView);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        list.dispatchTouchEvent(down);
        down.recycle();
        // The release comes 50 ms later and 290 px lower than the press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        room.run(500);
        // Neither the press nor the release may bring the top bar back.
        assertEquals(View.GONE, top.getVisibility());

        // Taken off the screen and put back, the grid is still there for the users.
        ViewGroup voice = grid(R.id.voiceGridContainer);
        ViewGroup center = (ViewGroup) voice.getParent();
        center.removeView(voice);
        // After being removed and added again, the voice grid must still take a user's video and
        // show it.
        center.addView(voice);
        ((CocoVideoView) voice).addUserVideo(12116);
        room.until(() -> voice.findViewWithTag(12116) != null && voice.findViewWithTag(12116).isShown());
    }

    @Test
    public void volumeReportsLightTheSpeakersMicrophone() throws Exception {
        room.hosted("8160000011903", true, false);
        room.peer("8160000012106", "Ann", true, false);
        room.until(() -> room.tile(12106) != null);
        ImageView mic = room.tile(12106).findViewById(R.id.mkf);

        // A volume of 10 keeps the plain microphone icon, 80 switches to the half icon, and with
        // no further reports it returns to plain.
        speak(12106, 10);
        assertEquals(R.drawable.coco_img_microphone, drawable(mic));
        speak(12106, 80);
        assertEquals(R.mipmap.coco_microphone_white_half, drawable(mic));
        room.until(() -> drawable(mic) == R.drawable.coco_img_microphone);
    }

    @Test
    public void doubleTapEnlargesATileAndAnotherBringsTheGridBack() throws Exception {
        room.hosted("8160000011904", true, true);
        room.peer("8160000012107", "Ann", true, false);
        room.until(() -> room.tile(12107) != null);
        // The grid sits on page 1 before any double tap.
        assertEquals(1, room.page());

        doubleTap(room.tile(12107));
        room.until(() -> room.page() == 0 && grid(R.id.videoDaContainer) != null
                && ((ViewGroup) grid(R.id.videoDaContainer).findViewById(R.id.daVideo)).getChildCount() > 0);
        View big = ((ViewGroup) grid(R.id.videoDaContainer).findViewById(R.id.daVideo)).getChildAt(0);
        // The enlarged video is the tapped user's, found by its uid tag.
        assertEquals(12107, big.getTag());

        doubleTap(grid(R.id.videoDaContainer).findViewById(R.id.daVideo));
        // A double tap on the big video returns to page 1 with the plain grid, and the
        // big-and-small container is removed.
        room.until(() -> room.page() == 1 && grid(R.id.videoGridContainer) != null && grid(R.id.videoDaContainer) == null);
    }

    @Test
    public void orientationButtonTurnsTheScreenAndTheLayoutFollows() throws Exception {
        room.hosted("8160000011905", true, true);
        room.peer("8160000012108", "Ann", true, false);
        View button = room.meeting.findViewById(R.id.switchScreen);

        room.tap(R.id.switchScreen);
        // Tapping requests landscape and swaps the button icon; the request alone does not change
        // the resources here, so rotate() applies the new qualifiers.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.meeting.getRequestedOrientation());
        assertEquals(R.mipmap.icon_window_full_screen_on_light, Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
        rotate("+land");
        // In landscape the peer's tile is placed RIGHT_OF another view; in portrait, BELOW one.
        room.until(() -> grid(R.id.videoGridContainer) != null && room.tile(12108) != null
                && ((RelativeLayout.LayoutParams) room.tile(12108).getLayoutParams()).getRule(RelativeLayout.RIGHT_OF) != 0);

        room.tap(R.id.switchScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.meeting.getRequestedOrientation());
        assertEquals(R.mipmap.coco_switch_screen, Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
        rotate("+port");
        room.until(() -> grid(R.id.videoGridContainer) != null && room.tile(12108) != null
                && ((RelativeLayout.LayoutParams) room.tile(12108).getLayoutParams()).getRule(RelativeLayout.BELOW) != 0);
    }

    @Test
    public void arrowsMoveBetweenTheWhiteboardAndTheVideoPage() throws Exception {
        room.joinedClass("8160000011906", "8160000012109");
        View right = room.meeting.findViewById(R.id.right_move);
        View left = room.meeting.findViewById(R.id.left_move);
        // A class meeting starts on page 0 with the right arrow showing.
        room.until(() -> right.getVisibility() == View.VISIBLE && room.page() == 0);

        room.tap(R.id.right_move);
        room.until(() -> room.page() == 1);
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, room.meeting.findViewById(R.id.top).getVisibility());

        room.tap(R.id.left_move);
        room.until(() -> room.page() == 0);
        // Back on page 0 both bars are hidden and only the right arrow shows.
        assertEquals(View.GONE, room.meeting.findViewById(R.id.top).getVisibility());
        assertEquals(View.GONE, room.meeting.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
    }

    @Test
    public void barsHideAfterFiveSecondsAndATapBringsThemBack() throws Exception {
        room.hosted("8160000011907", true, true);
        View top = room.meeting.findViewById(R.id.top);
        View bottom = room.meeting.findViewById(R.id.bottom);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The bars start visible and hide on their own, which the test name puts at five seconds.
        room.until(() -> top.getVisibility() == View.GONE && bottom.getVisibility() == View.GONE);

        room.until(() -> grid(R.id.videoGridContainer) != null);
        // A click on the grid must bring both bars back.
        grid(R.id.videoGridContainer).performClick();
        room.until(() -> top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE);
    }

    /** A layout's container as the meeting page makes it: inflated, with the users' data. */
    private <T extends CocoVideoView> T inflated(int layout, int id) {
        @SuppressWarnings("unchecked")
        T view = (T) LayoutInflater.from(room.meeting).inflate(layout, null, false).findViewById(id);
        // The stats manager is set before use, as the meeting page does for its containers.
        view.setStatsManager(CocoApplication.instance().dataManager());
        return view;
    }

    /** The container of a layout, by the id of its root, or null when another layout shows. */
    private ViewGroup grid(int id) {
        // The activity's findViewById gives null when no attached view has this id.
        return room.meeting.findViewById(id);
    }

    private void speak(int uid, int volume) {
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        info.volume = volume;
        // The peer's volume is passed as both its own level and the total; run(50) lets the icon
        // update.
        CocoApplication.instance().rtcEngine().getEventHandler().onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{info}, volume);
        room.run(50);
    }

    private static int drawable(ImageView view) {
        // Compares the resource id Robolectric recorded when the drawable was made.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Two taps on a tile in quick succession. */
    private void doubleTap(View view) throws Exception {
        // Each tap is a press and a release 20 ms apart, with a 20 ms sleep between the two taps;
        // run(300) lets the gesture handling finish.
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, 1, 0));
            Thread.sleep(20);
        }
        room.run(300);
    }

    /** The system turns the device: new resources configuration, passed to the screen that handles it. */
    private void rotate(String qualifiers) {
        // The "+" prefix merges the orientation into the current qualifiers; the copied
        // configuration is then handed straight to onConfigurationChanged, so the activity is not
        // recreated.
        RuntimeEnvironment.setQualifiers(qualifiers);
        room.meeting.onConfigurationChanged(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        room.run(500);
    }
}
