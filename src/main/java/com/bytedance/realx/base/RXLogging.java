/*
 * Forwards warnings, and errors with their throwable, to android.util.Log.
 */
package com.bytedance.realx.base;

import android.util.Log;

public final class RXLogging {
  private RXLogging() {}

  public static void w(String tag, String message) {
    Log.w(tag, message);
  }

  public static void e(String tag, String message, Throwable e) {
    Log.e(tag, message, e);
  }
}
