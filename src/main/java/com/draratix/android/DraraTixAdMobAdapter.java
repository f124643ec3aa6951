/*
 * Forwards every AdMob mediation call, for rewarded video and for interstitials, unchanged to
 * DraraTixAdMobController.INSTANCE and returns its answer, so all behaviour lives in the
 * controller. Every adapter object points at that one controller, so the adapters AdMob creates
 * share a single state: initializing through one makes isInitialized true on all of them. The
 * rewarded flow must start with initialize, the only call that hands over the rewarded listener,
 * before loadAd and showVideo. The interstitial flow brings its own listener with each
 * requestInterstitialAd.
 */
package com.draratix.android;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

/**
 * The class named in the AdMob mediation setup, for both the interstitial custom event and the
 * rewarded video adapter. AdMob instantiates it; every call goes to the one shared controller.
 */
@Keep
public final class DraraTixAdMobAdapter implements CustomEventInterstitial, MediationRewardedVideoAdAdapter, OnContextChangedListener {

    /**
     * The same object for every instance, so nothing reached through it is per adapter.
     */
    private final DraraTixAdMobController controller = DraraTixAdMobController.INSTANCE;

    public DraraTixAdMobAdapter() {}

    @Override
    public void initialize(final Context context,
                           final MediationAdRequest mediationAdRequest,
                           final String userId,
                           final MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           final Bundle serverParameters, final Bundle extras) {
        // Passes this adapter along too; loadAd and showVideo carry no listener, so their
        // callbacks can reach only the one given here.
        controller.initialize(this, context, mediationAdRequest, userId, mediationRewardedVideoAdListener, serverParameters, extras);
    }

    @Override
    public void loadAd(final MediationAdRequest mediationAdRequest,
                       final Bundle serverParameters, final Bundle extras) {
        controller.loadAd(mediationAdRequest, serverParameters, extras);
    }

    @Override
    public void showVideo() {
        controller.showVideo();
    }

    @Override
    public boolean isInitialized() {
        return controller.isInitialized();
    }

    @Override
    public void requestInterstitialAd(final Context context,
                                      final CustomEventInterstitialListener customEventInterstitialListener,
                                      final String serverParameters,
                                      final MediationAdRequest mediationAdRequest,
                                      final Bundle extra) {
        // Takes the server parameter as one String, not a Bundle; the tests pass either a JSON
        // object or a bare distributor id.
        controller.requestInterstitialAd(context, customEventInterstitialListener, serverParameters, mediationAdRequest, extra);
    }

    @Override
    public void showInterstitial() {
        controller.showInterstitial();
    }

    @Override
    public void onContextChanged(Context context) {
        controller.onContextChanged(context);
    }

    /**
     * The lifecycle calls are forwarded like the rest; the adapter keeps no state of its own to
     * pause or release.
     */
    @Override
    public void onPause() {
        controller.onPause();
    }

    @Override
    public void onResume() {
        controller.onResume();
    }

    @Override
    public void onDestroy() {
        controller.onDestroy();
    }
}
