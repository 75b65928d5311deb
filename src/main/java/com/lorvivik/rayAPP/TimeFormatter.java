package com.lorvivik.rayAPP;

final class TimeFormatter {
    // m:ss, or h:mm:ss from one hour on
    static String format(int millis) {
        // Truncates: 65999 ms gives "1:05" and 3725000 ms gives "1:02:05".
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
