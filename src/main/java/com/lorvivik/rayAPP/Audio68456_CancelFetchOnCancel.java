package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68456_CancelFetchOnCancel implements DialogInterface.OnCancelListener {
    final Audio68456 activity;

    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    Audio68456_CancelFetchOnCancel(Audio68456 activity) {
        this.activity = activity;
    }
}
