package com.lorvivik.rayAPP;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final WeakReference viewRef;
  private final Animation animation;

  public AnimationStarter(View paramView, Animation paramAnimation)
  {
    viewRef = new WeakReference(paramView);
    animation = paramAnimation;
  }

  @Override
  public final void run()
  {
    View localView = (View)viewRef.get();
    Animation localAnimation = animation;
    if ((localView != null) && (localAnimation != null) && (localView.getVisibility() != 8))
      localView.startAnimation(localAnimation);
  }
}
