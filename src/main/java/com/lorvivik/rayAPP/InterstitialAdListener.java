/*
 * Handles a Google Mobile Ads interstitial's events for AdManager and resumes audio that was held
 * for the ad once it closes.
 */
package com.lorvivik.rayAPP;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener
  extends AdListener
{
  final AdManager owner;

  InterstitialAdListener(AdManager adManager)
  {
    owner = adManager;
  }

  @Override
  public final void onAdClosed()
  {
    owner.interstitial = null;
    Context appContext = InterstitialPlayback.appContext;

    // With a queued item, the service is asked to play it only if playback is paused; otherwise
    // resumeFlag is cleared.
    if ((appContext != null) && (InterstitialPlayback.pendingPlay))
    {
      InterstitialPlayback.resumePlayback(appContext);
      if (InterstitialPlayback.queuedItem != null)
      {
        Intent intent = new Intent("com.lorvivik.rayAPP.audio.action.PLAY_IF_PAUSED", null, appContext, AudioService.class);
        intent.putExtra("com.lorvivik.rayAPP.extra.AUDIO_ITEM", InterstitialPlayback.queuedItem);
        appContext.startService(intent);
        InterstitialPlayback.queuedItem = null;
      } else
      {
        InterstitialPlayback.resumeFlag = false;
      }
    }
    // The context is dropped even when nothing was pending, so a later close resumes nothing
    // unless the context is set again.
    InterstitialPlayback.appContext = null;
    owner.onInterstitialClosed();
  }

  @Override
  public final void onAdFailedToLoad(int errorCode)
  {
    owner.refreshAdState();
    owner.interstitial = null;
    // A failed load is retried at once by requesting a new interstitial.
    owner.loadInterstitial();
  }

  @Override
  public final void onAdLoaded()
  {
    owner.refreshAdState();
  }
}
