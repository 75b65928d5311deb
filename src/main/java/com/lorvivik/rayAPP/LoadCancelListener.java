package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio68456 activity;

    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio68456.access$5100(activity);
            Audio68456.access$4400(activity);
            activity.removeDialog(3);
        }
    }

    LoadCancelListener(Audio68456 activity) {
        this.activity = activity;
    }
}
