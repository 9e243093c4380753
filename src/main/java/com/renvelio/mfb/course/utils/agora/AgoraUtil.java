/*
 * Holds one process-wide RtcEngine from the Agora SDK and wraps joining and leaving channels with
 * it. getInstance lazily creates the singleton with double-checked locking over a volatile field.
 * init must then create the engine before joinChannel or leaveChannel, because both call it
 * directly. Event listeners go into a single AgoraEventHandler that the engine receives at
 * creation, so they can be registered before or after init.
 */
package com.renvelio.mfb.course.utils.agora;

import android.content.Context;
import android.text.TextUtils;

import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.config.EvmHelp;
import com.renvelio.mfb.course.utils.HLog;

import io.agora.rtc.RtcEngine;

public class AgoraUtil {
    public final static String TAG = "AgoraUtil";
    private Context context;
    private static volatile AgoraUtil instance;


    private RtcEngine mRtcEngine;
    private AgoraEventHandler mHandler = new AgoraEventHandler();

    private AgoraUtil() {
    }

    public static AgoraUtil getInstance() {
        if (null == instance) {
            synchronized (AgoraUtil.class) {
                if (null == instance) {
                    instance = new AgoraUtil();
                }
            }
        }
        return instance;
    }

    /**
     * If create throws, the error is logged and mRtcEngine keeps its previous value, which is null
     * on a first call.
     */
    public void init(Context context) {
        this.context = context;
        String agroaId = EvmHelp.getInstance().getAgroaId();

        try {
            mRtcEngine = RtcEngine.create(context, agroaId, mHandler);
            mRtcEngine.setChannelProfile(1);
            mRtcEngine.enableVideo();
        } catch (Exception e) {
            e.printStackTrace();
            HLog.e(TAG, "init error:"+e.getMessage());
        }
    }

    public void registerEventHandler(EventHandler eventHandler) {
        mHandler.addHandler(eventHandler);
    }

    public void removeEventHandler(EventHandler eventHandler) {
        mHandler.removeHandler(eventHandler);
    }

    /**
     * An empty token or channel name is logged and the join is skipped; the user id from UserCache
     * is passed as the uid.
     */
    public void joinChannel(String token, String channelName) {
        if (TextUtils.isEmpty(token)) {
            HLog.e(TAG, "agroa token is empty");
            return;
        }
        if (TextUtils.isEmpty(channelName)) {
            HLog.e(TAG, "agroa name is error");
            return;
        }
        mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", UserCache.getInstance().getUserId());
    }

    public RtcEngine getmRtcEngine() {
        return mRtcEngine;
    }

    public void setmRtcEngine(RtcEngine mRtcEngine) {
        this.mRtcEngine = mRtcEngine;
    }

    public void leaveChannel(){
        mRtcEngine.leaveChannel();
    }

    public void destroy(){
        RtcEngine.destroy();
    }

}
