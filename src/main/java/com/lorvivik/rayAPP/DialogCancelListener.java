package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio68456 activity;

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener(Audio68456 activity) {
        this.activity = activity;
    }
}
