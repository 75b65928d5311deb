package com.lorvivik.rayAPP;

import android.widget.Toast;

/** Runnable that shows an error toast when track info cannot be retrieved. */
final class Audio68478_TrackInfoErrorToast implements Runnable {
    final Audio68478 activity;

    Audio68478_TrackInfoErrorToast(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The pending dialog is removed before the failure is reported; no info dialog is shown.
        activity.removeDialog(3);
        Toast.makeText(activity,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
