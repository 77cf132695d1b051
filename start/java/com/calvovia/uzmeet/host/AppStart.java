/*
 * Drives MainActivity end to end from one test method, with AndroidHost playing the system and a
 * script playing Dart. One counter is shared by the reply callbacks, the listener for app-to-Dart
 * calls and each wait condition. Each scripted call is sent, and then the host runs until that
 * counter moves or the call's wait runs out. After the script ends, the host keeps running for a
 * last stretch so that late work can still print.
 */
package com.calvovia.uzmeet.host;

import android.content.Intent;
import android.net.Uri;

import com.calvovia.uzmeet.MainActivity;
import com.google.gson.GsonBuilder;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android (Robolectric) launches MainActivity, the Flutter side is played by a list of
 * channel calls read from a JSON file ([{"method": ..., "arguments": {...}, "wait": ms}], where
 * ${api_origin} stands for the backend stand-in's origin), and every reply and every call the app
 * makes back to the Flutter side is printed. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String CHANNEL = "com.calvovia.uzmeet/main_channel";

    @Test
    public void start() throws Exception {
        // The script path comes from -Dcalls and is resolved against the working directory when it
        // is relative.
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/calls.json"))), StandardCharsets.UTF_8);
        // Calling origin() here starts the backend before the app launches; the placeholder is
        // replaced as plain text, so it may sit inside any string.
        JSONArray calls = new JSONArray(text.replace("${api_origin}", BackendServer.origin()));
        AndroidHost host = new AndroidHost();
        String link = System.getProperty("link");
        // An absent or empty link gives the launcher intent; otherwise an ACTION_VIEW with the URI
        // is aimed explicitly at MainActivity.
        Intent intent = link == null || link.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvovia.uzmeet")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName("com.calvovia.uzmeet", MainActivity.class.getName());
        MainActivity main = host.launch(intent);
        BinaryMessenger messenger = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Counts every reply and every call from the app to Dart; it is read on this thread and
        // bumped from callbacks.
        AtomicInteger heard = new AtomicInteger();
        messenger.setDartListener((channel, method, arguments) -> {
            print("app -> dart", method, arguments);
            heard.incrementAndGet();
        });
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String method = call.getString("method");
            Object arguments = toJava(call.opt("arguments"));
            print("dart -> app", method, arguments);
            // A snapshot for the wait below: with before at 3, the wait ends once the count
            // reaches 4, whether a reply came or the app called Dart first.
            int before = heard.get();
            messenger.send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    print("reply to " + method, "success", result);
                    heard.incrementAndGet();
                }

                @Override
                public void error(String code, String message, Object details) {
                    print("reply to " + method, "error " + code + " " + message, details);
                    heard.incrementAndGet();
                }

                @Override
                public void notImplemented() {
                    print("reply to " + method, "notImplemented", null);
                    heard.incrementAndGet();
                }
            });
            // The wait defaults to 500 ms; a reply that arrives later is still printed, during a
            // later call's wait or the linger.
            host.runUntil(() -> heard.get() > before, call.optLong("wait", 500));
        }
        // Defaults to 1500 ms and can be set with -Dlinger.
        host.run(Long.getLong("linger", 1500));
    }

    private static void print(String direction, String what, Object value) {
        // serializeNulls keeps null entries visible, and disableHtmlEscaping prints characters
        // such as < and & as they are.
        System.out.println(direction + ": " + what + (value == null ? "" : " " + new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(value)));
    }

    /** JSON from the file as the Flutter codec hands it over: HashMap, ArrayList, Integer, ... */
    private static Object toJava(Object value) throws Exception {
        // Converts recursively: for example, {"a":[1,null]} becomes a HashMap whose key a maps to
        // an ArrayList of 1 and null.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) value).get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toJava(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; numbers, strings and booleans pass through as
        // org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }
}
