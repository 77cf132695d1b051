/*
 * Covers host actions from the participants list, the row menus and the more menu, and a member's
 * answers to the host's requests. Each action is checked both by the socket event a listening peer
 * receives and by the state of list rows, tiles, toasts and the shared user data. Rows and tiles
 * are keyed by the user id without its 81600000 prefix, so 8160000011601 maps to 11601.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;

import belletec.coco.R;
import belletec.coco.download.CocotoJson;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.Peer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingHostActionsTest {
    @Rule
    public final MeetingRoom room = new MeetingRoom();

    @Test
    public void hostMutesAndUnmutesOneMemberFromTheList() throws Exception {
        room.hosted("8160000011501", true, false);
        // Ann joins with the mic on and listens for ADMIN_OPERATION_AUDIO, the event the host's
        // row button sends.
        Peer ann = room.peer("8160000011601", "Ann", true, false, "ADMIN_OPERATION_AUDIO");
        openList(11601);

        // The first click on a row's mic sends adminVoice false; the row and Ann's tile must both
        // turn off.
        room.row(11601).findViewById(R.id.mkf).performClick();
        room.received(ann, "ADMIN_OPERATION_AUDIO", d -> d.optString("uid").equals("8160000011601") && !d.optBoolean("adminVoice"));
        room.until(() -> !room.row(11601).findViewById(R.id.mkf).isActivated() && !room.tile(11601).findViewById(R.id.mkf).isActivated());

        room.row(11601).findViewById(R.id.mkf).performClick();
        room.received(ann, "ADMIN_OPERATION_AUDIO", d -> d.optString("uid").equals("8160000011601") && d.optBoolean("adminVoice"));
        room.until(() -> room.row(11601).findViewById(R.id.mkf).isActivated());
    }

    @Test
    public void hostTurnsAMembersCameraOffAndOn() throws Exception {
        // Ann joins with the camera on, so her row's camera button starts activated.
        room.hosted("8160000011502", false, true);
        Peer ann = room.peer("8160000011602", "Ann", true, true, "ADMIN_OPERATION_VIDEO");
        openList(11602);
        assertTrue(room.row(11602).findViewById(R.id.sxt).isActivated());

        room.row(11602).findViewById(R.id.sxt).performClick();
        room.received(ann, "ADMIN_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011602") && !d.optBoolean("adminVideo"));
        // Turning a member's camera off also shows the head avatar on her tile.
        room.until(() -> !room.row(11602).findViewById(R.id.sxt).isActivated()
                && room.tile(11602).findViewById(R.id.head).getVisibility() == View.VISIBLE);

        room.row(11602).findViewById(R.id.sxt).performClick();
        room.received(ann, "ADMIN_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011602") && d.optBoolean("adminVideo"));
    }

    @Test
    public void memberFollowsTheHostsCameraRequestAndCancelKeepsItOff() throws Exception {
        Peer host = room.user("8160000011603");
        // The local user is a member with the mic on and the camera off; the host listens for its
        // USER_OPERATION_VIDEO answers.
        room.joined("8160000011503", host, "", true, false, "USER_OPERATION_VIDEO");
        JSONObject request = new JSONObject().put("uid", "8160000011503").put("adminVideo", true);

        host.emit("ADMIN_OPERATION_VIDEO", request);
        // The camera request uses the helper's default message, msg_unmute_all_mobile, the same
        // key the mute-all lifting uses.
        AlertDialog ask = awaitAlert(null);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        room.received(host, "USER_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011503") && d.optBoolean("video"));
        assertTrue(room.meeting.findViewById(R.id.sxt).isActivated());

        // A request to turn the camera off needs no confirmation; the button simply goes off.
        host.emit("ADMIN_OPERATION_VIDEO", new JSONObject().put("uid", "8160000011503").put("adminVideo", false));
        room.until(() -> !room.meeting.findViewById(R.id.sxt).isActivated());

        host.emit("ADMIN_OPERATION_VIDEO", request);
        // The earlier dialog is passed so the wait skips it and takes only the new one; declining
        // keeps the camera and engine video off.
        awaitAlert(ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        room.run(500);
        assertFalse(room.meeting.findViewById(R.id.sxt).isActivated());
        assertFalse(room.local().isOpenCamera());
        assertEquals(false, MeetingRoom.engine("localVideoEnabled"));
    }

    @Test
    public void memberAskedToUnmuteOpensTheMicOnlyWhenAccepting() throws Exception {
        Peer host = room.user("8160000011610");
        room.joined("8160000011510", host, "", false, false, "USER_OPERATION_AUDIO");
        JSONObject request = new JSONObject().put("uid", "8160000011510").put("adminVoice", true);

        host.emit("ADMIN_OPERATION_AUDIO", request);
        // A mic request asks with confirm_invited_unmute_mobile, and declining leaves the mic off.
        AlertDialog ask = awaitAlert(null, "confirm_invited_unmute_mobile");
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        room.run(500);
        assertFalse(room.meeting.findViewById(R.id.mkf).isActivated());

        host.emit("ADMIN_OPERATION_AUDIO", request);
        awaitAlert(ask, "confirm_invited_unmute_mobile").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        room.received(host, "USER_OPERATION_AUDIO", d -> d.optString("uid").equals("8160000011510") && d.optBoolean("voice"));
        assertTrue(room.meeting.findViewById(R.id.mkf).isActivated());
        assertEquals(false, MeetingRoom.engine("localAudioMuted"));
    }

    @Test
    public void muteAllAndUnmuteAllFromTheListAndTheMoreMenu() throws Exception {
        room.hosted("8160000011504", true, false);
        Peer ann = room.peer("8160000011604", "Ann", true, false, "MUTE_ALL");
        openList(11604);

        // jy mutes all and qxjy lifts it, both sent to Ann as MUTE_ALL with the matching flag.
        room.touch(room.participants().findViewById(R.id.jy));
        room.received(ann, "MUTE_ALL", d -> d.optBoolean("muteAll"));
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.control_mute_all_mobile)));
        room.touch(room.participants().findViewById(R.id.qxjy));
        room.received(ann, "MUTE_ALL", d -> !d.optBoolean("muteAll"));
        room.participants().findViewById(R.id.DialogFragment_Close).performClick();
        // The list is closed and awaited gone before the more menu is used.
        room.until(() -> room.participants() == null);

        // Ann's events are cleared while holding their monitor, so the more-menu checks below
        // can't match the MUTE_ALL events from the list.
        synchronized (ann.events) {
            ann.events.clear();
        }
        room.tap(R.id.more);
        // ll1 toggles: the first pick mutes all, the second lifts it.
        room.touchDialog(R.id.ll1);
        room.received(ann, "MUTE_ALL", d -> d.optBoolean("muteAll"));
        room.tap(R.id.more);
        room.touchDialog(R.id.ll1);
        room.received(ann, "MUTE_ALL", d -> !d.optBoolean("muteAll"));
    }

    @Test
    public void changeHostMovesTheBadgeAndTheHostMenus() throws Exception {
        room.hosted("8160000011505", true, false);
        room.peer("8160000011605", "Ann", true, false);
        openList(11605);
        assertEquals(View.VISIBLE, room.row(11605).findViewById(R.id.userlist_dropMenu).getVisibility());

        // userlist_ll3 passes the host role; ownerUid must become Ann's 11605.
        rowMenu(11605, R.id.userlist_ll3);
        room.until(() -> CocoLocalData.ownerUid == 11605);
        room.until(() -> room.row(11605).findViewById(R.id.isMaster).getVisibility() == View.VISIBLE
                && room.row(11505).findViewById(R.id.isMaster).getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("Ann " + CocotoJson.get_dl("info_host_now_mobile")));
        // The badge moves to Ann, and this user, no longer host, loses the row menu and the list's
        // mute-all control.
        assertEquals(View.GONE, room.row(11605).findViewById(R.id.userlist_dropMenu).getVisibility());
        assertEquals(View.GONE, room.participants().findViewById(R.id.jy).getVisibility());
        room.until(() -> room.tile(11605).findViewById(R.id.isMaster).getVisibility() == View.VISIBLE);

        room.participants().findViewById(R.id.DialogFragment_Close).performClick();
        room.tap(R.id.more);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll1).getVisibility());
        // The more menu also drops the host entries, mute-all (ll1) and lock (ll3).
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll3).getVisibility());
    }

    @Test
    public void removingAMemberSendsThemAway() throws Exception {
        room.hosted("8160000011506", true, false);
        Peer ann = room.peer("8160000011606", "Ann", true, false, "FORCED_TO_LEAVE_MEETING");
        openList(11606);

        // userlist_ll4 removes Ann; she is told by FORCED_TO_LEAVE_MEETING and her row goes away.
        rowMenu(11606, R.id.userlist_ll4);
        room.received(ann, "FORCED_TO_LEAVE_MEETING", d -> d.optString("uid").equals("8160000011606"));
        room.until(() -> room.row(11606) == null);
    }

    @Test
    public void lockAndUnlockFromTheMoreMenu() throws Exception {
        room.hosted("8160000011507", true, false);
        View lock = room.meeting.findViewById(R.id.lock);
        assertEquals(View.GONE, lock.getVisibility());

        room.tap(R.id.more);
        // ll3 locks the meeting; a new user's join then fails with errcode 1002, and after
        // unlocking it succeeds with 0.
        room.touchDialog(R.id.ll3);
        room.until(() -> lock.getVisibility() == View.VISIBLE);
        assertEquals(1002, joinAs("8160000011607").getInt("errcode"));

        room.tap(R.id.more);
        room.touchDialog(R.id.ll3);
        room.until(() -> lock.getVisibility() == View.GONE);
        assertEquals(0, joinAs("8160000011607").getInt("errcode"));
    }

    @Test
    public void speedModeShowsEveryCameraOffAndBringsThemBack() throws Exception {
        room.hosted("8160000011508", true, true);
        Peer ann = room.peer("8160000011608", "Ann", true, true, "USER_OPERATION_VIDEO");
        room.until(() -> room.tile(11608) != null && room.tile(11608).findViewById(R.id.head).getVisibility() == View.GONE);

        room.tap(R.id.more);
        // ll4 picks speed mode and fast_ok confirms it; the own camera goes off and Ann is told
        // video is false.
        room.touchDialog(R.id.ll4);
        room.touchDialog(R.id.fast_ok_btn_textiew);
        room.received(ann, "USER_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011508") && !d.optBoolean("video"));
        assertFalse(room.meeting.findViewById(R.id.sxt).isActivated());
        assertFalse(belletec.coco.CocoApplication.instance().dataManager().getUserData(11608).isOpenCamera());
        room.until(() -> !belletec.coco.CocoApplication.instance().dataManager().hasOpenVideo());
        // Ann turning video on and Bob joining with the camera on still leave both marked off
        // while speed mode holds.
        ann.emit("USER_OPERATION_VIDEO", new JSONObject().put("video", true));
        room.peer("8160000011609", "Bob", true, true);
        assertFalse(belletec.coco.CocoApplication.instance().dataManager().getUserData(11608).isOpenCamera());
        assertFalse(belletec.coco.CocoApplication.instance().dataManager().getUserData(11609).isOpenCamera());

        // Cleared so the last check can only match the event of the second round.
        synchronized (ann.events) {
            ann.events.clear();
        }
        room.tap(R.id.more);
        room.touchDialog(R.id.ll4);
        room.touchDialog(R.id.fast_ok_btn_textiew);
        // Leaving speed mode brings the own camera back and Ann's video shows again.
        room.received(ann, "USER_OPERATION_VIDEO", d -> d.optString("uid").equals("8160000011508") && d.optBoolean("video"));
        room.until(() -> room.meeting.findViewById(R.id.sxt).isActivated()
                && room.tile(11608) != null && room.tile(11608).findViewById(R.id.head).getVisibility() == View.GONE);
    }

    /** A member who was not in the meeting asks to join it. */
    private JSONObject joinAs(String id) throws Exception {
        // Returns the backend's raw reply, whose errcode the lock test reads.
        return room.user(id).post("meeting/join", new JSONObject().put("channelId", room.local().roomId)
                .put("name", "Guest").put("voice", false).put("video", false));
    }

    /**
     * Opens the participants list and waits until the given user's row is there.
     */
    private void openList(int uid) {
        room.openParticipants();
        room.until(() -> room.row(uid) != null);
    }

    /** Opens a row's host menu and picks an entry of it. */
    private void rowMenu(int uid, int entry) {
        room.row(uid).findViewById(R.id.userlist_dropMenu).performClick();
        // run(200) lets the popup show before it is read back as the latest one.
        room.run(200);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        room.touch(menu.getContentView().findViewById(entry));
    }

    private AlertDialog awaitAlert(Dialog previous) {
        // Without a key the helper expects msg_unmute_all_mobile.
        return awaitAlert(previous, "msg_unmute_all_mobile");
    }

    private AlertDialog awaitAlert(Dialog previous, String message) {
        // Waits for a showing alert that is not the earlier one, since the earlier dialog stays
        // the latest until a new one appears.
        room.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog text must equal the text for the given key.
        assertEquals(CocotoJson.get_dl(message), Shadows.shadowOf(dialog).getMessage().toString());
        return dialog;
    }
}
