package com.lorvivik.rayAPP;

import android.widget.Toast;

/** Runnable that shows an error toast when track info cannot be retrieved. */
final class Audio68480_TrackInfoErrorToast implements Runnable {
    final Audio68480 activity;

    Audio68480_TrackInfoErrorToast(Audio68480 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The wait dialog is removed before the failure is reported; no info dialog is shown.
        activity.removeDialog(Audio68480.WAIT_TRACK_INFO_DIALOG);
        Toast.makeText(activity,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
