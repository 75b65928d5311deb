package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class ResetFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio68478 activity;

    ResetFlagOnCancelAlt(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
