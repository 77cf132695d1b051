/*
 * Keeps one process-wide socket.io client for meeting traffic, along with the meeting id and
 * version counter that filter incoming events. create builds a websocket-only client against
 * CocoConfig.server_url and has the handler attach connection listeners; connect must follow, and
 * on needs a created client. Emits are dropped unless connected, and acknowledgements for emitAck
 * reach the handler's version check through call.
 */
package belletec.coco.socket;

import android.content.Context;
import android.util.Log;

import belletec.coco.CocoConfig;
import belletec.coco.model.CocoLocalData;
import belletec.coco.util.L;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.util.LinkedList;

import org.json.JSONObject;

public class CocoIOSocket implements Ack {
	private static CocoIOSocket instance = null;
	private static URI uri = null;
	private Socket client = null;
	private CocoIOSocketHandler handler = null;
	private String meetingId = null;
	/**
	 * Holds at most one element, because addVersion removes the head before adding, so it acts as
	 * the last accepted version; empty means no version has been seen yet.
	 */
	private LinkedList<Integer> versions = new LinkedList<>();
	private   CocoIOSocket() {
		handler = new CocoIOSocketHandler(this);
	}
	public static CocoIOSocket instance() {
		// Lazily creates the single instance under a class lock.
		if (instance == null) {
			synchronized (CocoIOSocket.class) {
				if (instance == null) {
					instance = new CocoIOSocket();
				}
			}
		}
		return instance;
	}
	private String TAG_Socket="TAG_socket事件:>>>>   ";
	public void addVersion(int version) {
		if (!versions.isEmpty()) versions.removeFirst();
		versions.add(version);
	}

	@Override
	public void call(Object... args) {
		handler.doOnCheckVersion(args);
	}

	public boolean checkMeeting(String meetingId) {
		if (this.meetingId == null) return false;
		return this.meetingId.equals(meetingId);
	}

	// The next version must equal the last known version plus the increment
	public boolean checkVersion(int nextVersion, int increment) {
		// With no recorded version any value passes; otherwise, with a last version of 5,
		// increment 1 accepts only 6 and increment 0 accepts only 5.
		if (versions.isEmpty()) return true;
		return versions.getLast() + increment == nextVersion;
	}

	public void close() {
		L.d("IOSocket---close");
		disconnect();
		client = null;
	}

	public void connect() {
		L.d("IOSocket---connect");
		if (client != null) client.connect();
	}
	
	public void create(Context context) {
		L.d("IOSocket---create");
		try {
			uri = URI.create(CocoConfig.server_url);
			// Disconnects and drops any previous client before the replacement is built, so the
			// old connection stops delivering events.
			close();
			IO.Options opts = new IO.Options();
			// forceNew gives a fresh manager instead of reusing a cached connection for the same
			// URI.
			opts.forceNew = true;
			opts.transports = new String[] { "websocket" };
			opts.query = String.format("platform=android&deviceId=%s", CocoLocalData.getDeviceId_2());
			opts.path = "/xhy";
			client = IO.socket(uri, opts);
			// Connection listeners are attached here; meeting listeners are added separately
			// through handler.onMeeting.
			handler.init();
		} catch (Exception error) {
			L.e("IOSocket---create---", error);
		}
	}

	public void disconnect() {
		L.d("IOSocket---disconnect");
		if (client != null) client.disconnect();
	}

	public void emit(String event, Object... args) {
		if (isConnect()) {
			L.d("IOSocketHandler.emit---event:" + event);
			client.emit(event, args);
		}
	}
	
	public void emitAck(String event, String json) {

		if (isConnect()) {
			L.d("IOSocketHandler.emitAck---event:" + event + "::" + json);
			try {
				client.emit(event, new JSONObject(json), this);

			} catch (Exception error) {
				L.e("IOSocketHandler.emitAck---event:" + event, error);
			}
		}
	}
	
	public void emitJson(String event, String json) {
		if (isConnect()) {
			L.d("IOSocketHandler.emitJson---event:" + event + "::" + json);
            Log.e(TAG_Socket, "emitJson准备发送的socket事件为:  "+event+":       :"+json);
			try {
				client.emit(event, new JSONObject(json));
			} catch (Exception error) {
				L.e("IOSocketHandler.emitJson---event:" + event, error);
			}
		}else {
            Log.e(TAG_Socket, "emitJson准备发送的socket事件为: 已经掉线！！！！"+event);
        }
	}

	public CocoIOSocketHandler getHandler() {
		return handler;
	}

	public int getLastVersion() {
		if (versions.isEmpty()) return 0;
		return versions.getLast();
	}

	public boolean isConnect() {
		return client != null && client.connected();
	}

	public void on(String event, Emitter.Listener action) {
		// Throws if create has not succeeded, since client is then null.
		client.on(event, action);
	}

	public void reset() {
		// With no meeting id, checkMeeting fails, so meeting events are ignored until
		// setMeetingId; the next version is then accepted unconditionally.
		meetingId = null;
		versions.clear();
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

}
