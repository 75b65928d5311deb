package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class Audio68478_ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio68478 activity;

    Audio68478_ResetFlagOnCancel(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling with back or a touch outside the dialog must also clear the flag, or it stays
        // set.
        activity.showingTrackInfo = false;
    }
}
