/*
 * Fans out RTC engine callbacks to a changeable set of listeners: each override loops over the
 * registered EventHandler list and calls the same-named method with the same arguments. Listeners
 * can join and leave through addHandler and removeHandler at any time, even while an event is
 * being delivered.
 */
package com.renvelio.mfb.course.utils.agora;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one handler given to RtcEngine.create. Every engine event is passed on to each registered
 * EventHandler. The engine calls from its own thread, so the list is copy-on-write.
 */
public class AgoraEventHandler extends IRtcEngineEventHandler {
    /**
     * Iteration runs over a snapshot, so a handler added or removed during dispatch does not break
     * the loop. A handler removed mid-dispatch can still get the event in progress.
     */
    private final CopyOnWriteArrayList<EventHandler> mHandlers = new CopyOnWriteArrayList<>();

    /**
     * A handler already in the list is not added twice.
     */
    public void addHandler(EventHandler handler) {
        // Presence is judged by equals, so two equal handler objects count as one.
        mHandlers.addIfAbsent(handler);
    }

    public void removeHandler(EventHandler handler) {
        // Removing a handler that was never added does nothing.
        mHandlers.remove(handler);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // Handlers are called in the order they were added. An exception thrown by one ends the
        // loop, so the later handlers miss that event.
        for (EventHandler handler : mHandlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onLeaveChannel(stats);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (EventHandler handler : mHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (EventHandler handler : mHandlers) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (EventHandler handler : mHandlers) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onRtcStats(stats);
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

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onLocalVideoStats(stats);
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onRemoteVideoStats(stats);
        }
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        for (EventHandler handler : mHandlers) {
            handler.onRemoteAudioStats(stats);
        }
    }
}
