/** Stand-in for the AdMob SDK (com.google.android.gms:play-services-ads, not served here): only what the adapter uses. */
package com.google.android.gms.ads.mediation.customevent;

/**
 * Lacks the real onAdClicked and onAdLeftApplication callbacks.
 */
public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();
}
