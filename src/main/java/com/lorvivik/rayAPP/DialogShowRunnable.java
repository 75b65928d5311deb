package com.lorvivik.rayAPP;

final class DialogShowRunnable implements Runnable {
    final Audio68456 activity;
    final AudioItem item;

    public final void run() {
        activity.removeDialog(3);
        Audio68456.access$4400(activity);
        Audio68456.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio68456.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    DialogShowRunnable(Audio68456 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
