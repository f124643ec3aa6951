/*
 * Drives DraraTixAdMobAdapter on Robolectric with listeners that record each callback as a string,
 * and compares whole ordered sequences. DraraTix posts its initialization result to the main
 * looper, so idle() delivers it. Calling the adapter before idling leaves the SDK INITIALIZING,
 * which some tests do on purpose to reach the failure paths. Tests steer fill through
 * DraraTix.INSTANCE.hasFill and read back what the SDK was given from its public fields.
 */
package com.draratix.android;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixState;
import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The controller and the SDK are shared singletons whose state lives on from test to test, so each
 * test initializes first, and the one that needs a controller never initialized sorts first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DraraTixAdMobAdapterTest {

    /**
     * Server parameter in JSON form; its distributor id, dist-1, is what the SDK should receive.
     */
    private static final String DISTRIBUTOR = "{\"distributorId\":\"dist-1\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final DraraTixAdMobAdapter adapter = new DraraTixAdMobAdapter();
    /**
     * One list per format, so a test can tell which listener a callback reached.
     */
    private final List<String> rewarded = new ArrayList<>();
    private final List<String> interstitial = new ArrayList<>();
    private final RecordingListener rewardedListener = new RecordingListener(rewarded::add);
    private final RecordingListener interstitialListener = new RecordingListener(interstitial::add);

    /**
     * Runs any initialization this test still has queued, so that it cannot land in the next test,
     * and turns fill back on for tests that switched it off.
     */
    @After
    public void restoreNetwork() {
        idle();
        DraraTix.INSTANCE.hasFill = true;
    }

    private static void idle() {
        // Runs every task waiting on Robolectric's main looper, such as the posted DraraTix
        // initialization result.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /**
     * Idles afterwards so the SDK has finished initializing and the listener has its result before
     * the test goes on.
     */
    private void initialize(String parameter, Bundle extras) {
        adapter.initialize(context, null, null, rewardedListener, bundle("parameter", parameter), extras);
        idle();
    }

    /**
     * Leaves the Rewarded placement loaded and the rewarded list empty, so a test sees only what
     * follows.
     */
    private void initializeAndLoad() {
        initialize(DISTRIBUTOR, null);
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), null);
        rewarded.clear();
    }

    /** Hands the controller a context that nothing else holds, and waits until it is collected. */
    private void loseContext() {
        // Only the local variable holds the wrapper, so the final assertNull fails if the
        // controller keeps a strong reference to the context it was handed.
        Context lost = new ContextWrapper(context);
        WeakReference<Context> probe = new WeakReference<>(lost);
        adapter.onContextChanged(lost);
        // Drops the last strong reference the test owns.
        lost = null;
        // System.gc is only a request, so it is repeated up to 50 times until the weak reference
        // clears.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
        }
        assertNull(probe.get());
    }

    private static void assertLogged(String message) {
        // Matches the whole message exactly among the logs under the controller's tag.
        assertTrue(ShadowLog.getLogsForTag("DraraTixAdMobController").stream().anyMatch(log -> log.msg.equals(message)));
    }

    /**
     * Its name sorts first under NAME_ASCENDING, so the shared controller has never been
     * initialized and holds no listener to call; the log line is the only trace.
     */
    @Test
    public void beforeInitializeLoadIsLoggedWithoutCallbackAndNotReady() {
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), null);
        idle();

        assertEquals(emptyList(), rewarded);
        assertFalse(adapter.isInitialized());
        assertLogged("Rewarded Adapter not initialized");
    }

    @Test
    public void initializeStartsSdkWithJsonOrBareDistributorId() {
        adapter.initialize(context, null, null, rewardedListener, bundle("parameter", DISTRIBUTOR), null);
        // Still false here, because the SDK reports completion only once the main looper runs.
        assertFalse(adapter.isInitialized());
        idle();
        assertEquals("dist-1", DraraTix.INSTANCE.distributorId);
        assertTrue(adapter.isInitialized());

        // Initializing again is not skipped: the bare, non-JSON parameter reaches the SDK whole as
        // the distributor id and gives a second success callback.
        initialize("bare-id", null);
        assertEquals("bare-id", DraraTix.INSTANCE.distributorId);
        assertEquals(asList("initialization succeeded", "initialization succeeded"), rewarded);
    }

    @Test
    public void initializeFailsForNullContextOrEmptyDistributorId() {
        // A null context and an empty distributor id both end in onInitializationFailed with
        // ERROR_CODE_INVALID_REQUEST.
        adapter.initialize(null, null, null, rewardedListener, bundle("parameter", DISTRIBUTOR), null);
        initialize("", null);

        String failed = "initialization failed " + AdRequest.ERROR_CODE_INVALID_REQUEST;
        assertEquals(asList(failed, failed), rewarded);
        assertFalse(adapter.isInitialized());
    }

    @Test
    public void loadTakesJsonPlacementElseRewarded() {
        initialize(DISTRIBUTOR, null);
        // The placement comes from placementName in the JSON; a parameter that is not JSON falls
        // back to Rewarded, as the two available placements show.
        adapter.loadAd(null, bundle("parameter", "{\"placementName\":\"Level\"}"), null);
        adapter.loadAd(null, bundle("parameter", "not json"), null);

        assertEquals(asList("initialization succeeded", "loaded", "loaded"), rewarded);
        assertTrue(DraraTix.INSTANCE.getPlacement("Level").isAdAvailable());
        assertTrue(DraraTix.INSTANCE.getPlacement("Rewarded").isAdAvailable());
    }

    @Test
    public void loadFailsForNoFillOrInitializingSdkAndDropsALoadInFlight() {
        initialize(DISTRIBUTOR, bundle("userId", "user-1"));
        rewarded.clear();
        // With no fill the placement reports no ad, which reaches the listener as
        // ERROR_CODE_NO_FILL.
        DraraTix.INSTANCE.hasFill = false;
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), null);
        assertEquals(asList("failed to load " + AdRequest.ERROR_CODE_NO_FILL), rewarded);

        DraraTix.INSTANCE.hasFill = true;
        rewarded.clear();
        // Re-initializing without idling leaves the SDK INITIALIZING, so this load fails at once
        // with ERROR_CODE_INTERNAL_ERROR, ahead of the success callback that idle then delivers.
        adapter.initialize(context, null, null, rewardedListener, bundle("parameter", DISTRIBUTOR), null);
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), null);
        idle();
        assertEquals(asList("failed to load " + AdRequest.ERROR_CODE_INTERNAL_ERROR, "initialization succeeded"), rewarded);

        rewarded.clear();
        // A new user id restarts SDK initialization; of the two loads made meanwhile only one is
        // reported, as loaded, and no initialization callback is sent.
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), bundle("userId", "user-2"));
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), null);
        idle();
        assertEquals(asList("loaded"), rewarded);
    }

    @Test
    public void missingParameterNeitherThrowsNorBlocksLaterLoads() {
        initialize(DISTRIBUTOR, null);
        rewarded.clear();
        // A Bundle without a parameter is logged and gets no callback, and the SDK stays usable:
        // even the later load with an empty Bundle reports loaded.
        adapter.initialize(context, null, null, rewardedListener, new Bundle(), null);
        assertLogged("distributor ID is null");
        adapter.loadAd(null, new Bundle(), null);
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), null);

        assertEquals(asList("loaded", "loaded"), rewarded);
    }

    @Test
    public void rewardedShowOpensStartsRewardsAndCloses() {
        initializeAndLoad();
        // Each callback comes from Placement.showAd; the reward is DraraTix's rewardName and
        // rewardAmount, and showing uses up the ad.
        adapter.showVideo();

        assertEquals(asList("opened", "video started", "rewarded coins 10", "closed"), rewarded);
        assertFalse(DraraTix.INSTANCE.getPlacement("Rewarded").isAdAvailable());
    }

    @Test
    public void contextChangeKeepsTheNewContextIgnoresNullAndShowWithoutOneClosesAtOnce() {
        initializeAndLoad();
        adapter.requestInterstitialAd(context, interstitialListener, "dist-1", null, null);
        interstitial.clear();
        // A null context is ignored, so the show below still runs all four callbacks.
        adapter.onContextChanged(null);
        adapter.showVideo();
        assertEquals(4, rewarded.size());

        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), null);
        rewarded.clear();
        // With the held context collected, both shows close at once without opening, and the
        // rewarded ad stays unused.
        loseContext();
        adapter.showVideo();
        adapter.showInterstitial();
        assertEquals(asList("closed"), rewarded);
        assertEquals(asList("closed"), interstitial);
        assertTrue(DraraTix.INSTANCE.getPlacement("Rewarded").isAdAvailable());
    }

    @Test
    public void interstitialTakesJsonOrBareDistributorIdAndShows() {
        initialize(DISTRIBUTOR, null);
        // placementName picks the interstitial placement, here Break.
        adapter.requestInterstitialAd(context, interstitialListener, "{\"distributorId\":\"dist-2\",\"placementName\":\"Break\"}", null, null);
        assertTrue(DraraTix.INSTANCE.getPlacement("Break").isAdAvailable());
        // The userId extra makes the SDK initialize again, which idle completes; without a
        // placementName, the Interstitial placement is the one loaded and shown.
        adapter.requestInterstitialAd(context, interstitialListener, "{\"distributorId\":\"dist-2\"}", null, bundle("userId", "user-3"));
        idle();
        assertEquals("{\"distributorId\":\"dist-2\"}", DraraTix.INSTANCE.distributorId);
        adapter.showInterstitial();

        assertEquals(asList("loaded", "loaded", "opened", "closed"), interstitial);
        assertFalse(DraraTix.INSTANCE.getPlacement("Interstitial").isAdAvailable());
    }

    @Test
    public void interstitialIsIgnoredWithoutParametersOrContextAndFailsWithoutAd() {
        initialize(DISTRIBUTOR, null);
        // A null server parameter or a null context is dropped silently, with no callback at all.
        adapter.requestInterstitialAd(context, interstitialListener, null, null, null);
        adapter.requestInterstitialAd(null, interstitialListener, "dist-1", null, null);
        assertEquals(emptyList(), interstitial);

        DraraTix.INSTANCE.hasFill = false;
        // No fill gives ERROR_CODE_NO_FILL; unlike the rewarded path, a request made while the SDK
        // is still initializing from the line above also reports NO_FILL.
        adapter.requestInterstitialAd(context, interstitialListener, "dist-1", null, null);
        DraraTix.INSTANCE.hasFill = true;
        adapter.initialize(context, null, null, rewardedListener, bundle("parameter", DISTRIBUTOR), null);
        adapter.requestInterstitialAd(context, interstitialListener, "dist-1", null, null);
        String noFill = "failed to load " + AdRequest.ERROR_CODE_NO_FILL;
        assertEquals(asList(noFill, noFill), interstitial);
    }

    @Test
    public void extrasPersistUserIdAndHandConsentStatusToSdk() {
        // Clears the stored preferences so the first initialize finds no saved user id and must
        // generate one; UUID.fromString throws unless that id is a UUID.
        context.getSharedPreferences("DRARATIX_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        initialize(DISTRIBUTOR, null);
        String generated = DraraTix.INSTANCE.userId;
        UUID.fromString(generated);
        // A later initialize without a userId keeps the saved id, and consent string 2 maps to
        // CONSENT_DECLINED.
        initialize(DISTRIBUTOR, bundle("consentStatus", "2"));
        assertEquals(generated, DraraTix.INSTANCE.userId);
        assertEquals(ConsentStatus.CONSENT_DECLINED, DraraTix.INSTANCE.consentStatus);

        // A different userId on load restarts initialization, seen as INITIALIZING until idle, and
        // the id is saved under DRARATIX_USER_ID.
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), bundle("userId", "user-4"));
        assertEquals(DraraTixState.INITIALIZING, DraraTix.INSTANCE.getInitializationState());
        idle();
        assertEquals("user-4", DraraTix.INSTANCE.userId);
        assertEquals("user-4", context.getSharedPreferences("DRARATIX_PREFS", Context.MODE_PRIVATE).getString("DRARATIX_USER_ID", null));

        // The same userId again leaves the SDK as it is.
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), bundle("userId", "user-4"));
        assertEquals(DraraTixState.INITIALIZATION_COMPLETE, DraraTix.INSTANCE.getInitializationState());

        rewarded.clear();
        // With the context gone, a new userId brings no initialization callback, yet the load
        // still reports loaded.
        loseContext();
        adapter.loadAd(null, bundle("parameter", DISTRIBUTOR), bundle("userId", "user-5"));
        assertEquals(asList("loaded"), rewarded);
    }

    @Test
    public void onAdHideClosesTheFormatShownLast() {
        initializeAndLoad();
        adapter.requestInterstitialAd(context, interstitialListener, "dist-1", null, null);
        adapter.showInterstitial();
        interstitial.clear();
        // Calls onAdHide on the controller directly; it reaches only the listener of the format
        // shown last: first the interstitial, then, after showVideo, the rewarded one.
        DraraTixAdMobController.INSTANCE.onAdHide();
        assertEquals(asList("closed"), interstitial);

        adapter.showVideo();
        rewarded.clear();
        interstitial.clear();
        DraraTixAdMobController.INSTANCE.onAdHide();
        assertEquals(asList("closed"), rewarded);
        assertEquals(emptyList(), interstitial);
    }
}
