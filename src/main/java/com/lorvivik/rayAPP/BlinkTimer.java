package com.lorvivik.rayAPP;

import android.os.Handler;

// Runs the given tick every half second until stopped (the blink of the time while paused).
final class BlinkTimer implements Runnable {

    private final Handler handler = new Handler();
    private final Runnable tick;
    private boolean running;

    BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    final void start() {
        // A second start does not post a second chain of ticks.
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    final void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        tick.run();
        handler.postDelayed(this, 500);
    }
}
