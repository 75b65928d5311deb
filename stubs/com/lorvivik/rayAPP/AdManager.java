// Stand-in for the AdMob interstitial's holder (loads and shows the ad); no ad SDK in this build.
package com.lorvivik.rayAPP;

class AdManager {
    Object interstitial;

    void onInterstitialClosed() {
    }

    void refreshAdState() {
    }

    void loadInterstitial() {
    }
}
