package com.lorvivik.rayAPP;

import android.graphics.Color;

final class ColorParser {
    // Color.parseColor plus the short forms #rgb and #argb; throws IllegalArgumentException on bad input.
    static int parse(String color) {
        // Short forms double each digit: "#f0a" becomes "#ff00aa" and "#8f0a" becomes "#88ff00aa".
        if (color.startsWith("#") && (color.length() == 4 || color.length() == 5)) {
            StringBuilder full = new StringBuilder("#");
            for (int i = 1; i < color.length(); i++) {
                full.append(color.charAt(i)).append(color.charAt(i));
            }
            color = full.toString();
        }
        return Color.parseColor(color);
    }
}
