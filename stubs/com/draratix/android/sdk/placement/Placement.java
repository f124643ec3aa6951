/** Stand-in for the DraraTix ad SDK (an ad service, not rebuilt here): just enough for the adapter to run. */
package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTix;

/** Loads with or without an ad as DraraTix.hasFill says; an ad stays available until shown. */
public final class Placement {

    private PlacementListener placementListener;
    private boolean adAvailable = false;

    public void setPlacementListener(PlacementListener placementListener) {
        this.placementListener = placementListener;
    }

    public void loadAd() {
        adAvailable = DraraTix.INSTANCE.hasFill;
        if (adAvailable) {
            placementListener.onAdAvailable(this);
        } else {
            placementListener.onAdNotAvailable(this);
        }
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    public void showAd() {
        adAvailable = false;
        placementListener.onAdStarted(this);
        if (placementListener instanceof RewardedPlacementListener) {
            ((RewardedPlacementListener) placementListener).onAdRewarded(this, DraraTix.INSTANCE.rewardName, DraraTix.INSTANCE.rewardAmount);
        }
        placementListener.onAdClosed(this, true);
    }
}
