// Stand-in for PubMatic OpenWrap's POBError: why a banner did not load.
package com.pubmatic.sdk.common;

public class POBError {

    /** No network to the ad server: the only error the stand-in banner reports. */
    public static final int NETWORK_ERROR = 1003;

    private final int errorCode;
    private final String errorMessage;

    public POBError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
