// Stand-in for Google Mobile Ads' AdListener: callbacks of an ad view, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** No network to the ad server: the only code the stand-in views report. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
