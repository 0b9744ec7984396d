package com.lib.network.socket;

import android.os.Handler;

import com.lib.global.LOGS;

/**
 * Counts limit seconds on its own thread, then sends an empty message to the handler (none is
 * sent when the handler is null). quit() stops it early.
 */
public class LimitTimer {
    private final Handler handler;
    private final int limit;
    private Thread thread;

    public LimitTimer(Handler handler, int limit) {
        this.handler = handler;
        this.limit = limit;
    }

    public void execute() {
        thread = new Thread(() -> {
            try {
                Thread.sleep(limit * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            LOGS.d("LimitTimer", "limit " + limit + " s reached");
            if (handler != null)
                handler.sendEmptyMessage(0);
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void quit() {
        if (thread != null)
            thread.interrupt();
    }
}
