/*
 * Sends start_wechat_login and share_wechat_webpageurl and follows the answers back into the app
 * through WXEntryActivity. Each answer is an intent carrying the extras named by the constants
 * below: a command type, an error code, a transaction and, for sign-in, an auth code and state.
 * wxEntries has to be registered before the call so the entry activity created by the answer is
 * recorded. A refused sign-in is built by hand from the request the app sent, which is why that
 * test uses the local send instead of running the host.
 */
package com.calvovia.uzmeet;

import static com.calvovia.uzmeet.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.calvovia.uzmeet.wxapi.WXEntryActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** WeChat sign-in and share through the WeChat stand-in, WXEntryActivity and EventBus. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallsTest {
    /** The intent extras the WeChat stand-in answers with (its own format). */
    private static final String TYPE = "wxapi_standin_type", ERR_CODE = "wxapi_standin_err_code",
            TRANSACTION = "wxapi_standin_transaction", AUTH_CODE = "wxapi_standin_auth_code", AUTH_STATE = "wxapi_standin_auth_state";

    @Test
    public void loginRepliesWithTheCodeWeChatIssued() {
        AppDriver app = new AppDriver();
        // Registered before the call, so the entry activity started by the answer is caught.
        List<Activity> entries = wxEntries();
        AppDriver.Reply reply = app.await(app.call("start_wechat_login", null), 10000);
        // Exactly one entry activity was created for the sign-in.
        assertEquals(1, entries.size());
        String issued = entries.get(0).getIntent().getStringExtra(AUTH_CODE);
        assertTrue(issued != null && !issued.isEmpty());
        // The reply pairs the app id with the auth code that came in with the answer.
        assertEquals(map("appid", "YOUR_WECHAT_APP_ID", "code", issued), reply.value);
        // The entry activity finishes once it has handed the code on.
        assertTrue(entries.get(0).isFinishing());
    }

    @Test
    public void refusedLoginRepliesNull() {
        AppDriver app = new AppDriver();
        // Local send leaves the sign-in request pending, so its intent can be read and answered
        // below.
        AppDriver.Reply reply = send(app, "start_wechat_login");
        // The request reaches the WeChat app, whose user refuses: it answers without a code.
        Intent request = shadowOf(app.main).getNextStartedActivityForResult().intent;
        // Also takes the start recorded on the application off the queue, so only the refusal
        // below reaches WXEntryActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The refusal echoes the request's type, transaction and state with error code -4 and no
        // auth code.
        Intent refusal = new Intent().setComponent(request.getComponent())
                .putExtra(TYPE, request.getIntExtra(TYPE, 0)).putExtra(ERR_CODE, -4)
                .putExtra(TRANSACTION, request.getStringExtra(TRANSACTION)).putExtra(AUTH_STATE, request.getStringExtra(AUTH_STATE));
        app.host.launch(refusal);
        app.await(reply, 5000);
        assertTrue(reply.done);
        // A refused sign-in completes with a null value.
        assertNull(reply.value);
    }

    @Test
    public void shareSendsAWebPageToAChat() {
        AppDriver app = new AppDriver();
        List<Activity> entries = wxEntries();
        long before = System.currentTimeMillis();
        AppDriver.Reply reply = app.call("share_wechat_webpageurl", map("url", app.origin + "/join/123", "title", "Join me",
                "description", "A meeting", "thumbimageurl", app.origin + "/thumb.png"));
        // Waits until the main activity is back on top after the share round trip.
        app.host.runUntil(() -> app.host.top() == app.main, 5000);
        assertEquals(1, entries.size());
        Intent answer = entries.get(0).getIntent();
        assertEquals(2, answer.getIntExtra(TYPE, 0)); // ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
        assertEquals(0, answer.getIntExtra(ERR_CODE, -1));
        // The transaction is a time in milliseconds, taken between the test's start and now.
        long transaction = Long.parseLong(answer.getStringExtra(TRANSACTION));
        assertTrue(transaction >= before && transaction <= System.currentTimeMillis());
        // Sharing never replies to the channel.
        assertFalse(reply.done);
        // What WeChat would post to the chat: the page that was asked for, with a thumbnail.
        String posted = ShadowLog.getLogsForTag("WeChat").get(0).msg;
        assertTrue(posted, posted.startsWith("share to scene 0: title=Join me, description=A meeting, url=" + app.origin + "/join/123, thumb="));
        // The regex extracts the number before " bytes"; it must be positive, so a thumbnail was
        // fetched.
        assertTrue(posted, Integer.parseInt(posted.replaceAll(".*thumb=(\\d+) bytes$", "$1")) > 0);
    }

    /** The WXEntryActivity instances created from now on, as the WeChat app's answers start them. */
    private static List<Activity> wxEntries() {
        // The list fills as WXEntryActivity instances are created; it is never cleared.
        List<Activity> created = new ArrayList<>();
        // The callback is added to the application for the rest of the test, so it also sees later
        // answers.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof WXEntryActivity) {
                    created.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return created;
    }

    /** Delivers a channel call without running the host, so what it starts is still pending. */
    private static AppDriver.Reply send(AppDriver app, String method) {
        // The Reply is filled in here because the call is delivered directly rather than through
        // the driver's call.
        AppDriver.Reply reply = new AppDriver.Reply();
        // messenger.send hands the call straight to the channel's handler; the host is not run
        // afterwards.
        app.messenger.send(AppDriver.CHANNEL, new MethodCall(method, null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.value = result;
                reply.kind = "success";
                reply.done = true;
            }

            @Override
            public void error(String code, String message, Object details) {
                // On error only the kind is kept; code, message and details are dropped, and value
                // stays null.
                reply.kind = "error";
                reply.done = true;
            }

            @Override
            public void notImplemented() {
                reply.kind = "notImplemented";
                reply.done = true;
            }
        });
        return reply;
    }
}
