/** Stand-in for the DraraTix ad SDK (an ad service, not rebuilt here): just enough for the adapter to run. */
package com.draratix.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

/**
 * Initialization keeps what it was given, stays INITIALIZING until its completion runs on the main
 * Looper, and fails for an empty or missing distributor id. Placements fill while hasFill is true and reward
 * rewardName and rewardAmount.
 */
public final class DraraTix {

    public static final DraraTix INSTANCE = new DraraTix();

    public String distributorId;
    public String userId;
    public ConsentStatus consentStatus;
    public boolean hasFill = true;
    public String rewardName = "coins";
    public int rewardAmount = 10;

    private DraraTixState initializationState = DraraTixState.NOT_INITIALIZED;
    private final Map<String, Placement> placements = new HashMap<>();

    private DraraTix() {}

    public DraraTixState getInitializationState() {
        return initializationState;
    }

    public void initialize(Context context, String distributorId, String userId, ConsentStatus consentStatus,
                           final DraraTixIf.DraraTixInitializationListener listener) {
        this.distributorId = distributorId;
        this.userId = userId;
        this.consentStatus = consentStatus;
        initializationState = DraraTixState.INITIALIZING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(distributorId)) {
                initializationState = DraraTixState.NOT_INITIALIZED;
                listener.initializationFailed();
            } else {
                initializationState = DraraTixState.INITIALIZATION_COMPLETE;
                listener.initializationComplete();
            }
        });
    }

    public Placement getPlacement(String name) {
        return placements.computeIfAbsent(name, key -> new Placement());
    }
}
