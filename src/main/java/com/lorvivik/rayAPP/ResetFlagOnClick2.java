package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class ResetFlagOnClick2 implements DialogInterface.OnClickListener {
    final Audio68466 activity;

    ResetFlagOnClick2(Audio68466 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.showingTrackInfo = false;
    }
}
