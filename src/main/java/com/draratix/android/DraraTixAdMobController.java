/*
 * Connects Google Mobile Ads mediation to the DraraTix SDK for rewarded video and custom-event
 * interstitial ads, turning placement callbacks into AdMob listener calls. A rewarded flow calls
 * the adapter form of initialize, then loadAd, then showVideo. An interstitial flow calls
 * requestInterstitialAd, then showInterstitial. Both flows go through the private initialize,
 * which starts the SDK only when it has not completed or a reinitialize is requested. Both also
 * share one weak context, distributor ID, persisted user ID and a single isLoading flag, so a load
 * in progress for one format blocks the other.
 */
package com.draratix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.core.DraraTixIf;
import com.draratix.android.sdk.core.DraraTixState;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementListener;
import com.draratix.android.sdk.placement.RewardedPlacementListener;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
final class DraraTixAdMobController implements CustomEventInterstitial,  MediationRewardedVideoAdAdapter, OnContextChangedListener {

    private static final String TAG = "DraraTixAdMobController";

    /**
     * These name the SharedPreferences file and key that keep the generated or publisher-supplied
     * user ID across launches.
     */
    private static final String PREFS = "DRARATIX_PREFS";
    private static final String USER_ID = "DRARATIX_USER_ID";
    /**
     * Used only in the initialization log line; it is never passed to the SDK.
     */
    private static final String PROPERTY_ID = "DraraTixAdMobAdapter";
    /**
     * Eagerly created shared instance; its fields hold the state of whichever format last used it.
     */
    static final DraraTixAdMobController INSTANCE = new DraraTixAdMobController();
    private static final String OFFER_CANCELLED_MESSAGE = "HyprMarketplace reported an incomplete viewing.";

    /**
     * showVideo sets this and showInterstitial clears it; onAdHide reads it to choose which AdMob
     * listener gets the close event. Before any show it is false, so onAdHide goes to the
     * interstitial side.
     */
    private boolean isRewarded = false;
    /**
     * Rewarded loads and interstitial requests share this one guard. It is set when a load starts
     * and cleared on availability, no fill or initialization failure. While it is true, loadAd and
     * requestInterstitialAd return at once.
     */
    private boolean isLoading = false;

    /**
     * Held weakly so a passed-in Activity is not kept alive here, which means any read may find
     * get() returning null.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Set by the adapter form of initialize or by requestInterstitialAd, and reused as is by
     * loadAd, which never parses it.
     */
    private String distributorId = null;

    /**
     * On load listener of the AdMob platform rewarded placement.
     */
    private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;

    /**
     * On load listener of the AdMob platform interstitial placement.
     */
    private CustomEventInterstitialListener mediationInterstitialListener;

    /**
     *  DraraTix SDK rewarded placement
     */
    private Placement rewardedPlacement;

    /**
     * DraraTix SDK interstitial placement
     */
    private Placement interstitialPlacement;

    /**
     * DraraTix SDK Rewarded Adapter.  Given in initialize
     */
    private DraraTixAdMobAdapter rewardedAdapter;

    public DraraTixAdMobController() {}

