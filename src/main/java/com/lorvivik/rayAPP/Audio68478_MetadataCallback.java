package com.lorvivik.rayAPP;

/** Callback that displays playlist item metadata or minimal info on completion. */
final class Audio68478_MetadataCallback implements MetadataResultListener {
    final Audio68478 activity;
    final AudioItem item;

    Audio68478_MetadataCallback(Audio68478 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult result) {
        activity.removeDialog(3);
        Audio68478.clearTrackInfoItem(activity);

        activity.trackInfoTitle = item.getTitle();

        // A null result still shows the dialog with title and description, and artist, album and
        // year blanked.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Playlist item metadata carries no stream data, so this is always blanked.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio68478.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The task is cleared only after every field is set, just before the dialog is shown.
        Audio68478.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
