package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class ResetFlagOnCancel2 implements DialogInterface.OnCancelListener {
    final Audio68466 activity;

    ResetFlagOnCancel2(Audio68466 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
