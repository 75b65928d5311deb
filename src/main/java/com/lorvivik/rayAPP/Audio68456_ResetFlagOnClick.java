/*
 * Button listener that clears showingTrackInfo when the track-info dialog is closed by a button
 * press.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68456_ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Audio68456 activity;

    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.showingTrackInfo = false;
    }

    Audio68456_ResetFlagOnClick(Audio68456 activity) {
        this.activity = activity;
    }
}
