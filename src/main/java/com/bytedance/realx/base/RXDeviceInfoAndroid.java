package com.bytedance.realx.base;

import android.os.Build;

/** The device's model, brand and CPU (hardware) name from android.os.Build, never null. */
public final class RXDeviceInfoAndroid {
  private RXDeviceInfoAndroid() {}

  public static String GetDeviceModel() {
    return Build.MODEL == null ? "" : Build.MODEL;
  }

  public static String GetDeviceBrand() {
    return Build.BRAND == null ? "" : Build.BRAND;
  }

  public static String GetCpuModel() {
    return Build.HARDWARE == null ? "" : Build.HARDWARE;
  }
}
