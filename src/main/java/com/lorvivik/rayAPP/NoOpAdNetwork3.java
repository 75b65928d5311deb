/*
 * Ad network that declines every request: it is never available, never shows an ad of any kind,
 * and gives 0 as its ids.
 */
package com.lorvivik.rayAPP;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * AdFallbackManager keeps one of these in fallbackAdNetwork13.
 */
public final class NoOpAdNetwork3 extends AdNetworkBase
{
  @Override
  protected final boolean isAvailable()
  {
    return false;
  }

  @Override
  public final boolean showInterstitial(Activity activity)
  {
    return false;
  }

  @Override
  protected final boolean showInline(Activity activity, View view)
  {
    return false;
  }

  @Override
  protected final int getViewId()
  {
    return 0;
  }

  @Override
  protected final int getLayoutId()
  {
    return 0;
  }

  @Override
  public final boolean showBanner(Activity activity, ViewGroup container, AdViewCallback callback)
  {
    return false;
  }
}
