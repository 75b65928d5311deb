/*
 * Keeps ad network slots in static fields and forwards activity resume, pause and destroy to every
 * slot that exists. As an AdNetworkListener, it also picks the next fallback network to show
 * inline inside a given view. fallbackIndex is shared static state: resetFallbackIndex sets it to
 * 0, and each getNextFallbackNetwork call with a non-null view advances it by one before scanning
 * up to maxFallbackIndex. With debugEnabled false, the scan skips every index, so no network is
 * created, wired or shown.
 */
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
  private static NoOpAdNetwork1 leadBoltAdNetwork;
  private static NoOpAdNetwork1 fallbackAdNetwork8;
  private static NoOpAdNetwork4 fallbackAdNetwork9;
  private static NoOpAdNetwork1 fallbackAdNetwork10;
  private static NoOpAdNetwork5 fallbackAdNetwork11;
  private static NoOpAdNetwork1 fallbackAdNetwork12;
  private static NoOpAdNetwork3 fallbackAdNetwork13;
  private static NoOpAdNetwork2 fallbackAdNetwork14;
  private static NoOpAdNetwork1 fallbackAdNetwork15;
  /**
   * Holds the last index tried and keeps the advanced value after each call until
   * resetFallbackIndex runs.
   */
  private static int fallbackIndex;
  private static boolean loaded = false;
  private static final int maxFallbackIndex;

  static
  {
    // This evaluates to max(0, 9) = 9 with debugEnabled false, so any index above 9 ends the scan.
    maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
  }

  /**
   * Null slots are skipped. Among these private fields only leadBoltAdNetwork is ever assigned, so
   * the checks on the other slots always skip them.
   */
  static void onActivityResumed(Activity activity)
  {
    if (fallbackAdNetwork1 != null)
      fallbackAdNetwork1.onResume(activity);
    if (fallbackAdNetwork2 != null)
      fallbackAdNetwork2.onResume(activity);
    if (fallbackAdNetwork3 != null)
      fallbackAdNetwork3.onResume(activity);
    if (fallbackAdNetwork4 != null)
      fallbackAdNetwork4.onResume(activity);
    if (fallbackAdNetwork5 != null)
      fallbackAdNetwork5.onResume(activity);
    if (fallbackAdNetwork6 != null)
      fallbackAdNetwork6.onResume(activity);
    if (leadBoltAdNetwork != null)
      leadBoltAdNetwork.onResume(activity);
    if (fallbackAdNetwork8 != null)
      fallbackAdNetwork8.onResume(activity);
    if (fallbackAdNetwork9 != null)
      fallbackAdNetwork9.onResume(activity);
    if (fallbackAdNetwork10 != null)
      fallbackAdNetwork10.onResume(activity);
    if (fallbackAdNetwork11 != null)
      fallbackAdNetwork11.onResume(activity);
    if (fallbackAdNetwork12 != null)
      fallbackAdNetwork12.onResume(activity);
    if (fallbackAdNetwork13 != null)
      fallbackAdNetwork13.onResume(activity);
    if (fallbackAdNetwork14 != null)
      fallbackAdNetwork14.onResume(activity);
    if (fallbackAdNetwork15 != null)
      fallbackAdNetwork15.onResume(activity);
  }

  static void checkNetworksLoaded()
  {
  }

  /**
   * Uses the same slot order and null checks as onActivityResumed, calling onPause.
   */
  static void onActivityPaused(Activity activity)
  {
    if (fallbackAdNetwork1 != null)
      fallbackAdNetwork1.onPause(activity);
    if (fallbackAdNetwork2 != null)
      fallbackAdNetwork2.onPause(activity);
    if (fallbackAdNetwork3 != null)
      fallbackAdNetwork3.onPause(activity);
    if (fallbackAdNetwork4 != null)
      fallbackAdNetwork4.onPause(activity);
    if (fallbackAdNetwork5 != null)
      fallbackAdNetwork5.onPause(activity);
    if (fallbackAdNetwork6 != null)
      fallbackAdNetwork6.onPause(activity);
    if (leadBoltAdNetwork != null)
      leadBoltAdNetwork.onPause(activity);
    if (fallbackAdNetwork8 != null)
      fallbackAdNetwork8.onPause(activity);
    if (fallbackAdNetwork9 != null)
      fallbackAdNetwork9.onPause(activity);
    if (fallbackAdNetwork10 != null)
      fallbackAdNetwork10.onPause(activity);
    if (fallbackAdNetwork11 != null)
      fallbackAdNetwork11.onPause(activity);
    if (fallbackAdNetwork12 != null)
      fallbackAdNetwork12.onPause(activity);
    if (fallbackAdNetwork13 != null)
      fallbackAdNetwork13.onPause(activity);
    if (fallbackAdNetwork14 != null)
      fallbackAdNetwork14.onPause(activity);
    if (fallbackAdNetwork15 != null)
      fallbackAdNetwork15.onPause(activity);
  }

  static void checkNetworksReady()
  {
  }

  /**
   * Mirrors the other lifecycle forwarders with onDestroy. The references are kept afterwards, so
   * an existing leadBoltAdNetwork is reused rather than recreated if it is picked later.
   */
  static void onActivityDestroyed(Activity activity)
  {
    if (fallbackAdNetwork1 != null)
      fallbackAdNetwork1.onDestroy(activity);
    if (fallbackAdNetwork2 != null)
      fallbackAdNetwork2.onDestroy(activity);
    if (fallbackAdNetwork3 != null)
      fallbackAdNetwork3.onDestroy(activity);
    if (fallbackAdNetwork4 != null)
      fallbackAdNetwork4.onDestroy(activity);
    if (fallbackAdNetwork5 != null)
      fallbackAdNetwork5.onDestroy(activity);
    if (fallbackAdNetwork6 != null)
      fallbackAdNetwork6.onDestroy(activity);
    if (leadBoltAdNetwork != null)
      leadBoltAdNetwork.onDestroy(activity);
    if (fallbackAdNetwork8 != null)
      fallbackAdNetwork8.onDestroy(activity);
    if (fallbackAdNetwork9 != null)
      fallbackAdNetwork9.onDestroy(activity);
    if (fallbackAdNetwork10 != null)
      fallbackAdNetwork10.onDestroy(activity);
    if (fallbackAdNetwork11 != null)
      fallbackAdNetwork11.onDestroy(activity);
    if (fallbackAdNetwork12 != null)
      fallbackAdNetwork12.onDestroy(activity);
    if (fallbackAdNetwork13 != null)
      fallbackAdNetwork13.onDestroy(activity);
    if (fallbackAdNetwork14 != null)
      fallbackAdNetwork14.onDestroy(activity);
    if (fallbackAdNetwork15 != null)
      fallbackAdNetwork15.onDestroy(activity);
  }

  static void releaseResources()
  {
  }

  @Override
  public final void resetFallbackIndex()
  {
    // The next getNextFallbackNetwork call then starts its scan at index 1.
    fallbackIndex = 0;
  }

  @Override
  public final void getNextFallbackNetwork(Activity activity, View view)
  {
    // A null view makes the call do nothing, and fallbackIndex does not advance.
    if (view != null)
    {
      // Example: after a reset, fallbackIndex becomes 1 and the scan runs i = 1, 2, and on to 10.
      // At 10 it exceeds maxFallbackIndex and no network is chosen. A second call without a reset
      // starts at 2.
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
        // The slot is created on its first pick and kept in the static field for later calls and
        // for lifecycle forwarding.
        if (leadBoltAdNetwork == null)
          leadBoltAdNetwork = new NoOpAdNetwork1();
        adNetworkBase = leadBoltAdNetwork;
        break;
      }
      if (adNetworkBase != null)
      {
        // The chosen network reports back to this manager and is marked enabled before it is asked
        // to render.
        adNetworkBase.listener = this;
        adNetworkBase.enabled = true;
      }
      if (adNetworkBase != null)
      {
        // The network's getViewId selects the child view to render into. If the view lacks that
        // child, nothing is shown and the method just returns.
        View adView = view.findViewById(adNetworkBase.getViewId());
        if (adView != null)
        {
          adNetworkBase.showInline(activity, adView);
          return;
        }
      }
      return;
    }
  }
}
