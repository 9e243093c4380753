/*
 * Declares the twelve engine callbacks that AgoraEventHandler forwards, with the same names and
 * arguments as its overrides.
 */
package com.renvelio.mfb.course.utils.agora;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Listener for the RTC engine events, registered through AgoraUtil.registerEventHandler. The
 * calls come from AgoraEventHandler on the engine's thread.
 */
public interface EventHandler {

    /**
     * None of the methods has a default body, so an implementer must provide all twelve, even if
     * some are left empty.
     */
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);
}
