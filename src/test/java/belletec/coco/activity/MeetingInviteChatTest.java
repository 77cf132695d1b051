/*
 * Robolectric tests drive the meeting screen through the shared MeetingRoom rule: each test first
 * hosts or joins a meeting, then taps views, advances time with room.run or room.until, and checks
 * dialogs, the clipboard, toasts, popups and the chat badge. Invitation tests open the invite card
 * from the title or from the participants list and read the copied text back from the system
 * clipboard. Chat tests open real WebSocket clients to the chatSubUrl held in the local meeting
 * data and send messages as other members. Every client opened is kept in one list so the After
 * method can close it.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import belletec.coco.R;
import belletec.coco.model.CocoLocalData;

import com.calvovia.uzmeet.MessageEvent;
import com.calvovia.uzmeet.Peer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingInviteChatTest {
    @Rule
    public final MeetingRoom room = new MeetingRoom();
    /**
     * Each client made by chat() is added here so leave() can close it after every test, including
     * a failed one.
     */
    private final List<WebSocketClient> chats = new ArrayList<>();

    @After
    public void leave() {
        // Without closing, a connection from one test would stay open while the next test runs its
        // own meeting.
        for (WebSocketClient chat : chats) {
            chat.close();
        }
    }

    @Test
    public void titleOpensTheInviteCardAndCopiesTheInvitation() throws Exception {
        // The password "4321" passed here is the one the card must show below.
        room.joined("8160000011701", room.user("8160000011801"), "4321", true, false);
        // The expected meeting number is the room id with "8160-" removed, so a roomId of
        // "8160-12345" gives "12345".
        String number = room.local().roomId.replace("8160-", "");

        Dialog card = inviteCard();
        assertEquals("Meeting ID: " + number, text(card, R.id.password_textview_meetingId));
        assertEquals("Password: 4321", text(card, R.id.password_textview_password));
        String url = text(card, R.id.password_textview_url);
        // Only the ending is checked, so the test holds whatever host the join link uses; the url
        // is also the failure message.
        assertTrue(url, url.endsWith("/join_meeting?channelId=" + room.local().roomId));

        // One touch on the copy button must do three things: put the whole invitation on the
        // clipboard, show the toast and close the card, which until() lets happen after pending UI
        // work.
        room.touch(card.findViewById(R.id.password_bt_layout));
        String copied = clipboard();
        // Both checks share one assertion so a failure prints the whole copied text.
        assertTrue(copied, copied.contains("Meeting ID: " + number) && copied.contains(url));
        assertTrue(ShadowToast.showedToast("Invitation copied"));
        room.until(() -> !card.isShowing());
    }

    @Test
    public void inviteFromTheListCopiesTheInvitationOrSendsItToWechat() throws Exception {
        room.joined("8160000011702", room.user("8160000011802"), "4321", true, false);
        room.openParticipants();

        // The copy may land only after queued work runs, so the test waits on the clipboard
        // instead of reading it at once.
        inviteFromTheList(R.id.shareLink);
        room.until(() -> clipboard().contains("/join_meeting?channelId=" + room.local().roomId));
        String copied = clipboard();
        assertTrue(copied, copied.contains("Meeting ID: " + room.local().roomName) && copied.contains("4321"));

        // The WeChat path answers through EventBus, so the subscriber is registered before the
        // click to catch the answer, and unregistered in finally so it does not stay on the
        // default bus for later tests.
        WechatAnswers answers = new WechatAnswers();
        EventBus.getDefault().register(answers);
        try {
            inviteFromTheList(R.id.wechatshareLink);
            room.until(() -> !answers.codes.isEmpty());
            assertEquals(Integer.valueOf(2), answers.codes.get(0));
        } finally {
            EventBus.getDefault().unregister(answers);
        }
    }

    @Test
    public void invitationOfAMeetingWithoutPasswordLeavesThePasswordOut() throws Exception {
        room.hosted("8160000011704", true, false);
        // A meeting hosted without a password hides the password row instead of showing it empty.
        assertEquals(View.GONE, inviteCard().findViewById(R.id.password_textview_password).getVisibility());

        room.openParticipants();
        inviteFromTheList(R.id.shareLink);
        room.until(() -> clipboard().contains("/join_meeting?channelId=" + room.local().roomId));
        // The copied invitation must not carry the "no_password" text either.
        assertFalse(clipboard(), clipboard().contains("no_password"));
    }

    @Test
    public void anotherMembersChatMessageRaisesTheBadgeAndTheBubble() throws Exception {
        room.hosted("8160000011703", true, false);
        room.peer("8160000011803", "Ann", true, false);
        WebSocketClient ann = chat("8160000011803");
        // A second client under the host's own user id stands for the host on another device.
        WebSocketClient myOtherDevice = chat("8160000011703");
        TextView badge = room.meeting.findViewById(R.id.chat_number);
        // The badge starts INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        ann.send("hello there");
        room.until(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()) && bubble() != null);
        // The clock is read when the bubble is first seen, so onScreen measures how long it
        // stayed; the 1500 to 2500 ms window leaves slack on both sides of a two-second hide.
        long shown = SystemClock.uptimeMillis();
        // The bubble shows the sender's name, a line break, then the indented text.
        assertTrue(((TextView) bubble().getContentView().findViewById(R.id.tv)).getText().toString().contains("Ann: \n    hello there"));
        room.until(() -> bubble() == null);
        long onScreen = SystemClock.uptimeMillis() - shown;
        assertTrue("the bubble showed for " + onScreen + " ms", onScreen >= 1500 && onScreen <= 2500);

        // These three messages, the host's own words and the "join" and "leave" texts, must all be
        // ignored: a second later the badge still reads 1 and no bubble shows.
        myOtherDevice.send("my own words");
        ann.send("join");
        ann.send("leave");
        room.run(1000);
        assertEquals("1", badge.getText().toString());
        assertTrue(bubble() == null);

        ann.send("second");
        room.until(() -> "2".equals(badge.getText().toString()) && bubble() != null);
        // Tapping the bubble must open the participants view.
        bubble().getContentView().performClick();
        room.until(() -> room.participants() != null);
    }

    @Test
    public void aSecondMessageWithinTwoSecondsReplacesTheBubble() throws Exception {
        room.hosted("8160000011706", true, false);
        room.peer("8160000011806", "Ann", true, false);
        WebSocketClient ann = chat("8160000011806");
        ann.send("one");
        room.until(() -> bubble() != null);
        PopupWindow first = bubble();

        ann.send("two");
        // The second message must bring a new popup object rather than update the first, and by
        // then the first must be hidden.
        room.until(() -> bubble() != null && bubble() != first);
        assertFalse(first.isShowing());
        room.until(() -> bubble() == null);
    }

    @Test
    public void chatAfterLeavingNoLongerReachesTheApp() throws Exception {
        room.joinMeetingOf("8160000011707", room.user("8160000011807"));
        WebSocketClient hal = chat("8160000011807");
        hal.send("before");
        // Waiting for the badge to read 1 proves messages arrive before the user leaves.
        room.until(() -> "1".equals(((TextView) room.meeting.findViewById(R.id.chat_number)).getText().toString()));

        room.meeting.findViewById(R.id.quit).performClick();
        room.touchDialog(R.id.leave_members_ok_btn_textiew);
        assertEquals("none", room.dismissed());
        hal.send("after");
        room.run(1000);
        // After leaving, the shared static chat list must be empty: the earlier message is gone
        // and the later one was never added.
        assertTrue(CocoLocalData.chat_arraylist.isEmpty());
    }

    @Test
    public void badgeCountsUnreadMessagesUpTo98ThenShows99Plus() throws Exception {
        room.hosted("8160000011705", true, false);
        room.peer("8160000011805", "Ann", true, false);
        WebSocketClient ann = chat("8160000011805");
        TextView badge = room.meeting.findViewById(R.id.chat_number);
        // Each of the 98 messages must raise the count by one, up to "98".
        for (int i = 1; i <= 98; i++) {
            ann.send("message " + i);
        }
        room.until(() -> "98".equals(badge.getText().toString()));
        ann.send("message 99");
        // The 99th message shows "99+" instead of "99".
        room.until(() -> "99+".equals(badge.getText().toString()));
    }

    /** Receives the WeChat app's answers (posted by the app's WeChat callback screen). */
    public static class WechatAnswers {
        /**
         * Answer codes in the order they arrive.
         */
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            codes.add(event.code);
        }
    }

    /** The invite card that a tap on the title opens. */
    private Dialog inviteCard() {
        room.tap(R.id.title);
        // Waits for a dialog that holds the URL view, then takes the latest dialog as the card.
        room.until(() -> MeetingRoom.dialogWith(R.id.password_textview_url) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** "Invite" in the participants list, then this way of sending the invitation. */
    private void inviteFromTheList(int way) {
        room.touch(room.participants().findViewById(R.id.invite_text));
        // The latest dialog is the chooser the invite touch opens; way is the id of one of its
        // buttons.
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
    }

    /** The chat bubble while it shows, or null. */
    private static PopupWindow bubble() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup counts as the bubble only while it shows and only if its content holds the tv
        // view, so other popups and a dismissed bubble both give null.
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.tv) != null ? popup : null;
    }

    /** A chat client of the meeting for this user, at the chat address the server hands out. */
    private WebSocketClient chat(String userId) throws Exception {
        // The user id goes as the token query parameter after the server's chat address; the
        // listener methods are empty because the tests only send.
        WebSocketClient client = new WebSocketClient(new URI(room.local().chatSubUrl + "&token=" + userId)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking waits for the handshake, so a failed connection fails the test here
        // instead of in a later send.
        assertTrue(client.connectBlocking());
        chats.add(client);
        return client;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives "" when nothing was copied, so callers can use contains() without a null check.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : "";
    }
}
