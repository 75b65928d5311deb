package com.lorvivik.rayAPP;

// Stand-in for the analytics service; analytics is off in this build.
final class AnalyticsHelper {
    static boolean isEnabled() {
        return false;
    }
}
