/*
 * Runnable that restores the track-info scroll view to the activity's saved vertical offset.
 */
package com.lorvivik.rayAPP;

import android.widget.ScrollView;

final class Audio68456_ScrollToPositionRunnable implements Runnable {
    final Audio68456 activity;
    final ScrollView scrollView;

    public final void run() {
        // The offset is read when the runnable runs, not when it is built, and the horizontal
        // position is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    Audio68456_ScrollToPositionRunnable(Audio68456 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
}
