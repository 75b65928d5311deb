/*
 * Stateless type; other classes in the package construct it through the byte constructor.
 */
package com.lorvivik.rayAPP;

public final class UtilityHandle
{
  private UtilityHandle()
  {
  }

  UtilityHandle(byte paramByte)
  {
    this();
  }
}
