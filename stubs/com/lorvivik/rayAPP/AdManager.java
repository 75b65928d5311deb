package com.lorvivik.rayAPP;

// Stand-in for the AdMob interstitial's holder (loads and shows the ad); no ad SDK in this build.
class AdManager {
    Object interstitial;

    void onInterstitialClosed() {
    }

    void refreshAdState() {
    }

    void loadInterstitial() {
    }
}
