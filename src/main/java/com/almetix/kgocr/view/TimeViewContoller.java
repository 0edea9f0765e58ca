/*
 * Counts the view down on a main-thread handler. start resets the view to its maximum and posts a
 * tick one second later. Each tick decrements the time and reposts while it is above 0; at 0 it
 * calls onTimeEnd once. For example, starting from 10, onTimeEnd fires about 10 seconds after
 * start.
 */
package com.almetix.kgocr.view;

import android.os.Handler;
import android.os.Looper;

/**
 * 驱动 CircleTimeView 倒计时，每秒减一，到 0 时通知回调
 */
public class TimeViewContoller {
    public interface CallBack {
        void onTimeEnd();
    }

    private final CircleTimeView timeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallBack callBack;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int time = timeView.getTime() - 1;
            timeView.setTime(time);
            if (time > 0) {
                handler.postDelayed(this, 1000);
            } else if (callBack != null) {
                callBack.onTimeEnd();
            }
        }
    };

    public TimeViewContoller(CircleTimeView timeView) {
        this.timeView = timeView;
    }

    /**
     * 从最大时间重新开始倒计时
     */
    public void start() {
        // Removing any pending tick keeps two countdowns from running at once.
        handler.removeCallbacks(tick);
        timeView.setTime(timeView.getMaxTime());
        handler.postDelayed(tick, 1000);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
