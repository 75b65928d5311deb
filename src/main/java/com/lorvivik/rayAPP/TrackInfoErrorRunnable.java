package com.lorvivik.rayAPP;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio68456 activity;

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable(Audio68456 activity) {
        this.activity = activity;
    }
}
