/*
 * Holds a single UtilityHandle2, created when this class is first initialized.
 */
package com.lorvivik.rayAPP;

final class UtilityHandleHolder2
{
  public static final UtilityHandle2 instance = new UtilityHandle2((byte) 0);
}
