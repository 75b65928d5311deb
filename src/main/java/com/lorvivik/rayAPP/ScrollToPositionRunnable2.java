package com.lorvivik.rayAPP;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio68456 activity;
    final ScrollView scrollView;

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToPositionRunnable2(Audio68456 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
}
