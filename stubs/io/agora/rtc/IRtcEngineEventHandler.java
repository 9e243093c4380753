package io.agora.rtc;

/**
 * Plain stand-in for Agora RTC 3.x's IRtcEngineEventHandler (io.agora.rtc): the callbacks the
 * app's handler overrides, all empty here. This stand-in's RtcEngine calls only
 * onJoinChannelSuccess, onUserJoined, onFirstRemoteVideoDecoded and onLeaveChannel; the others
 * never fire.
 */
public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
    }

    public static class LastmileProbeResult {
    }

    public static class LocalVideoStats {
    }

    public static class RemoteVideoStats {
    }

    public static class RemoteAudioStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }
}
