package com.lorvivik.rayAPP;

import android.widget.ScrollView;

/** Runnable that scrolls the track info ScrollView to the saved scroll position. */
final class Audio68478_ScrollToPositionRunnable implements Runnable {
    final Audio68478 owner;
    final ScrollView scrollView;

    Audio68478_ScrollToPositionRunnable(Audio68478 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the saved vertical offset is restored; the horizontal position is always reset to
        // 0.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
