/*
 * Background task that reads tag metadata from an asset file descriptor with
 * MediaMetadataRetriever and hands the resulting MetadataResult to a listener on the UI thread.
 * doInBackground extracts the data, and onPostExecute delivers it unless the task was cancelled.
 * onCancelled drops the listener so that no result reaches it afterwards.
 */
package com.lorvivik.rayAPP;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetInfoTask extends AsyncTask
  implements TrackInfoTask
{
  private MetadataResultListener listener;

  public AssetInfoTask(MetadataResultListener listener)
  {
    this.listener = listener;
  }

  private static MetadataResult extractMetadata(AssetFileDescriptor... descriptors)
  {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    // Only the first descriptor is read, and a null one yields MetadataResult.empty().
    if (descriptors[0] != null)
    {
      try
      {
        AssetFileDescriptor descriptor = descriptors[0];
        // The start offset and length limit the read to this asset's region of the underlying
        // file.
        retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        MetadataBuilder builder = new MetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        String artist;
        // fall back to the album artist when no artist is set
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
          artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        else
          artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        return builder.setArtist(artist).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
      finally
      {
        // This block runs after the return above as well, so the retriever is released on both
        // success and failure.
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
      }
    }
    // Also reached after a caught exception, so a failure produces the empty result rather than
    // null.
    return MetadataResult.empty();
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    // params[0] must be an AssetFileDescriptor.
    return extractMetadata((AssetFileDescriptor) params[0]);
  }

  @Override
  protected final void onCancelled()
  {
    listener = null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    if ((!isCancelled()) && (listener != null))
      listener.onMetadataLoaded((MetadataResult) result);
  }
}
