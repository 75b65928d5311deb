/*
 * Stateless type; other classes in the package build it through the byte constructor.
 */
package com.lorvivik.rayAPP;

public final class UtilityHandle2
{
  private UtilityHandle2()
  {
  }

  UtilityHandle2(byte paramByte)
  {
    this();
  }
}
