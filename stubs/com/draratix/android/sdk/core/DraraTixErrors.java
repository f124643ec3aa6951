/** Stand-in for the DraraTix ad SDK (an ad service, not rebuilt here): just enough for the adapter to run. */
package com.draratix.android.sdk.core;

/** The stand-in reports no display errors, so it names none. */
public enum DraraTixErrors {
}
