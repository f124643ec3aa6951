/** Stand-in for the AdMob SDK (com.google.android.gms:play-services-ads, not served here): only what the adapter uses. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}
}
