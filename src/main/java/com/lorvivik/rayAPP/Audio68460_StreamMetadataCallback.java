/*
 * Callback for stream metadata. It builds the track-info title and a stream status block for an
 * item, clears the pending fetch and opens the activity's track-info dialog.
 */
package com.lorvivik.rayAPP;

final class Audio68460_StreamMetadataCallback implements StreamMetadataListener {
    final Audio68460 activity;
    final AudioItem item;

    public final void onMetadataReceived(StreamMetadata metadata) {
        activity.removeDialog(Audio68460.WAIT_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        // The empty result is matched by reference, and it is handled the same way as null: only
        // the item title is shown.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // Example: item title "Radio" with song title "Tune" becomes "Radio", a blank line,
            // then "Tune". An empty song title leaves just "Radio".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Five lines are built: online or offline (any nonzero status counts as online),
            // current and unique listeners, peak, max and bitrate. They are joined by the line
            // separator with none after the last.
            sb.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(newLine).append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newLine).append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newLine).append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newLine).append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            activity.trackInfoShoutcast = sb.toString();
        }
        // Stream items never carry artist, album or year, so these fields are always blank here.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio68460.TRACK_INFO_DIALOG);
    }

    Audio68460_StreamMetadataCallback(Audio68460 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
