/*
 * Fans out RTC engine callbacks. Screens register an EventHandler with addHandler and drop it with
 * removeHandler. Each overridden engine callback loops over the list in registration order and
 * calls the same method on each handler. Only onRtcStats does more, turning the reports that
 * handlers return into meeting socket messages.
 */
package belletec.coco.rtc;

import belletec.coco.socket.CocoEvent;
import belletec.coco.socket.CocoIOSocket;

import com.google.gson.JsonObject;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The single engine handler given to RtcEngine.create. It forwards each callback to every
 * registered EventHandler on the engine's thread. The list may change while a callback is being
 * forwarded, so it is a copy-on-write list.
 */
public class AgoraEventHandler extends IRtcEngineEventHandler {
    /**
     * Each loop iterates a snapshot, so a handler added or removed during a callback is seen only
     * from the next callback on. Removing inside a loop cannot throw
     * ConcurrentModificationException.
     */
    private final List<EventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public void addHandler(EventHandler handler) {
        // Duplicates are not checked, so a handler added twice receives every callback twice.
        mHandlers.add(handler);
    }

    public void removeHandler(EventHandler handler) {
        // Removes only the first equal entry, so a handler added twice needs two removes. Removing
        // one that was never added does nothing.
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (EventHandler handler : mHandlers) {
            // A handler that throws ends the loop, so the handlers after it miss that callback.
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (EventHandler handler : mHandlers) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (EventHandler handler : mHandlers) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onLeaveChannel(stats);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (EventHandler handler : mHandlers) {
            handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        for (EventHandler handler : mHandlers) {
            handler.onLastmileQuality(quality);
        }
    }

    @Override
    public void onLastmileProbeResult(LastmileProbeResult result) {
        for (EventHandler handler : mHandlers) {
            handler.onLastmileProbeResult(result);
        }
    }

    /**
     * Each report a handler returns goes out on the meeting socket as MEETING_RTC_STATS.
     */
    @Override
    public void onRtcStats(RtcStats stats) {
        for (EventHandler handler : mHandlers) {
            JsonObject json = handler.onRtcStats(stats);
            // Reports go out one per handler. With two handlers each returning an object, one
            // stats callback emits two messages. A handler returning null sends nothing but does
            // not stop the loop.
            if (json != null) {
                CocoIOSocket.instance().emitJson(CocoEvent.meetingRtcStats, json.toString());
            }
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onRemoteVideoStats(stats);
        }
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onLocalVideoStats(stats);
        }
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onRemoteAudioStats(stats);
        }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        for (EventHandler handler : mHandlers) {
            handler.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (EventHandler handler : mHandlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }
}
