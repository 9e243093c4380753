/*
 * A service that owns one websocket and forwards its events to the app. Each start command with a
 * class id of zero or more builds a URL from the EvmHelp socket address and query parameters,
 * closes any earlier socket, creates a new NxSocketClient and connects it on a background thread.
 * Socket events are posted on EventBus as BaseEvent objects flagged liveSocketOpen,
 * liveSocketMessage (with the text) or liveSocketClosed. Bound clients use a Messenger. A bind
 * message stores the client's reply Messenger and answers true. A send message writes text to the
 * socket, and a close message closes it. onDestroy also closes the socket.
 */
package com.renvelio.mfb.course.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.config.EvmHelp;
import com.renvelio.mfb.course.net.socket.NxSocketClient;
import com.renvelio.mfb.course.utils.HLog;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketService extends Service {

    private static final String TAG = "WebSocketService";
    /**
     * Null while no socket exists; closeConnect always resets it to null.
     */
    private NxSocketClient client = null;

    /** 服务端返回结果的key */
    public static final String RECEIVE_MESSAGE = "data";
    /** 客户端发送信息的key */
    public static final String SEND_MESSAGE = "message";
    /** Socket是否绑定**/
    public static final String ISBIND = "isBind";

    public static final String CLASS_ID = "classid";
    public static final String GUID = "guid";
    public static final String ROOM_ID = "room_id";
    public static final String ROOM_TYPE = "room_type";

    /** 用于接收来自客户端的消息 **/
    private Messenger messenger = null;
    /** 用于处理客户端绑定和解绑等消息 **/
    private Messenger clientMessenger = null;

    /** The constant CLIENT_BIND_MSG. Socket 绑定服务的消息key**/
    public static final int CLIENT_BIND_MSG = 101;
    /** The constant CLIENT_SEND_MSG. 发送消息到服务端消息的key**/
    public static final int CLIENT_SEND_MSG = 102;
    /**
     * Sent by a client to ask for the socket to be closed.
     */
    public static final int CLIENT_CLOSED_SOCKET = 103;
    /** The constant SOCKET_CONNECT. 连接socket消息**/
    public static final int SOCKET_CONNECT = 201;
    /** 发生消息给服务器**/
    public static final int SOCKET_SEND_MSG = 202;
    /** 关闭连接**/
    public static final int SOCKET_DISCONNECT = 203;
    /** The constant SOCKET_RECEIVER_MSG. 连接socket成功后来自服务的数据的消息**/
    public static final int SOCKET_RECEIVER_MSG = 204;

    /**
     * 用于处理来自客户端的绑定和消息等消息
     */
    Handler handler = new Handler(msg -> {
        // The handler uses the looper of the thread that built the service. Returning true marks
        // every message as handled, unknown codes included.
        switch (msg.what) {
            case CLIENT_BIND_MSG:
                HLog.d(TAG, "CLIENT_BIND_MSG");
                /**
                 * 获得客户端Messenger
                 */
                clientMessenger = msg.replyTo;
                // The answer carries ISBIND true, which the client stores as its bound flag.
                sendMessageToClient(CLIENT_BIND_MSG, true);
                break;
            case CLIENT_CLOSED_SOCKET:
                HLog.d(TAG, "SOCKET_CLOSED_MSG");
                closeConnect();
                break;
            case CLIENT_SEND_MSG:
                HLog.d(TAG, "SOCKET_SEND_MSG");
                // The text comes from the SEND_MESSAGE key; sendMessage ignores it if it is null
                // or empty.
                sendMessage(msg.getData().getString(SEND_MESSAGE));
                break;
            default:
                break;
        }
        return true;
    });


    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, which runs before onBind, so onBind always has a binder to return.
        this.messenger = new Messenger(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; then no socket
        // is built.
        if (intent != null) {
            // A missing class id defaults to -1, which makes initSocketClient return at once. A
            // missing room id defaults to 0 and a missing room type to 1.
            int classId = intent.getIntExtra(CLASS_ID, -1);
            int roomId = intent.getIntExtra(ROOM_ID, 0);
            String guid = intent.getStringExtra(GUID);
            int roomType = intent.getIntExtra(ROOM_TYPE, 1);
            initSocketClient(classId, roomId, guid, roomType);
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HLog.d(TAG, "onUnbind");
        // With no client messenger, replies are dropped. Returning true asks for onRebind on a
        // later bind.
        clientMessenger = null;
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeConnect();
    }

    /*===连接socket===*/

    /**
     * 初始化socket client
     * @param classId
     * @param roomId
     * @param guid
     * @param roomType
     */
    private void initSocketClient(int classId, int roomId, String guid, int roomType) {
        // On a negative class id nothing changes, and any socket already open stays open.
        if (classId < 0) {
            return;
        }

        //释义：chatid赋值课程ID，chatroom赋值房间ID
        String chatRoomSocketUrl = EvmHelp.getInstance().getSocketUrl() + "?chatid=" + classId + "&chatroom=" + roomId
                + "&guid=" + guid
                + "&room_type=" + roomType;
        // For class 12, room 3, guid "g" and room type 1, the query is
        // "?chatid=12&chatroom=3&guid=g&room_type=1"; the guid is added without encoding.
        // URI.create throws IllegalArgumentException if the result is not a valid URI.
        URI uri = URI.create(chatRoomSocketUrl);
        // A socket from an earlier start command is closed first, so only the new room's events
        // are posted.
        closeConnect();
        // Each callback first runs the NxSocketClient behaviour, then posts its event.
        client = new NxSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);

                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setFlag("liveSocketOpen");
                EventBus.getDefault().post(baseEvent);
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);

                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setFlag("liveSocketMessage");
                baseEvent.setT(message);
                EventBus.getDefault().post(baseEvent);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                // 1000 为正常关闭
                if (code != 1000) {
                    // Any code other than 1000 counts as abnormal. For example, 1006 posts
                    // liveSocketClosed, while a close with 1000 posts nothing.
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setFlag("liveSocketClosed");
                    EventBus.getDefault().post(baseEvent);
                }
            }
        };

        // Connects on a separate thread, because connectBlocking blocks.
        connect();
    }

    /**
     * 连接
     */
    private void connect() {
        //连接会阻塞，放在子线程中执行
        new Thread() {
            @Override
            public void run() {
                try {
                    // connectBlocking waits until the handshake succeeds or fails; its boolean
                    // result is not checked here, so failures show up only through the socket
                    // callbacks.
                    client.connectBlocking();
                } catch (InterruptedException e) {
                    HLog.e(TAG, "connect,e:" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 发送到socket服务端
     * @param message 消息内容
     */
    private void sendMessage(String message) {
        // Empty or null text is dropped silently, with no event.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (client == null) {
            HLog.e(TAG, "sendMessage,socket is null");
            return;
        }
        // Sending on a socket that is not open is refused. The liveSocketClosed event tells
        // listeners the text was not delivered.
        if (!client.isOpen()) {
            HLog.e(TAG, "sendMessage,socket is closed");
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setFlag("liveSocketClosed");
            EventBus.getDefault().post(baseEvent);
            return;
        }
        //传递给服务消息
        client.send(message);
    }

    /**
     * 关闭连接
     */
    private void closeConnect() {
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            HLog.e(TAG, "closeConnect,e:" + e.getMessage());
        } finally {
            // Runs even if close throws, so later sends see null and stop at the null check.
            client = null;
        }
    }

    /*===客户端===*/

    /**
     * Send message to client.
     * 发送消息到客户端 类型和结果
     *
     * @param type 类型
     * @param result 结果
     */
    private void sendMessageToClient(int type, boolean result) {
        // Packs the boolean under ISBIND, the key the client reads.
        Message msg = Message.obtain(null, type);
        Bundle data = new Bundle();
        data.putBoolean(ISBIND, result);
        msg.setData(data);
        sendMessageToClient(msg);
    }

    /**
     * Send message to client.
     * 发送消息到客户端
     *
     * @param msg the msg
     */
    private void sendMessageToClient(Message msg) {
        // With no bound client, the message is dropped.
        if (this.clientMessenger == null) {
            return;
        }
        try {
            this.clientMessenger.send(msg);
        } catch (Exception e) {
            HLog.e(TAG, "sendMessageToClient,e:" + e.getMessage());
        }
    }

}
