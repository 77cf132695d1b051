// Stand-in for the RTC SDK's engine event handler (the media service is not on this machine); every callback is empty.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Only totalDuration is kept here. The SDK's RtcStats also carries traffic, CPU and user-count
     * fields.
     */
    public static class RtcStats {
        /** Seconds spent in the channel so far. */
        public int totalDuration;
    }

    public static class LastmileProbeResult {
    }

    public static class RemoteVideoStats {
        public int uid;
    }

    public static class LocalVideoStats {
    }

    public static class RemoteAudioStats {
        public int uid;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public IRtcEngineEventHandler() {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }
}
