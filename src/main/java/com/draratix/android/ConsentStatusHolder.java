/*
 * Keeps one consent status for the whole process in an eagerly built singleton: whoever reads the
 * extras writes it with setConsentStatus, and every reader gets the last value written, or null if
 * none was.
 */
package com.draratix.android;

import com.draratix.android.sdk.consent.ConsentStatus;

/**
 * Holds the publisher's consent status from the extras. Null until set; the controller hands
 * CONSENT_STATUS_UNKNOWN to the SDK in that case.
 */
final class ConsentStatusHolder {

    private static final ConsentStatusHolder INSTANCE = new ConsentStatusHolder();

    private ConsentStatus consentStatus = null;

    private ConsentStatusHolder() {}

    static ConsentStatusHolder getInstance() {
        return INSTANCE;
    }

    ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
