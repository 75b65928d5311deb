package com.lorvivik.rayAPP;

import android.app.Activity;

// The screens' lifecycle hooks; resume, pause and destroy reach the ad fallback chain.
public final class LifecycleLogger {
    public static void prepare() {
    }

    // No interstitial is shown before a screen opens: the task runs at once.
    public static void schedule(Activity activity, Runnable task) {
        // Runs on the caller's thread, before schedule returns.
        task.run();
    }

    /**
     * Create, start, restart, stop and back press do nothing here, so a screen may call them
     * freely.
     */
    static void onCreate(Activity activity) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    /**
     * Resume and pause go straight to the fallback chain, in the order the screen calls them.
     */
    static void onResume(Activity activity) {
        AdFallbackManager.onActivityResumed(activity);
    }

    static void onPause(Activity activity) {
        AdFallbackManager.onActivityPaused(activity);
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
        AdFallbackManager.onActivityDestroyed(activity);
    }

    static void onBackPressed(Activity activity) {
    }
}
