/*
 * Keeps one shared client that starts WebSocketService with the course, room, guid and room-type
 * extras, binds to it, and passes text to it over Messenger IPC. doStartService saves the context,
 * starts the service, then binds. When the connection arrives, onServiceConnected wraps the binder
 * in a Messenger and sends a bind message. That message carries a reply Messenger for this
 * object's main-thread handler, which stores the service's answer in mIsBind. Until the connection
 * exists, serMessenger is null and sendMsg drops its text without sending it.
 */
package com.renvelio.mfb.course.ui.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.renvelio.mfb.course.utils.HLog;

public class WebSocketClient {

    private static final String TAG = "WebSocketClient";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static WebSocketClient instance = null;
    private static final Object lock = new Object();

    /**
     * bindService 的返回结果
     */
    boolean isBind;
    /**
     * Socket是否绑定
     */
    private boolean mIsBind = false;
    /**
     * 用于接收来自服务端的消息并发送到服务端
     */
    private Messenger serMessenger = null;
    private Context context = null;
    /**
     * 用于处理服务端绑定和解绑等消息
     */
    private Handler handler = null;
    /**
     * 完成绑定和解绑的操作（连接服务及断开连接）
     */
    private ServiceConnection serConn = null;

    private WebSocketClient() {
        super();
        // Replies from the service arrive here on the main thread. Only CLIENT_BIND_MSG changes
        // state; returning true marks every other code as handled and ignores it.
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case WebSocketService.CLIENT_BIND_MSG:
                    mIsBind = msg.getData().getBoolean(WebSocketService.ISBIND);
                    break;
            }
            return true;
        });


        this.serConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // From this point sendMessageToService can deliver; the bind message is sent at
                // once so the service learns where to reply.
                serMessenger = new Messenger(service);
                sendBindMessage();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, sends are dropped until a new connection sets serMessenger
                // again.
                mIsBind = false;
                serMessenger = null;
            }
        };


    }

    public static WebSocketClient getInstance() {
        // The second check inside the lock stops a thread that waited on the lock from building
        // another instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WebSocketClient();
                }
            }
        }
        return instance;
    }

    /**
     * 启动服务
     */
    public void doStartService(Context context, int classId, int roomId, String guid, int roomType) {
        // Kept so that doBindService and doStopService use the same context that started the
        // service.
        this.context = context;
        Intent intent = new Intent(context, WebSocketService.class);
        intent.putExtra(WebSocketService.CLASS_ID, classId);
        intent.putExtra(WebSocketService.GUID, guid);
        intent.putExtra(WebSocketService.ROOM_ID, roomId);
        intent.putExtra(WebSocketService.ROOM_TYPE, roomType);
        // startService delivers the extras to onStartCommand and keeps the service running apart
        // from the binding.
        context.startService(intent);
        doBindService();
    }

    /**
     * 停止服务
     */
    public void doStopService() {
        // isBind is the bindService result, cleared once unbound; unbinding a connection that is
        // not bound throws IllegalArgumentException.
        if (this.context != null && isBind) {
            context.unbindService(serConn);
            isBind = false;
            Intent intent = new Intent(context, WebSocketService.class);
            context.stopService(intent);
        }
    }


    /**
     * 绑定服务
     */
    private void doBindService() {
        HLog.d(TAG, "doBindService()...");
        Intent bindIntent = new Intent(context, WebSocketService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the return value says whether
        // the bind request was accepted.
        isBind = context.bindService(bindIntent, serConn, Context.BIND_AUTO_CREATE);// 自动创建服务
        HLog.d(TAG, "Is bind: " + isBind);
    }

    /**
     * 发送客户端绑定消息
     */
    private void sendBindMessage() {
        Message msg = Message.obtain(null, WebSocketService.CLIENT_BIND_MSG);
        // Lets the service answer on this object's handler.
        msg.replyTo = new Messenger(handler);
        sendMessageToService(msg);
    }

    /**
     * Send message.
     * 向服务端发消息
     */
    public void sendMsg(String msg) {
        // Null or empty text is dropped here, before any Message is built.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Message message = Message.obtain(null, WebSocketService.CLIENT_SEND_MSG);
        Bundle bundle = new Bundle();
        bundle.putString(WebSocketService.SEND_MESSAGE, msg);
        message.setData(bundle);
        sendMessageToService(message);
    }

    /**
     * Send message to service.
     * 发送消息到服务
     *
     * @param msg the msg
     */
    private void sendMessageToService(Message msg) {
        if (this.serMessenger == null) {
            return;
        }
        try {
            this.serMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            HLog.e(TAG, "sendMessageToService,e:" + e.getMessage());
        }
    }
}
