package com.lorvivik.rayAPP;

// Passed to AdNetworkBase.showBanner; no network calls back yet.
interface AdViewCallback {
}
