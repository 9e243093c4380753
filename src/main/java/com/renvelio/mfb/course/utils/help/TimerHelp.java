/*
 * Repeats a callback by reposting one Runnable to a Handler; execute starts the chain, each tick
 * schedules the next, and cancel or destroy removes the pending post.
 */
package com.renvelio.mfb.course.utils.help;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程计时器：延迟 delay 毫秒后每隔 period 毫秒回调一次，回调参数为已回调次数（0, 1, 2 …），
 * 直到 cancel()。再次 execute() 从 0 重新计数。
 */
public class TimerHelp {
    private final long period;
    private final long delay;
    /**
     * Bound to the main Looper, so callbacks run on the main thread no matter which thread calls
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerCallBack callBack;
    private int count;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            TimerCallBack current = callBack;
            int now = count++;
            // The next tick is posted before the callback runs, so a callback that calls cancel()
            // removes that post and stops the timer.
            handler.postDelayed(this, period);
            if (current != null) {
                current.callBack(now);
            }
        }
    };

    public TimerHelp(long period, long delay) {
        this.period = period;
        this.delay = delay;
    }

    /**
     * 开始（或重新开始）计时
     */
    public void execute(TimerCallBack callBack) {
        // Removing any pending tick first keeps a single chain alive. Without it, a second execute
        // would start a second chain and the callback would fire twice per period.
        handler.removeCallbacks(tick);
        this.callBack = callBack;
        count = 0;
        handler.postDelayed(tick, delay);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }

    /**
     * 停止并释放回调
     */
    public void destroy() {
        cancel();
        callBack = null;
    }

    public interface TimerCallBack {
        void callBack(int count);
    }
}
