package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' AdListener (ad events); no ad SDK in this build, nothing calls these.
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
