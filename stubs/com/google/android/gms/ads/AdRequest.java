/*
 * Stand-in for the ad SDK's ad request and its builder. The request carries no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The SDK's error code for a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
