/*
 * Starts app screens. launchIntent schedules an intent it is given. launchActivity resolves a
 * class name inside the app's package: for an activity class it schedules an intent, and for any
 * other class it creates an instance and invokes its runIntent methods with the activity. Both
 * paths call LifecycleLogger.prepare before LifecycleLogger.schedule with a StartActivityTask.
 */
package com.lorvivik.rayAPP;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
  public static void launchIntent(Activity activity, Intent intent)
  {
    LifecycleLogger.prepare();
    LifecycleLogger.schedule(activity, new StartActivityTask(activity, intent));
  }

  public static void launchActivity(Activity activity, String className, String title)
  {
    // Class names are relative to the package: package com.lorvivik.rayAPP and className Foo give
    // com.lorvivik.rayAPP.Foo.
    String qualifiedName = activity.getPackageName() + "." + className;
    try
    {
      Class targetClass = Class.forName(qualifiedName);
      if (Activity.class.isAssignableFrom(targetClass))
      {
        Intent intent = new Intent(activity, targetClass);
        // CLEAR_TOP closes any activities above an existing instance of the target in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LifecycleLogger.prepare();
        LifecycleLogger.schedule(activity, new StartActivityTask(activity, intent));
      }
      else
      {
        // not an activity: instantiate it and call its runIntent method(s)
        Object instance = targetClass.newInstance();
        // Only methods declared on the class itself are searched, and every one named runIntent is
        // invoked, so each must accept a single Activity argument.
        Method[] methods = targetClass.getDeclaredMethods();
        int count = methods.length;
        for (int j = 0; j < count; j++)
        {
          Method method = methods[j];
          if (method.getName().equals("runIntent"))
            try
            {
              method.invoke(instance, new Object[] { activity });
            }
            catch (InvocationTargetException e)
            {
              // The invoked method's own exception is rethrown unchecked, without the reflection
              // wrapper.
              throw new RuntimeException(e.getCause());
            }
        }
      }
    }
    catch (ClassNotFoundException e)
    {
      String message = "Unknown class '" + qualifiedName + "' for '" + title + "' activity.";
      throw new IllegalArgumentException(message, e);
    }
    catch (InstantiationException e)
    {
      throw new IllegalArgumentException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalArgumentException(e);
    }
  }
}
