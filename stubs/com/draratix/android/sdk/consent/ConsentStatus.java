/** Stand-in for the DraraTix ad SDK (an ad service, not rebuilt here): just enough for the adapter to run. */
package com.draratix.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN,
    CONSENT_GIVEN,
    CONSENT_DECLINED
}
