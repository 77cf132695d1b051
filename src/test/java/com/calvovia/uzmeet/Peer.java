package com.calvovia.uzmeet;

import android.util.Base64;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;

/**
 * Test helper: another member of a meeting, played as a real client of the backend stand-in
 * (HTTP with its own token, socket.io on /xhy), the way another phone would.
 */
public class Peer {
    public final String origin;
    public final String id;
    public final String deviceId;
    private final OkHttpClient http = new OkHttpClient();
    private Socket socket;
    /** Server events received, as {event, decoded data}. */
    public final List<Object[]> events = new ArrayList<>();

    public Peer(String origin, String id) {
        this.origin = origin;
        this.id = id;
        this.deviceId = "peer-" + id;
    }

    public JSONObject get(String path) throws Exception {
        return send(new Request.Builder().url(origin + "/api/" + path).get());
    }

    public JSONObject post(String path, JSONObject body) throws Exception {
        return send(new Request.Builder().url(origin + "/api/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())));
    }

    /** Creates a meeting with this member as its host (the request's fields as given); the answer's data. */
    public JSONObject createMeeting(JSONObject request) throws Exception {
        return post("meeting/create", request).getJSONObject("data");
    }

    private JSONObject send(Request.Builder request) throws Exception {
        try (okhttp3.Response response = http.newCall(request.header("token", id).header("deviceId", deviceId).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Connects the socket as the app does; events in the meeting's room are recorded. */
    public Peer connect(String meetingId, String... listen) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        options.query = "platform=android&deviceId=" + deviceId;
        options.path = "/xhy";
        socket = IO.socket(new URI(origin), options);
        for (String event : listen) {
            socket.on(event, args -> {
                JSONObject envelope = (JSONObject) args[0];
                String data = new String(Base64.decode(envelope.optString("data"), Base64.NO_WRAP), StandardCharsets.UTF_8);
                synchronized (events) {
                    events.add(new Object[]{event, data});
                }
            });
        }
        Object lock = new Object();
        socket.on(Socket.EVENT_CONNECT, args -> {
            socket.emit("UPDATE_USER", id, meetingId);
            synchronized (lock) {
                lock.notifyAll();
            }
        });
        synchronized (lock) {
            socket.connect();
            lock.wait(10000);
        }
        Thread.sleep(200);
        return this;
    }

    public void emit(String event, Object... args) {
        socket.emit(event, args);
    }

    /** The data of the first received event of this name, or null. */
    public String received(String event) {
        synchronized (events) {
            for (Object[] e : events) {
                if (e[0].equals(event)) {
                    return (String) e[1];
                }
            }
        }
        return null;
    }

    public void close() {
        if (socket != null) {
            socket.disconnect();
        }
    }
}
