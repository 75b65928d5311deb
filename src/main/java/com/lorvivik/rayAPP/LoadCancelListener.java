package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio68456 activity;

    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }

    LoadCancelListener(Audio68456 activity) {
        this.activity = activity;
    }
}