    /**
     * Stores the adapter before the context check so the failure callback can name it. It then
     * records the listener and context, resolves the distributor ID, applies extras and starts the
     * SDK with reinitialize forced to true.
     */
    public void initialize(final DraraTixAdMobAdapter rewardedAdapter,
                           final Context context,
                           final MediationAdRequest mediationAdRequest,
                           final String userId,
                           @NonNull final MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           final Bundle serverParameters, final Bundle extras) {

        this.rewardedAdapter = rewardedAdapter;

        if (isInvalidContext(context)) {
            Log.e(TAG,"Context is invalid, initialization failed");
            mediationRewardedVideoAdListener.onInitializationFailed(this.rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        contextWeakReference = new WeakReference<>(context);

        // A parameter of {"distributorId":"abc"} gives abc, while a bare string abc fails JSON
        // parsing and is used whole. A missing entry is null, and the catch then leaves
        // distributorId null.
        String params = getParametersFromBundle(serverParameters);
        try {
            JSONObject parameters = new JSONObject(params);
            distributorId = parameters.getString("distributorId");
        } catch (JSONException | NullPointerException e) {
            Log.d(TAG, "Error parsing server parameters, defaulting to old format of server parameters being a distributor ID.");
            distributorId = params;
        }

        // A null ID here comes only from a missing parameter entry, and the method stops before
        // extras are read or the SDK is touched.
        if (distributorId == null) {
            Log.e(TAG, "distributor ID is null");
            return;
        }

        // Extras run before the SDK starts so a new userId and consent status are stored first.
        // The returned flag is ignored because this path always passes true.
        parseExtras(extras);

        // The start is skipped while the SDK reports INITIALIZING. Any other state, including
        // complete, goes through the private initialize with reinitialize true.
        if (DraraTix.INSTANCE.getInitializationState() != DraraTixState.INITIALIZING) {
            initialize(context, distributorId, getUserID(), ConsentStatusHolder.getInstance().getConsentStatus(), true, new DraraTixIf.DraraTixInitializationListener() {
                @Override
                public void initializationComplete() {
                    // Reports against the stored adapter field, which is the same object as the
                    // parameter set at the top of this method.
                    mediationRewardedVideoAdListener.onInitializationSucceeded(DraraTixAdMobController.this.rewardedAdapter);
                }

                @Override
                public void initializationFailed() {
                    mediationRewardedVideoAdListener.onInitializationFailed(DraraTixAdMobController.this.rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            });
        }
    }

    /**
     * Interface form without an adapter; it only logs, so the adapter-taking overload is the one
     * that does the setup.
     */
    @Override
    public void initialize(final Context context,
                           final MediationAdRequest mediationAdRequest,
                           final String userId,
                           final MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           final Bundle serverParameters, final Bundle extras) {

        Log.e(TAG, "Please call initialize with adapter parameter.  This one is stubbed out.");
    }

    /**
     * Needs a prior adapter-form initialize, because it uses the stored listener, context and
     * distributor ID. Here the server parameters supply only the placement name.
     */
    @Override
    public void loadAd(final MediationAdRequest mediationAdRequest,
                       final Bundle serverParameters, final Bundle extras) {
        // A load already running for either format makes this call return without any listener
        // callback.
        if (isLoading) {
            return;
        }

        if (mediationRewardedVideoAdListener == null) {
            Log.e(TAG, "Rewarded Adapter not initialized");
            return;
        }

        // Set before the asynchronous work so a second call made before the callbacks arrive is
        // turned away.
        isLoading = true;

        String params = getParametersFromBundle(serverParameters);
        String placementName;
        try {
            JSONObject parameters = new JSONObject(params);
            // A missing key, non-JSON text or no "parameter" at all (null, which JSONObject
            // rejects with a NullPointerException) fall back to the "Rewarded" placement.
            placementName = parameters.getString("placementName");
        } catch (JSONException | NullPointerException e) {
            Log.d(TAG, "Error parsing server parameters, defaulting to placementName \"Rewarded\"");
            placementName = "Rewarded";
        }

        // A changed userId in extras becomes a forced SDK restart in the call below.
        boolean reinitialize = parseExtras(extras);

        // If the DraraTix SDK is more than likely not initialized yet then we fail.
        if (DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZING) {
            // Cleared before reporting so a retry made from the failure callback is accepted.
            isLoading = false;
            mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
        else {
            // Copied to a final local because the anonymous listener can only capture effectively
            // final variables, and placementName is assigned in two branches.
            final String finalPlacementName = placementName;
            // Reuses the stored context, distributor ID and persisted user ID. When the SDK is
            // already complete and reinitialize is false, this goes straight to loading the
            // placement.
            initialize(contextWeakReference.get(), distributorId, getUserID(), ConsentStatusHolder.getInstance().getConsentStatus(), reinitialize, new DraraTixIf.DraraTixInitializationListener() {
                @Override
                public void initializationComplete() {
                    loadRewardedPlacement(finalPlacementName);
                }

                @Override
                public void initializationFailed() {
                    DraraTixAdMobController.this.isLoading = false;
                    DraraTixAdMobController.this.mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            });
        }
    }

    /**
     * Replaces any earlier rewarded placement and its listener, then starts the load. The result
     * arrives through onAdAvailable or onAdNotAvailable, and each of these clears isLoading.
     */
    private void loadRewardedPlacement(String placementName) {
        rewardedPlacement = DraraTix.INSTANCE.getPlacement(placementName);
        rewardedPlacement.setPlacementListener(new RewardedPlacementListener() {
            @Override
            public void onAdRewarded(Placement placement, final String rewardName, final int rewardAmount) {
                // Wraps the SDK reward in a RewardItem, so a reward named coins with amount 10
                // reaches AdMob as type coins, amount 10.
                mediationRewardedVideoAdListener.onRewarded(rewardedAdapter, new RewardItem() {
                    @Override
                    public String getType() {
                        return rewardName;
                    }

                    @Override
                    public int getAmount() {
                        return rewardAmount;
                    }
                });
            }

            @Override
            public void onAdDisplayError(Placement placement, DraraTixErrors error) {
            }

            @Override
            public void onAdStarted(Placement placement) {
                // One SDK start event is reported to AdMob twice, first as opened and then as
                // video started.
                DraraTixAdMobController.this.mediationRewardedVideoAdListener.onAdOpened(rewardedAdapter);
                DraraTixAdMobController.this.mediationRewardedVideoAdListener.onVideoStarted(rewardedAdapter);
            }

            @Override
            public void onAdClosed(Placement placement, boolean successfulView) {
                // successfulView is not consulted, so the close is reported whether or not a
                // reward was granted.
                DraraTixAdMobController.this.mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
            }

            @Override
            public void onAdAvailable(Placement placement) {
                // The listener is told before isLoading clears, so a load requested from inside
                // onAdLoaded is still turned away.
                DraraTixAdMobController.this.mediationRewardedVideoAdListener.onAdLoaded(rewardedAdapter);
                DraraTixAdMobController.this.isLoading = false;
            }

            @Override
            public void onAdNotAvailable(Placement placement) {
                DraraTixAdMobController.this.mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, AdRequest.ERROR_CODE_NO_FILL);
                DraraTixAdMobController.this.isLoading = false;
            }
        });
        rewardedPlacement.loadAd();
    }

    @Override
    public void showVideo() {

        // When the context has been collected, the show attempt ends with onAdClosed instead of an
        // error code.
        if (contextWeakReference.get() == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
            return;
        }

        // Marks the rewarded format as the last one shown so onAdHide reports to the rewarded
        // listener.
        isRewarded = true;

        // If the loaded ad is no longer available, AdMob is told the ad closed.
        if (rewardedPlacement.isAdAvailable()) {
            rewardedPlacement.showAd();
        } else {
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
        }
    }

    @Override
    public boolean isInitialized() {
        // True only when the SDK has finished initializing and the adapter form of initialize has
        // stored a listener, so a setup with only interstitials reports false.
        return DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZATION_COMPLETE && this.mediationRewardedVideoAdListener != null;
    }

    @Override
    public void onContextChanged(Context context) {
        // A null context is ignored and the last stored one stays in use.
        if (isInvalidContext(context)) {
            return;
        }

        contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Sends a hide event to the format last shown, as isRewarded records. Nothing is called if
     * that format's listener was never set.
     */
    public void onAdHide() {

        if (isRewarded && mediationRewardedVideoAdListener != null) {
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
        } else if (!isRewarded && mediationInterstitialListener != null) {
            mediationInterstitialListener.onAdClosed();
        }
    }

    /**
     * Returns the persisted ID, creating and saving a random UUID on first use. Without a live
     * context a fresh UUID is returned unsaved, so repeated calls then give different IDs.
     */
    private String getUserID() {
        String userId;

        if (contextWeakReference.get() == null) {
            return UUID.randomUUID().toString();
        }

        SharedPreferences sharedPreferences = contextWeakReference.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(USER_ID, userId);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new ID for the next read.
            editor.apply();
        }
        return userId;
    }

    /**
     * Returns true only when the stored id actually changes, which callers treat as a request to
     * reinitialize. Without a live context nothing is stored and false is returned.
     */
    private boolean setUserID(@NonNull String userID) {
        Context context = contextWeakReference.get();
        if (context == null) {
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oldUserId = sharedPreferences.getString(USER_ID, null);
        // equals on the new ID handles a missing old value, since equals(null) is false. The first
        // call stores the ID and returns true, and repeating the same ID returns false.
        if (!userID.equals(oldUserId)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(USER_ID, userID);
            editor.apply();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Applies an optional userId and an optional consent status from publisher extras. It returns
     * whether the user ID changed, and callers pass that on as the reinitialize flag.
     */
    private boolean parseExtras(Bundle extras)
    {
        boolean reinitialize = false;

        if (extras != null) {

            // If the publisher would like to re-initialize the sdk with a new userID they may do so here.
            if(extras.containsKey("userId"))
            {
                reinitialize = setUserID(extras.getString("userId"));
            }

            // If the publisher would like to update their consent status they may do so here.
            if (extras.containsKey("consentStatus")) {
                // Expects a decimal string used as an ordinal into ConsentStatus.values(). For
                // example, "0" selects the first constant, so reordering that enum changes
                // meaning. Non-numeric or out-of-range values are ignored and the held status stays.
                try {
                    int consentStatusValue = Integer.parseInt(extras.getString("consentStatus"));
                    ConsentStatus consentStatus = ConsentStatus.values()[consentStatusValue];
                    // The holder keeps this for later starts. A consent change alone does not set
                    // reinitialize, so an already complete SDK only sees it at its next start.
                    ConsentStatusHolder.getInstance().setConsentStatus(consentStatus);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        return reinitialize;
    }

    /**
     * Here serverParameters is the JSON text or bare distributor ID itself, not a Bundle. A null
     * string or a load in progress makes the call return without doing anything.
     */
    @Override
    public void requestInterstitialAd(final Context context,
                                      final CustomEventInterstitialListener customEventInterstitialListener,
                                      final String serverParameters,
                                      final MediationAdRequest mediationAdRequest,
                                      final Bundle extra
    ) {
        if (!isLoading && serverParameters != null) {

            if (isInvalidContext(context)) {
                return;
            }

            isLoading = true;

            // Unlike the rewarded load, this replaces the shared context and distributor ID, and
            // later rewarded loads then reuse them.
            contextWeakReference = new WeakReference<>(context);

            // Parsed after the context is stored, since setUserID needs it to persist a new ID.
            boolean reinitialize = parseExtras(extra);

            String placementName;
            // The JSON form needs both keys. For example, {"distributorId":"abc"} without
            // placementName throws on the second getString, so distributorId becomes the whole
            // JSON string and the placement is Interstitial.
            try {
                JSONObject parameters = new JSONObject(serverParameters);
                this.distributorId = parameters.getString("distributorId");
                placementName = parameters.getString("placementName");
            } catch (JSONException e) {
                Log.d(TAG, "Error parsing server parameters, defaulting to old format of server parameters being a distributor ID, with placement name \"Interstitial\" ");
                this.distributorId = serverParameters;
                placementName = "Interstitial";
            }


            // Stored before the state check so the failure branch below can report through it.
            this.mediationInterstitialListener = customEventInterstitialListener;

            // If the DraraTix SDK is more than likely not initialized yet then we fail.
            if (DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZING) {
                isLoading = false;
                // Interstitial failures use NO_FILL, while the rewarded path reports
                // INTERNAL_ERROR in the same situations.
                this.mediationInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
            else {
                final String finalPlacementName = placementName;
                initialize(context, distributorId, getUserID(), ConsentStatusHolder.getInstance().getConsentStatus(), reinitialize, new DraraTixIf.DraraTixInitializationListener() {
                    @Override
                    public void initializationComplete() {
                        // Each completed initialization replaces the interstitial placement and
                        // its listener. Events go to whatever listener the field holds when the
                        // callback fires.
                        interstitialPlacement = DraraTix.INSTANCE.getPlacement(finalPlacementName);
                        interstitialPlacement.setPlacementListener(new PlacementListener() {
                            @Override
                            public void onAdDisplayError(Placement placement, DraraTixErrors error) {
                            }

                            @Override
                            public void onAdStarted(Placement placement) {
                                mediationInterstitialListener.onAdOpened();
                            }

                            @Override
                            public void onAdClosed(Placement placement, boolean successfulView) {
                                mediationInterstitialListener.onAdClosed();
                            }

                            @Override
                            public void onAdAvailable(Placement placement) {
                                mediationInterstitialListener.onAdLoaded();
                                isLoading = false;
                            }

                            @Override
                            public void onAdNotAvailable(Placement placement) {
                                mediationInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                                isLoading = false;
                            }
                        });
                        interstitialPlacement.loadAd();
                    }

                    @Override
                    public void initializationFailed() {
                        isLoading = false;
                        mediationInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                });
            }
        }
    }

    @Override
    public void showInterstitial() {

        // Uses the same context check as showVideo, with the interstitial listener receiving
        // onAdClosed.
        if (contextWeakReference.get() == null) {
            Log.w(TAG, "A valid Context is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationInterstitialListener.onAdClosed();
            return;
        }

        // Sends later onAdHide calls to the interstitial listener.
        isRewarded = false;

        if (interstitialPlacement.isAdAvailable()) {
            interstitialPlacement.showAd();
        } else {
            mediationInterstitialListener.onAdClosed();
        }
    }

    /**
     * Both formats start the SDK here. When the SDK is complete and no reinitialize is asked for,
     * the listener fires synchronously and the SDK is not called. Otherwise a null user ID becomes
     * the stored ID and null consent becomes CONSENT_STATUS_UNKNOWN before the SDK initialize
     * call, which reports back through the same listener.
     */
    private void initialize(@NonNull final Context context, @NonNull String distributorId, String userId, ConsentStatus consentStatus, boolean reinitialize, DraraTixIf.DraraTixInitializationListener draraTixInitializationListener) {

        if (DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZATION_COMPLETE && !reinitialize) {
            draraTixInitializationListener.initializationComplete();
            return;
        }

        if (userId == null)
            userId = getUserID();

        if (consentStatus == null)
            consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;

        Log.d(TAG, "HyprMarketplace initializing with propertyID=" + PROPERTY_ID + ", distributorId=" + distributorId + ", userId=" + userId + ", consentStatus=" + consentStatus);

        DraraTix.INSTANCE.initialize(context, distributorId, userId, consentStatus, draraTixInitializationListener);
    }

    /**
     * Reads the parameter entry from the server Bundle and returns null when it is absent. Callers
     * then fall back to a default or stop.
     */
    @Nullable
    private String getParametersFromBundle(@NonNull Bundle parameters) {
        String parameter = parameters.getString("parameter");

        if (parameter == null) {
            Log.w(TAG, "HyprMarketplace requires the custom event in the AdMob setup to be your distributor id.");
            return null;
        }

        return parameter;
    }

    /**
     * Check whether or not the given context is valid, meaning non-null.
     */
    private static boolean isInvalidContext(final Context context) {
        if (context == null) {
            Log.w(TAG, "Context cannot be null.");
            return true;
        }

        return false;
    }

}
