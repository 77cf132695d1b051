package com.calvovia.uzmeet;

import android.content.Intent;

import belletec.coco.activity.CocoVideoActivity;

import com.calvovia.uzmeet.host.AndroidHost;
import com.calvovia.uzmeet.host.BackendServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: MainActivity launched by the Android host, with the test playing the Flutter side
 * over the main channel against the backend stand-in.
 */
public class AppDriver {
    public static final String CHANNEL = "com.calvovia.uzmeet/main_channel";

    /** One call's answer: what came back through its Result, if anything. */
    public static class Reply {
        public volatile boolean done;
        public volatile String kind;
        public volatile Object value;
    }

    public final AndroidHost host = new AndroidHost();
    public final String origin = BackendServer.origin();
    public final MainActivity main;
    public final BinaryMessenger messenger;
    /** Calls the app made to the Flutter side, as {method, arguments}. */
    public final List<Object[]> toDart = new ArrayList<>();

    public AppDriver() {
        this(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvovia.uzmeet"));
    }

    public AppDriver(Intent launch) {
        resetEventBus();
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        main = host.launch(launch);
        messenger = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.setDartListener((channel, method, arguments) -> {
            synchronized (toDart) {
                toDart.add(new Object[]{method, arguments});
            }
        });
    }

    /**
     * EventBus is a static of the JVM; its main-thread poster can be left waiting on a message of
     * the previous test's looper, which Robolectric cleared. Each test starts with a new one.
     */
    private static void resetEventBus() {
        try {
            java.lang.reflect.Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends a channel call as the Dart side does, and runs the host briefly. */
    public Reply call(String method, Map<String, Object> arguments) {
        Reply reply = send(method, arguments);
        host.run(100);
        return reply;
    }

    /** Sends a channel call without running the host, so that the app's work for it is still pending. */
    public Reply send(String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        messenger.send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer(reply, "success", result);
            }

            @Override
            public void error(String code, String message, Object details) {
                answer(reply, "error", code);
            }

            @Override
            public void notImplemented() {
                answer(reply, "notImplemented", null);
            }
        });
        return reply;
    }

    private static void answer(Reply reply, String kind, Object value) {
        reply.kind = kind;
        reply.value = value;
        reply.done = true;
    }

    /** Runs the host until the reply comes, up to the given time; returns the reply. */
    public Reply await(Reply reply, long millis) {
        host.runUntil(() -> reply.done, millis);
        return reply;
    }

    /**
     * What the Flutter side does at start: sdk_setup against the backend stand-in, win2_setup for
     * this user, then the dynamic and the start-up config (the meeting screen reads the latter).
     */
    public void setUp(String userId) {
        call("sdk_setup", map("agora_app_id", "app-id", "api_origin", origin,
                "zhugeio_appid", "zhuge-key", "zhugeio_api_origin", origin));
        call("win2_setup", map("user_id", userId, "token", userId, "device_id", "device-" + userId));
        call("get_downloaded_dynamic_config", map("rid", "mobile_locale"));
        await(call("get_server_startups_config", null), 10000);
    }

    /** Grants the permissions the meeting screen asks for, as a user who allowed them. */
    public void grantMediaPermissions() {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** start_create_meeting as the Flutter side sends it; the meeting screen once it shows the room. */
    public CocoVideoActivity createMeeting(String userId, String name, boolean microphone, boolean camera) {
        startCreateMeeting(userId, name, microphone, camera);
        return awaitMeeting();
    }

    /** start_create_meeting as the Flutter side sends it, without waiting for the room. */
    public void startCreateMeeting(String userId, String name, boolean microphone, boolean camera) {
        call("start_create_meeting", map("userId", userId, "nickname", name, "headimgurl", origin + "/head.png",
                "token", userId, "deviceId", "device-" + userId, "userType", "member", "userChannelId", null,
                "openCamera", camera, "openMicrophone", microphone));
    }

    /** start_join_meeting as the Flutter side sends it; the meeting screen once it shows the room. */
    public CocoVideoActivity joinMeeting(String userId, String name, String channelId, String password, boolean microphone, boolean camera) {
        startJoinMeeting(userId, name, channelId, password, "member", microphone, camera);
        return awaitMeeting();
    }

    /** start_join_meeting as the Flutter side sends it (userType "member" or "anonymous"), without waiting for the room. */
    public void startJoinMeeting(String userId, String name, String channelId, String password, String userType, boolean microphone, boolean camera) {
        call("start_join_meeting", map("userId", userId, "nickname", name, "headimgurl", origin + "/head.png",
                "token", userId, "deviceId", "device-" + userId, "channelId", channelId, "userType", userType,
                "password", password, "from", "app", "openCamera", camera, "openMicrophone", microphone));
    }

    /** The meeting screen once its loading view is gone (room joined), or null when it never got there. */
    public CocoVideoActivity awaitMeeting() {
        host.runUntil(() -> {
            CocoVideoActivity meeting = host.find(CocoVideoActivity.class);
            return meeting != null && meeting.findViewById(belletec.coco.R.id.load_view).getVisibility() == android.view.View.GONE;
        }, 15000);
        host.run(300);
        return host.find(CocoVideoActivity.class);
    }

    /**
     * Closes a meeting screen the test left open: it would otherwise stay registered for the app's
     * events while the next test method of the class runs.
     */
    public void closeMeeting() {
        CocoVideoActivity open = host.find(CocoVideoActivity.class);
        if (open != null && !open.isFinishing()) {
            open.finish();
        }
        host.run(500);
    }

    /** What other parties do on the real server: a POST to the backend stand-in's /stub/ endpoints (push, restrict). */
    public JSONObject stub(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(origin + "/stub/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The arguments of the first call the app made to the Flutter side with this method, waiting for it. */
    public Object awaitDart(String method, long millis) {
        Object[][] found = new Object[1][];
        host.runUntil(() -> (found[0] = dartCall(method)) != null, millis);
        return found[0] == null ? null : found[0][1];
    }

    private Object[] dartCall(String method) {
        synchronized (toDart) {
            for (Object[] call : toDart) {
                if (call[0].equals(method)) {
                    return call;
                }
            }
        }
        return null;
    }
}
