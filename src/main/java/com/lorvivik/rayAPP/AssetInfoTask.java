package com.lorvivik.rayAPP;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetInfoTask extends AsyncTask
  implements TrackInfoTask
{
  private MetadataResultListener listener;

  public AssetInfoTask(MetadataResultListener paramMetadataListener)
  {
    listener = paramMetadataListener;
  }

  private static MetadataResult extractMetadata(AssetFileDescriptor... paramArrayOfAssetFileDescriptor)
  {
    MediaMetadataRetriever localMediaMetadataRetriever1 = new MediaMetadataRetriever();
    if (paramArrayOfAssetFileDescriptor[0] != null)
    {
      try
      {
        AssetFileDescriptor localAssetFileDescriptor = paramArrayOfAssetFileDescriptor[0];
        localMediaMetadataRetriever1.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
        MetadataBuilder localMetadataBuilder = new MetadataBuilder().setTitle(localMediaMetadataRetriever1.extractMetadata(7));
        String str1;
        // fall back to the album artist when no artist is set
        if (localMediaMetadataRetriever1.extractMetadata(2) != null)
          str1 = localMediaMetadataRetriever1.extractMetadata(2);
        else
          str1 = localMediaMetadataRetriever1.extractMetadata(13);
        String str2 = localMediaMetadataRetriever1.extractMetadata(1);
        String str3 = localMediaMetadataRetriever1.extractMetadata(8);
        String str4 = localMediaMetadataRetriever1.extractMetadata(9);
        return localMetadataBuilder.setArtist(str1).setAlbum(str2).setYear(str3).setDuration(str4).setGenre(localMediaMetadataRetriever1.extractMetadata(6)).build();
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
        localIllegalArgumentException.printStackTrace();
      }
      catch (RuntimeException localRuntimeException)
      {
        localRuntimeException.printStackTrace();
      }
      finally
      {
        try { localMediaMetadataRetriever1.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
      }
    }
    return MetadataResult.empty();
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return extractMetadata((AssetFileDescriptor) paramArrayOfObject[0]);
  }

  @Override
  protected final void onCancelled()
  {
    listener = null;
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    MetadataResult localMetadataResult = (MetadataResult)paramObject;
    if ((!isCancelled()) && (listener != null))
      listener.onMetadataLoaded(localMetadataResult);
  }
}
