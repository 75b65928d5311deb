package com.lorvivik.rayAPP;

final class TrackInfoCallback implements MetadataListener {
    final Audio68456 activity;
    final AudioItem item;

    public final void onTrackInfoReceived(MetadataResult result) {
        activity.removeDialog(3);
        Audio68456.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio68456.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio68456.access$5100(activity);
        activity.showDialog(2);
    }

    TrackInfoCallback(Audio68456 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
