/*
 * Turns raw socket.io events into EventBus messages for the current meeting. Listeners added by
 * onMeeting pass each payload to doCall. doCall expects a JSON object with the meeting id in key,
 * a sequence number in version and Base64 text in data; it drops other meetings, tracks versions
 * through CocoIOSocket and posts the decoded text as a CocoMessageEvent. init, run by
 * CocoIOSocket.create, watches connection state so that the first connect after a reconnect posts
 * MY_RECONNECT. doOnCheckVersion handles acknowledgement replies and only updates the version
 * record.
 */
package belletec.coco.socket;

import android.util.Base64;
import android.util.Log;

import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.util.L;

import io.socket.emitter.Emitter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CocoIOSocketHandler {
	private CocoIOSocket client = null;

	/**
	 * Set by the reconnect event and consumed by the next connect event, so MY_RECONNECT is posted
	 * once per reconnection.
	 */
	private boolean isReConnect = false;
	private String TAG_Socket="TAG_socket事件:>>>>   ";
	public CocoIOSocketHandler(CocoIOSocket client) {
		this.client = client;
	}

	private void doCall(String event, Object... args) {
		Log.e(TAG_Socket, "doCall准备发送的socket事件为A:  "+event);
		// With no payload, as when called with MY_RECONNECT, the event is posted with null json
		// and no meeting or version check.
		if (args.length == 0) {
			Log.e(TAG_Socket, "doCall准备发送的socket事件为:  args.length == 0 ");
			realDoCall(event, null);
		} else {
			try {
				Log.e(TAG_Socket, "doCall准备发送的socket事件为B:  "+event);
				// A non-JSONObject argument, or a missing key, version or data field, throws and
				// is only logged, so the event is dropped.
				JSONObject orgJson = (JSONObject) args[0];

				L.d("IOSocketHandler.doCall---orgJson:" + orgJson.toString());

				String meetingId = orgJson.getString("key");

				// meetingClosed skips the meeting-id match but still goes through the version
				// check.
				if (client.checkMeeting(meetingId) || CocoEvent.meetingClosed.equals(event)) {
					int nextVersion = orgJson.getInt("version");

					// Expects exactly one more than the last version: with a last version of 7, 8
					// passes, while 9 means events were missed.
					if (!client.checkVersion(nextVersion, 1)) {
						L.i("IOSocketHandler.checkVersion---doCalllastVersion:"
								+ client.getLastVersion() + "   nextVersion:" + nextVersion);

						// Only on a bad network does a gap trigger a resync; the event is then
						// discarded and its version not recorded. Otherwise the gap is ignored and
						// the event is delivered.
						if (CocoVideoActivity.isNetworkbad) {
							doCall("MY_RECONNECT");
							return;
						}
					}

					// Recorded before decoding, so a failing Base64 decode still advances the
					// version.
					client.addVersion(nextVersion);

					String base64 = orgJson.getString("data");

					// Decoded with NO_WRAP and turned into text with the platform default charset.
					realDoCall(event, new String(Base64.decode(base64, Base64.NO_WRAP)));
				}
			} catch (Exception error) {
				L.e("IOSocketHandler.doCall---event:" + event, error);
			}
		}
	}

	private void realDoCall(String event, String json) {
		// Subscribers receive the event name and the decoded JSON text, or null for local events.
		EventBus.getDefault().post(new CocoMessageEvent(event, json));
        Log.e(TAG_Socket, "doCall准备发送的socket事件为:  args.length == 0 >>>realDoCall");
		L.d("IOSocketHandler.realDoCall---event:" + event + "::json:" + json);
	}

	public void doOnCheckVersion(Object... args) {
		L.d("IOSocketHandler.doOnLATESVERSION");

		if (args.length == 0) return;
		try {
			JSONObject orgJson = (JSONObject) args[0];

			String meetingId = orgJson.getString("key");

			if (client.checkMeeting(meetingId)) {
				int nowVersion = orgJson.getInt("version");

                // Uses increment 0: the acknowledged version must equal the last recorded one, so
                // a reply of 5 passes when the last version is 5. On a mismatch the last version
                // is saved to CocoLocalData; a bad network then triggers MY_RECONNECT without
                // recording the reply, otherwise the reply's version is recorded anyway.
                if (!client.checkVersion(nowVersion,0)) {
					L.i("IOSocketHandler.checkVersion---lastVersion:"
							+ client.getLastVersion() + "   nowVersion:" + nowVersion);
					CocoLocalData.setVersion(String.valueOf(client.getLastVersion()));
					if (CocoVideoActivity.isNetworkbad) {
						doCall("MY_RECONNECT");
						return;
					}
				}

				// Replaces the recorded version with the acknowledged one.
				client.addVersion(nowVersion);
			}
		} catch (Exception error) {
			L.e("IOSocketHandler.doOnLATESVERSION:", error);
		}
	}

	public void init() {

		client.on("connect", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				L.d("IOSocketHandler---EVENT_CONNECT---" + client.isConnect());

				// A first connection posts nothing; only a connect that follows a reconnect event
				// posts MY_RECONNECT.
				if (isReConnect) {
					isReConnect = false;
                        doCall(CocoEvent.MY_RECONNECT);

				}
			}
		});

		client.on("disconnect", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				L.d("IOSocketHandler---EVENT_DISCONNECT");
			}
		});

		client.on("error", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				L.d("IOSocketHandler---EVENT_ERROR");
			}
		});

		client.on("reconnect", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				L.d("IOSocketHandler---EVENT_RECONNECT---" + client.isConnect());

				isReConnect = true;
			}
		});
	}

	public void onMeeting() {

		// Each listener below forwards its arguments unchanged to doCall under its own event name;
		// this must run after CocoIOSocket.create, since registration dereferences the client.
		client.on(CocoEvent.join, new Emitter.Listener() {
			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.join, orgArgs);
			}
		});

		client.on(CocoEvent.leave, new Emitter.Listener() {
			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.leave, orgArgs);
			}
		});
		client.on(CocoEvent.meetingClosed, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.meetingClosed, orgArgs);

			}
		});
		client.on(CocoEvent.changeAdmin, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.changeAdmin, orgArgs);

			}
		});

		client.on(CocoEvent.userOperationAudio, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.userOperationAudio, orgArgs);

			}
		});
		client.on(CocoEvent.userOperationVideo, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.userOperationVideo, orgArgs);

			}
		});
		client.on(CocoEvent.adminOperationAudio, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.adminOperationAudio, orgArgs);

			}
		});
		client.on(CocoEvent.adminOperationVideo, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.adminOperationVideo, orgArgs);

			}
		});
		client.on(CocoEvent.shareScreenCapture, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.shareScreenCapture, orgArgs);

			}
		});

		client.on(CocoEvent.record, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.record, orgArgs);

			}
		});
		client.on(CocoEvent.shareDoc, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.shareDoc, orgArgs);

			}
		});
		client.on(CocoEvent.sysLeave, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.sysLeave, orgArgs);

			}
		});
		client.on(CocoEvent.Whiteboard_Meeting_Change, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.Whiteboard_Meeting_Change, orgArgs);

			}
		});
		client.on(CocoEvent.forcedToLeave, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.forcedToLeave, orgArgs);

			}
		});

		client.on(CocoEvent.muteAll, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.muteAll, orgArgs);

			}
		});

		client.on(CocoEvent.settingUpdate, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.settingUpdate, orgArgs);

			}
		});
		client.on(CocoEvent.closeCountDown, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.closeCountDown, orgArgs);

			}
		});
		client.on(CocoEvent.rejoin, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.rejoin, orgArgs);

			}
		});
		client.on(CocoEvent.shareWhiteboard, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				doCall(CocoEvent.shareWhiteboard, orgArgs);

			}
		});
		client.on(CocoEvent.logOutOtherClient, new Emitter.Listener() {

			@Override
			public void call(Object... orgArgs) {
				Log.e(TAG_Socket, "doCall准备发送的socket事件为>>>>准备执行的是  logOutOtherClient");
				doCall(CocoEvent.logOutOtherClient,orgArgs);

			}
		});
	}
}
