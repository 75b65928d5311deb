package com.lorvivik.rayAPP;

import android.app.Activity;
import android.view.View;

// Lets a network that failed ask the chain for the next one.
interface AdNetworkListener {
    void resetFallbackIndex();

    /**
     * Takes the activity and view so the next network can fill the same place.
     */
    void getNextFallbackNetwork(Activity activity, View view);
}
