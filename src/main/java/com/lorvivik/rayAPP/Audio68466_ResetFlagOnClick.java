package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class Audio68466_ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Audio68466 activity;

    Audio68466_ResetFlagOnClick(Audio68466 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // whichButton is ignored, so every button clears the flag and counts as closing.
        activity.showingTrackInfo = false;
    }
}
