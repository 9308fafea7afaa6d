/*
 * Throttles configuration checks: a check is allowed once a stored number of minutes has passed
 * since the last recorded one, and that time is then restamped.
 */
package com.ralvonex.lo.backend.config;

import com.ralvonex.lo.backend.DateTimeUtil;
import com.ralvonex.lo.backend.Preferences;

import timber.log.Timber;

public class ConfigUtil {

  public static boolean allowCheckConfig(Preferences pref) {
    boolean suppress = true;
    boolean suppressConfigCall;

    int suppressConfigThreshold = pref.getInt("com.ralvonex.android.pref_suppressCheckConfigMins");
    // Zero turns throttling off, so the stored time is then neither read nor updated.
    if (suppressConfigThreshold == 0) return true;

    String lastConfigCalledOn = pref.getString("com.ralvonex.android.pref_lastForegroundCall");
    // An empty stored time counts as no earlier call, so it is stamped and the check runs.
    if (lastConfigCalledOn.isEmpty()) {
      // Check configuration for the 1st time
      pref.put("com.ralvonex.android.pref_lastForegroundCall", DateTimeUtil.current());
      return true;
    } else {
      int deltaMins = DateTimeUtil.compareMinutes(DateTimeUtil.parseDate(DateTimeUtil.current()),
          DateTimeUtil.parseDate(lastConfigCalledOn));
      Timber.d("Last foreground call at %s after %s minutes",  lastConfigCalledOn, deltaMins);
      // With a threshold of 30, a delta of 45 allows the check and restamps; a delta of 10
      // suppresses it and keeps the old time.
      if (deltaMins >= suppressConfigThreshold) {
        // Threshold elapsed: allow the call and record its time
        suppress = false;
        pref.put("com.ralvonex.android.pref_lastForegroundCall", DateTimeUtil.current());
      }
      suppressConfigCall = suppress;
    }

    Timber.d("Should Run Foreground? %s", !suppressConfigCall);

    return !suppressConfigCall;
  }
}
