// Stand-in for the analytics service; analytics is off in this build.
package com.lorvivik.rayAPP;

final class AnalyticsHelper {
    static boolean isEnabled() {
        return false;
    }
}
