/*
 * Cancel listener that clears showingTrackInfo when the track-info dialog is dismissed without a
 * button, such as by the back key.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68456_ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio68456 activity;

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    Audio68456_ResetFlagOnCancel(Audio68456 activity) {
        this.activity = activity;
    }
}
