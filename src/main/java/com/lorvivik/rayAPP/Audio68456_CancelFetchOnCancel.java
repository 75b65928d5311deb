/*
 * Cancel listener for the wait dialog that abandons a pending track-info fetch.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68456_CancelFetchOnCancel implements DialogInterface.OnCancelListener {
    final Audio68456 activity;

    public final void onCancel(DialogInterface dialog) {
        // Nothing happens unless a fetch is pending. Clearing the task and item lets a later
        // request start from scratch.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(Audio68456.WAIT_TRACK_INFO_DIALOG);
        }
    }

    Audio68456_CancelFetchOnCancel(Audio68456 activity) {
        this.activity = activity;
    }
}
