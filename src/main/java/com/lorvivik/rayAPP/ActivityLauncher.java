package com.lorvivik.rayAPP;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
  public static void launchIntent(Activity paramActivity, Intent paramIntent)
  {
    LifecycleLogger.prepare();
    LifecycleLogger.schedule(paramActivity, new StartActivityTask(paramActivity, paramIntent));
  }

  public static void launchActivity(Activity paramActivity, String paramString1, String paramString2)
  {
    String str = paramActivity.getPackageName() + "." + paramString1;
    try
    {
      Class localClass2 = Activity.class;
      Class localClass1 = Class.forName(str);
      if (localClass2.isAssignableFrom(localClass1))
      {
        Intent localIntent = new Intent(paramActivity, localClass1);
        localIntent.addFlags(67108864);
        LifecycleLogger.prepare();
        LifecycleLogger.schedule(paramActivity, new StartActivityTask(paramActivity, localIntent));
      }
      else
      {
        // not an activity: instantiate it and call its runIntent method(s)
        Object localObject = localClass1.newInstance();
        Method[] arrayOfMethod = localClass1.getDeclaredMethods();
        int i = arrayOfMethod.length;
        for (int j = 0; j < i; j++)
        {
          Method localMethod = arrayOfMethod[j];
          if (localMethod.getName().equals("runIntent"))
            try
            {
              localMethod.invoke(localObject, new Object[] { paramActivity });
            }
            catch (InvocationTargetException localInvocationTargetException)
            {
              throw new RuntimeException(localInvocationTargetException.getCause());
            }
        }
      }
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      String str2 = "Unknown class '" + str + "' for '" + paramString2 + "' activity.";
      throw new IllegalArgumentException(str2, localClassNotFoundException);
    }
    catch (InstantiationException localInstantiationException)
    {
      throw new IllegalArgumentException(localInstantiationException);
    }
    catch (IllegalAccessException localIllegalAccessException)
    {
      throw new IllegalArgumentException(localIllegalAccessException);
    }
  }
}
