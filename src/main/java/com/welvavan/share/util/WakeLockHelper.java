/*
 * Holds at most one wake lock in a static field: acquire releases any current lock, then takes a
 * new one whose level follows levelFlag (0 dim screen, 1 bright screen, anything else partial),
 * also waking the device and keeping the screen on briefly after release.
 */
package com.welvavan.share.util;

import android.content.Context;
import android.os.PowerManager;

import com.welvavan.logger.Logger;

public class WakeLockHelper {

  private static final String TAG = "WakeLock";
  private static PowerManager.WakeLock wakeLock = null;

  public static void acquire(Context context, int levelFlag) {
    int flags = 0;
    switch (levelFlag) {
      case 0:
        flags |= PowerManager.SCREEN_DIM_WAKE_LOCK;
        break;
      case 1:
        flags |= PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
        break;
      default:
        flags |= PowerManager.PARTIAL_WAKE_LOCK;
    }
    release();
    Logger.v("acpWakeLock", "Lock_" + Integer.toString(levelFlag));
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    wakeLock = pm.newWakeLock(flags | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
    // Not reference counted, so one release() frees it however often it was acquired.
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();
  }

  public static void release() {
    if (wakeLock != null) {
      Logger.v("acpWakeLock", "Release");
      wakeLock.release();
      wakeLock = null;
    }
  }

}
