package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class Audio68478_ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Audio68478 activity;

    Audio68478_ResetFlagOnClick(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Any button ends the track info display, so the flag is cleared whichever was pressed.
        activity.showingTrackInfo = false;
    }
}
