/*
 * Implements both AdMob listener interfaces so that one object can serve either format, turning
 * each callback into a fixed string handed to the consumer given at construction. Rewarded
 * callbacks that have an interstitial counterpart drop the adapter argument and call the
 * no-adapter method, so both formats record identical strings such as loaded or closed.
 * Initialization, video start and reward exist only on the rewarded side. Strings are passed on in
 * call order, on the calling thread, with nothing buffered.
 */
package com.draratix.android;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.function.Consumer;

/** Hands each AdMob listener callback on as one line, in the order that it arrives. */
final class RecordingListener implements MediationRewardedVideoAdListener, CustomEventInterstitialListener {

    /**
     * Receives each string; the tests pass a list's add method or a printing lambda.
     */
    private final Consumer<String> callbacks;

    RecordingListener(Consumer<String> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
        callbacks.accept("initialization succeeded");
    }

    @Override
    public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode) {
        // The error code follows the text, so ERROR_CODE_INVALID_REQUEST gives "initialization
        // failed 1".
        callbacks.accept("initialization failed " + errorCode);
    }

    @Override
    public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
        // Shares the interstitial string, so a recorded line does not show its format; only the
        // listener it went to does.
        onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
        onAdOpened();
    }

    @Override
    public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
        callbacks.accept("video started");
    }

    @Override
    public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem) {
        // Type then amount, so the DraraTix reward defaults give "rewarded coins 10"; a null
        // RewardItem would throw NullPointerException here.
        callbacks.accept("rewarded " + rewardItem.getType() + " " + rewardItem.getAmount());
    }

    @Override
    public void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
        onAdClosed();
    }

    @Override
    public void onAdLoaded() {
        callbacks.accept("loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        callbacks.accept("failed to load " + errorCode);
    }

    @Override
    public void onAdOpened() {
        callbacks.accept("opened");
    }

    @Override
    public void onAdClosed() {
        callbacks.accept("closed");
    }
}
