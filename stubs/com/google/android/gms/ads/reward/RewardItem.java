/** Stand-in for the AdMob SDK (com.google.android.gms:play-services-ads, not served here): only what the adapter uses. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
