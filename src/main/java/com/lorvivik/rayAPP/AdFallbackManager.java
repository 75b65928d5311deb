package com.lorvivik.rayAPP;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager
  implements AdNetworkListener
{
  private static final boolean debugEnabled = false;
  private static final boolean testMode = false;
  private static NoOpAdNetwork1 fallbackAdNetwork1;
  private static NoOpAdNetwork1 fallbackAdNetwork2;
  private static NoOpAdNetwork1 fallbackAdNetwork3;
  private static NoOpAdNetwork1 fallbackAdNetwork4;
  private static NoOpAdNetwork1 fallbackAdNetwork5;
  private static NoOpAdNetwork1 fallbackAdNetwork6;
  private static NoOpAdNetwork1 fallbackAdNetwork7;
  private static NoOpAdNetwork1 fallbackAdNetwork8;
  private static NoOpAdNetwork4 fallbackAdNetwork9;
  private static NoOpAdNetwork1 fallbackAdNetwork10;
  private static NoOpAdNetwork5 fallbackAdNetwork11;
  private static NoOpAdNetwork1 fallbackAdNetwork12;
  private static NoOpAdNetwork3 fallbackAdNetwork13;
  private static NoOpAdNetwork2 fallbackAdNetwork14;
  private static NoOpAdNetwork1 fallbackAdNetwork15;
  private static int fallbackIndex;
  private static boolean loaded = false;
  private static final int maxFallbackIndex;

  static
  {
    maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
  }

  static void onActivityResumed(Activity paramActivity)
  {
    if (fallbackAdNetwork1 != null)
      fallbackAdNetwork1.onResume(paramActivity);
    if (fallbackAdNetwork2 != null)
      fallbackAdNetwork2.onResume(paramActivity);
    if (fallbackAdNetwork3 != null)
      fallbackAdNetwork3.onResume(paramActivity);
    if (fallbackAdNetwork4 != null)
      fallbackAdNetwork4.onResume(paramActivity);
    if (fallbackAdNetwork5 != null)
      fallbackAdNetwork5.onResume(paramActivity);
    if (fallbackAdNetwork6 != null)
      fallbackAdNetwork6.onResume(paramActivity);
    if (fallbackAdNetwork7 != null)
      fallbackAdNetwork7.onResume(paramActivity);
    if (fallbackAdNetwork8 != null)
      fallbackAdNetwork8.onResume(paramActivity);
    if (fallbackAdNetwork9 != null)
      fallbackAdNetwork9.onResume(paramActivity);
    if (fallbackAdNetwork10 != null)
      fallbackAdNetwork10.onResume(paramActivity);
    if (fallbackAdNetwork11 != null)
      fallbackAdNetwork11.onResume(paramActivity);
    if (fallbackAdNetwork12 != null)
      fallbackAdNetwork12.onResume(paramActivity);
    if (fallbackAdNetwork13 != null)
      fallbackAdNetwork13.onResume(paramActivity);
    if (fallbackAdNetwork14 != null)
      fallbackAdNetwork14.onResume(paramActivity);
    if (fallbackAdNetwork15 != null)
      fallbackAdNetwork15.onResume(paramActivity);
  }

  static void checkNetworksLoaded()
  {
  }

  static void onActivityPaused(Activity paramActivity)
  {
    if (fallbackAdNetwork1 != null)
      fallbackAdNetwork1.onPause(paramActivity);
    if (fallbackAdNetwork2 != null)
      fallbackAdNetwork2.onPause(paramActivity);
    if (fallbackAdNetwork3 != null)
      fallbackAdNetwork3.onPause(paramActivity);
    if (fallbackAdNetwork4 != null)
      fallbackAdNetwork4.onPause(paramActivity);
    if (fallbackAdNetwork5 != null)
      fallbackAdNetwork5.onPause(paramActivity);
    if (fallbackAdNetwork6 != null)
      fallbackAdNetwork6.onPause(paramActivity);
    if (fallbackAdNetwork7 != null)
      fallbackAdNetwork7.onPause(paramActivity);
    if (fallbackAdNetwork8 != null)
      fallbackAdNetwork8.onPause(paramActivity);
    if (fallbackAdNetwork9 != null)
      fallbackAdNetwork9.onPause(paramActivity);
    if (fallbackAdNetwork10 != null)
      fallbackAdNetwork10.onPause(paramActivity);
    if (fallbackAdNetwork11 != null)
      fallbackAdNetwork11.onPause(paramActivity);
    if (fallbackAdNetwork12 != null)
      fallbackAdNetwork12.onPause(paramActivity);
    if (fallbackAdNetwork13 != null)
      fallbackAdNetwork13.onPause(paramActivity);
    if (fallbackAdNetwork14 != null)
      fallbackAdNetwork14.onPause(paramActivity);
    if (fallbackAdNetwork15 != null)
      fallbackAdNetwork15.onPause(paramActivity);
  }

  static void checkNetworksReady()
  {
  }

  static void onActivityDestroyed(Activity paramActivity)
  {
    if (fallbackAdNetwork1 != null)
      fallbackAdNetwork1.onDestroy(paramActivity);
    if (fallbackAdNetwork2 != null)
      fallbackAdNetwork2.onDestroy(paramActivity);
    if (fallbackAdNetwork3 != null)
      fallbackAdNetwork3.onDestroy(paramActivity);
    if (fallbackAdNetwork4 != null)
      fallbackAdNetwork4.onDestroy(paramActivity);
    if (fallbackAdNetwork5 != null)
      fallbackAdNetwork5.onDestroy(paramActivity);
    if (fallbackAdNetwork6 != null)
      fallbackAdNetwork6.onDestroy(paramActivity);
    if (fallbackAdNetwork7 != null)
      fallbackAdNetwork7.onDestroy(paramActivity);
    if (fallbackAdNetwork8 != null)
      fallbackAdNetwork8.onDestroy(paramActivity);
    if (fallbackAdNetwork9 != null)
      fallbackAdNetwork9.onDestroy(paramActivity);
    if (fallbackAdNetwork10 != null)
      fallbackAdNetwork10.onDestroy(paramActivity);
    if (fallbackAdNetwork11 != null)
      fallbackAdNetwork11.onDestroy(paramActivity);
    if (fallbackAdNetwork12 != null)
      fallbackAdNetwork12.onDestroy(paramActivity);
    if (fallbackAdNetwork13 != null)
      fallbackAdNetwork13.onDestroy(paramActivity);
    if (fallbackAdNetwork14 != null)
      fallbackAdNetwork14.onDestroy(paramActivity);
    if (fallbackAdNetwork15 != null)
      fallbackAdNetwork15.onDestroy(paramActivity);
  }

  static void releaseResources()
  {
  }

  @Override
  public final void resetFallbackIndex()
  {
    String str = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
    fallbackIndex = 0;
  }

  @Override
  public final void getNextFallbackNetwork(Activity paramActivity, View paramView)
  {
    if (paramView != null)
    {
      String str1 = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
      String str2 = "getNextFallbackNetwork starting from: " + (1 + fallbackIndex);
      int i = fallbackIndex + 1;
      fallbackIndex = i;
      AdNetworkBase adNetworkBase;
      while (true)
      {
        if (i > maxFallbackIndex)
        {
          adNetworkBase = null;
          break;
        }
        // only the LeadBolt slot (-1) can be chosen, and only with debugEnabled set
        if ((!debugEnabled) || (i != -1))
        {
          i++;
          continue;
        }
        if (fallbackAdNetwork7 == null)
          fallbackAdNetwork7 = new NoOpAdNetwork1();
        adNetworkBase = fallbackAdNetwork7;
        String str3 = "chose LeadBolt, index: " + i;
        break;
      }
      if (adNetworkBase != null)
      {
        adNetworkBase.listener = this;
        adNetworkBase.enabled = true;
      }
      if (adNetworkBase != null)
      {
        View localView = paramView.findViewById(adNetworkBase.getViewId());
        if (localView != null)
        {
          adNetworkBase.showInline(paramActivity, localView);
          return;
        }
      }
      return;
    }
  }
}
