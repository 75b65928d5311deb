/*
 * Completes a stream track-info request. It closes the wait dialog, builds the title and a
 * five-line listener summary from the stream metadata, blanks artist, album and year, and opens
 * the track-info dialog. Without usable metadata, only the item's title and description are shown.
 * It writes trackInfoItem, trackInfoScrollY and trackInfoTask on the activity directly.
 */
package com.lorvivik.rayAPP;

/** Callback that displays stream metadata when it becomes available. */
final class Audio68480_StreamMetadataCallback implements StreamMetadataListener {
    final Audio68480 activity;
    final AudioItem item;

    Audio68480_StreamMetadataCallback(Audio68480 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        activity.removeDialog(Audio68480.WAIT_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;

        // StreamMetadata.empty() is compared by reference, so only that exact instance counts as
        // no data.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // Example: item title Radio and song title Song give Radio, a blank line, then
                // Song, joined with the platform separator (\n on Android).
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status reads as online; only 0 reads as offline.
            String status = metadata.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline);

            // Five lines: status, current and unique listeners, peak, maximum and bitrate, with no
            // trailing separator.
            activity.trackInfoShoutcast = status + lineSeparator
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        // All fields, the zero scroll offset and the cleared task reference are set before the
        // dialog is requested.
        activity.showDialog(Audio68480.TRACK_INFO_DIALOG);
    }
}
