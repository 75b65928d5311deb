package com.lorvivik.rayAPP;

import android.widget.ScrollView;

/** Runnable that scrolls the track info ScrollView to the saved scroll position. */
final class Audio68466_ScrollToPositionRunnable implements Runnable {
    final Audio68466 owner;
    final ScrollView scrollView;

    Audio68466_ScrollToPositionRunnable(Audio68466 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Reads trackInfoScrollY when run, not when built; horizontal offset is always 0.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
