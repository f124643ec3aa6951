/*
 * Checks both slot-to-CPM conversions at the first and last slot of each price tier and just
 * outside the whole range, where null is expected.
 */
package com.drabenex.ads.google.dfp.prebid.aps;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.function.LongFunction;

import org.junit.Test;

public class SlotToCpmConversionsTest {

    /**
     * Each pair is a slot and its price, or null. BigDecimal.equals compares the scale too, so
     * "1.50" fails for 1.5.
     */
    private static void assertPrices(LongFunction<BigDecimal> toCpm, Object... slotsAndPrices) {
        for (int i = 0; i < slotsAndPrices.length; i += 2) {
            // Slots are written as int literals and box to Integer, so the cast must go through
            // Integer; a cast to Long would throw ClassCastException.
            long slot = (Integer) slotsAndPrices[i];
            String price = (String) slotsAndPrices[i + 1];
            // new BigDecimal("3.05") has scale 2, so the conversion must return prices at two
            // decimals to compare equal.
            assertEquals("slot " + slot, price == null ? null : new BigDecimal(price), toCpm.apply(slot));
        }
    }

    @Test
    public void bannerSlotsGiveEachTierPriceAndNullOutside() {
        // Tier edges as asserted: slot 300 is 3.00 and 301 jumps to 3.05, 400 is 8.00 and 401 is
        // 8.50, while slots 0 and 440 fall outside.
        assertPrices(SlotToCpmConversionsKt::bannerSlotToCpm,
                0, null, 1, "0.01", 150, "1.50", 300, "3.00",
                301, "3.05", 350, "5.50", 400, "8.00",
                401, "8.50", 424, "20.00",
                425, "21.00", 439, "35.00", 440, null);
    }

    @Test
    public void interstitialSlotsGiveEachTierPriceAndNullOutside() {
        assertPrices(SlotToCpmConversionsKt::interstitialSlotToCpm,
                0, null, 1, "0.05", 100, "5.00",
                101, "5.10", 150, "10.00",
                151, "10.25", 190, "20.00",
                191, "20.50", 220, "35.00",
                221, "36.00", 245, "60.00", 246, null);
    }
}
