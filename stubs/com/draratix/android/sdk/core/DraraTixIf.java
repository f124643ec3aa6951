/** Stand-in for the DraraTix ad SDK (an ad service, not rebuilt here): just enough for the adapter to run. */
package com.draratix.android.sdk.core;

public interface DraraTixIf {

    interface DraraTixInitializationListener {
        void initializationComplete();

        void initializationFailed();
    }
}
