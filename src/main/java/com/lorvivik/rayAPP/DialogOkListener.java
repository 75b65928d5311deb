package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio68456 activity;

    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.showingTrackInfo = false;
    }

    DialogOkListener(Audio68456 activity) {
        this.activity = activity;
    }
}
