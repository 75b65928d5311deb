// Stand-in for Google Mobile Ads' AdListener (ad events); no ad SDK in this build, nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
