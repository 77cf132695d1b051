package belletec.coco.rtc;

import com.google.gson.JsonObject;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The engine callbacks that AgoraEventHandler forwards to each registered handler. They arrive on
 * the engine's thread, not the UI thread.
 */
public interface EventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    /**
     * Returns the stats report to send on the meeting socket, or null to send none.
     */
    JsonObject onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
}
