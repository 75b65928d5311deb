package com.lorvivik.rayAPP;

import android.app.Activity;

public final class LifecycleLogger {
    public static void prepare() {
    }

    // No interstitial is shown before a screen opens: the task runs at once.
    public static void schedule(Activity activity, Runnable task) {
        task.run();
    }
}
