package com.lorvivik.rayAPP;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// One ad network of the fallback chain (AdFallbackManager).
abstract class AdNetworkBase {
    /**
     * A network that fails asks for the next network through this listener.
     */
    AdNetworkListener listener;
    boolean enabled;

    protected abstract boolean isAvailable();

    public abstract boolean showInterstitial(Activity activity);

    protected abstract boolean showInline(Activity activity, View view);

    protected abstract int getViewId();

    protected abstract int getLayoutId();

    public abstract boolean showBanner(Activity activity, ViewGroup container, AdViewCallback callback);

    /**
     * Lifecycle hooks do nothing by default; a network overrides only the ones it needs.
     */
    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onDestroy(Activity activity) {
    }
}
