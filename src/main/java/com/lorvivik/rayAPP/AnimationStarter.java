/*
 * Runnable that starts an animation on a view later, holding the view weakly so that a queued run
 * does not keep it alive.
 */
package com.lorvivik.rayAPP;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final WeakReference<View> viewRef;
  private final Animation animation;

  public AnimationStarter(View view, Animation animation)
  {
    viewRef = new WeakReference<View>(view);
    this.animation = animation;
  }

  @Override
  public final void run()
  {
    View view = viewRef.get();
    // The animation still starts when the view is INVISIBLE; only GONE skips it.
    if ((view != null) && (animation != null) && (view.getVisibility() != View.GONE))
      view.startAnimation(animation);
  }
}
