/*
 * Parses each command-line argument as a long slot and prints its banner and interstitial CPM,
 * which prints as null outside the tiers; a non-numeric argument throws and stops the run.
 */
package com.drabenex.ads.google.dfp.prebid.aps;

/** Prints the banner and the interstitial CPM of each slot given on the command line. */
public final class CpmExample {

    public static void main(String[] args) {
        for (String arg : args) {
            long slot = Long.parseLong(arg);
            System.out.println("slot " + slot + ": banner " + SlotToCpmConversionsKt.bannerSlotToCpm(slot)
                    + ", interstitial " + SlotToCpmConversionsKt.interstitialSlotToCpm(slot));
        }
    }
}
