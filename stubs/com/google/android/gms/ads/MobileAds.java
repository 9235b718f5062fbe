/*
 * Stand-in for the ad SDK's initialiser. No ad service is reached: initialising only records the
 * application id.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static String applicationId;

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
