/*
 * Handles cancelling the progress dialog. It stops any pending track-info task, interrupting it if
 * it is running, clears the activity's task and item references, and removes dialog id 3.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/** Cancels the pending track info task when the progress dialog is cancelled. */
final class Audio68466_CancelFetchOnCancel implements DialogInterface.OnCancelListener {
    final Audio68466 activity;

    Audio68466_CancelFetchOnCancel(Audio68466 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, the cancel does nothing.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio68466.clearTrackInfoTask(activity);
            Audio68466.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}
