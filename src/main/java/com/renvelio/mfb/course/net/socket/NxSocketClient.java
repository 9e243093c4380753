/*
 * WebSocket client that only logs connection events through HLog and does nothing else with the
 * connection.
 */
package com.renvelio.mfb.course.net.socket;

import com.renvelio.mfb.course.utils.HLog;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket客户端，记录连接状态日志
 */

public class NxSocketClient extends WebSocketClient {

    private static final String TAG = "ScoketClient";

    public NxSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        HLog.d(TAG, "onOpen");
    }

    @Override
    public void onMessage(String message) {
        // The message text is neither logged nor processed, so incoming data is dropped here.
        HLog.d(TAG, "onMessage");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Logs the close code and reason, and whether the remote side closed the connection.
        HLog.d(TAG, "onClose,code:" + code + ",reason:" + reason + ",remote:" + remote);
    }

    @Override
    public void onError(Exception ex) {
        // Logs only the exception message, not its stack trace.
        HLog.e(TAG, "onError,e:" + ex.getMessage());
    }
}
