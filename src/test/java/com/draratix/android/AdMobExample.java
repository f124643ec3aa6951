/*
 * Runs one rewarded round and one interstitial round through DraraTixAdMobAdapter in AdMob's call
 * order, and prints each callback with its format's prefix instead of asserting. The rewarded
 * round is initialize, an idle of the main looper, then loadAd and showVideo. The interstitial
 * round reuses the SDK that is already initialized.
 */
package com.draratix.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays AdMob's part, no more: it creates the adapter named in the mediation setup, calls it for
 * both formats and prints each listener callback. Run: mvn -q test -Dtest=AdMobExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobExample {

    @Test
    public void run() {
        Context activity = RuntimeEnvironment.getApplication();
        DraraTixAdMobAdapter adapter = new DraraTixAdMobAdapter();
        RecordingListener rewarded = new RecordingListener(callback -> System.out.println("rewarded video: " + callback));
        RecordingListener interstitial = new RecordingListener(callback -> System.out.println("interstitial: " + callback));

        Bundle serverParameters = new Bundle();
        // The rewarded server parameter is a JSON object naming both the distributor and the
        // placement.
        serverParameters.putString("parameter", "{\"distributorId\":\"1000201\",\"placementName\":\"Rewarded\"}");
        Bundle extras = new Bundle();
        extras.putString("userId", "publisher-user-7");
        extras.putString("consentStatus", "1");

        adapter.initialize(activity, null, null, rewarded, serverParameters, extras);
        // DraraTix posts its initialization result to the main looper; without this idle, loadAd
        // would find the SDK still initializing and fail.
        shadowOf(getMainLooper()).idle();
        adapter.loadAd(null, serverParameters, extras);
        adapter.showVideo();

        // Interstitials take the distributor id as a bare string.
        adapter.requestInterstitialAd(activity, interstitial, "1000201", null, null);
        adapter.showInterstitial();
    }
}
