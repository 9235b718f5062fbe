/*
 * Stand-in for the ad SDK's initialiser (the body of its MobileAds.initialize). No ad service is
 * reached: initialising only records the application id.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zzxw {

    private static final zzxw instance = new zzxw();

    public String applicationId;

    public static zzxw zzqq() {
        return instance;
    }

    public void zza(Context context, String applicationId, Object settings) {
        this.applicationId = applicationId;
    }
}
