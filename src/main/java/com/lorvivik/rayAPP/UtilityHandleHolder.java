/*
 * Holds a single UtilityHandle, created when this class is first initialized.
 */
package com.lorvivik.rayAPP;

final class UtilityHandleHolder
{
  public static final UtilityHandle instance = new UtilityHandle((byte) 0);
}
