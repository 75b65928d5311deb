package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class Audio68466_ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio68466 activity;

    Audio68466_ResetFlagOnCancel(Audio68466 activity) {
        this.activity = activity;
    }

    /**
     * A cancel does not fire Audio68466_ResetFlagOnClick, so the flag must also be cleared here.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
