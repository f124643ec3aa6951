/** Stand-in for the DraraTix ad SDK (an ad service, not rebuilt here): just enough for the adapter to run. */
package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTixErrors;

public interface PlacementListener {
    void onAdDisplayError(Placement placement, DraraTixErrors error);

    void onAdStarted(Placement placement);

    void onAdClosed(Placement placement, boolean successfulView);

    void onAdAvailable(Placement placement);

    void onAdNotAvailable(Placement placement);
}
