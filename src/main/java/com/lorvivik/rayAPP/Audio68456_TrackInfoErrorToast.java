/*
 * Runnable that closes the wait dialog and shows a long toast saying track info could not be
 * fetched.
 */
package com.lorvivik.rayAPP;

import android.widget.Toast;

final class Audio68456_TrackInfoErrorToast implements Runnable {
    final Audio68456 activity;

    public final void run() {
        // It does not clear trackInfoTask or trackInfoItem.
        activity.removeDialog(Audio68456.WAIT_TRACK_INFO_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audio68456_TrackInfoErrorToast(Audio68456 activity) {
        this.activity = activity;
    }
}
