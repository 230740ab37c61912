package com.cysavik.wansdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时管家
 */
public class Scheduler {

    private int dt;
    private Handler handler;
    private Runnable runnable;
    private OnScheduleListener listener;

    /**
     * Calls onStart at once, then counts dt down once a second on the main thread. For time 3, it
     * calls onUpdate(2), (1) and (0) at 1, 2 and 3 s, then onFinish at 4 s.
     */
    public void start(int time, final OnScheduleListener listener) {
        this.dt = time;
        this.listener = listener;
        listener.onStart();
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                update();
                // After onFinish dt is -1, so the runnable stops reposting itself.
                if (dt >= 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Also calls onFinish. start must have run first, or handler is null.
     */
    public void stop() {
        handler.removeCallbacks(runnable);
        listener.onFinish();
    }

    private void update() {
        dt--;
        if (dt < 0) {
            handler.removeCallbacks(runnable);
            listener.onFinish();
        } else {
            listener.onUpdate(dt);
        }
    }

    public interface OnScheduleListener {
        void onStart();

        void onUpdate(int dt);

        void onFinish();
    }
}
