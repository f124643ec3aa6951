/*
 * Converts numeric slot indexes into CPM amounts as BigDecimal, using separate piecewise bands for
 * banner and interstitial slots. Each band adds a fixed step times the slot's offset past the
 * band's lower edge to a base amount, via buildIncrement. Slots outside every band give null.
 * Adjacent bands join: banner slot 424 gives 8 + 24 × 0.50 = 20.00, and slot 425 gives 21.00.
 */
package com.drabenex.ads.google.dfp.prebid.aps

import com.drabenex.ads.google.dfp.prebid.setCpmScale

import java.math.BigDecimal

/**
 * Divisor for the banner cent band, turning slot counts of cents into dollars.
 */
@Suppress("MagicNumber")
private val HUNDRED: BigDecimal = BigDecimal.valueOf(100L)

/**
 * The String form keeps scale 2, so sums such as 3.00 + 0.05 × n stay at two decimal places.
 */
private val FIVE_CENTS: BigDecimal = BigDecimal("0.05")

private val TEN_CENTS: BigDecimal = BigDecimal("0.10")

private val QUARTER: BigDecimal = BigDecimal("0.25")

private val HALF_DOLLAR: BigDecimal = BigDecimal("0.50")

private val ONE_DOLLAR: BigDecimal = BigDecimal("1.00")

private val threeDollars by lazy { BigDecimal("3.00") }

/**
 * Interstitial slot 100 ends at 0.05 + 99 × 0.05 = 5.00, so slot 101 starts from this base at
 * 5.10.
 */
private val fiveDollars by lazy { BigDecimal("5.00") }

private val eightDollars by lazy { BigDecimal("8.00") }

private val tenDollars by lazy { BigDecimal("10.00") }

private val twentyDollars by lazy { BigDecimal("20.00") }

/**
 * Base of the top interstitial band, where slot 245 reaches 35 + 25 = 60.00.
 */
private val thirtyFiveDollars by lazy { BigDecimal("35.00") }

private fun BigDecimal.buildIncrement(from: Int, slot: Long) =
    multiply(slot.minus(from).toBigDecimal())

/**
 * For values on [1..300] -> Cents rule  :  (1..300)/100
 * For values on [301..400] -> 3$ + 5 cents rule : 3 + (1..100) * 0.05
 * For values on [401..424] -> 8$ + 50 cents rule : 8 + (1..24) * 0.5
 * For values on [425..439] -> 20$ + 1$ rule : 20 + (1..15) * 1
 */
fun Long.bannerSlotToCpm(): BigDecimal? = when (this) {
    in 1..300 -> setCpmScale(BigDecimal.valueOf(this)).let { it.divide(HUNDRED, it.scale()) }
    in 301..400 -> threeDollars + FIVE_CENTS.buildIncrement(300, this)
    in 401..424 -> eightDollars + HALF_DOLLAR.buildIncrement(400, this)
    in 425..439 -> twentyDollars + ONE_DOLLAR.buildIncrement(424, this)
    else -> null
}

/**
 * For values on [1..100] -> 5 cents rule  :  0.05 + (0..99) * 0.05
 * For values on [101..150] -> 5$ + 10 cents rule : 5 + (1..50) * 0.1
 * For values on [151..190] -> 10$ + 25 cents rule : 10 + (1..40) * 0.25
 * For values on [191..220] -> 20$ + 50 cents rule : 20 + (1..30) * 0.5
 * For values on [221..245] -> 35$ + 1$ rule  : 35 + (1..25) * 1
 */
fun Long.interstitialSlotToCpm(): BigDecimal? = when (this) {
    in 1..100 -> FIVE_CENTS + FIVE_CENTS.buildIncrement(1, this)
    in 101..150 -> fiveDollars + TEN_CENTS.buildIncrement(100, this)
    in 151..190 -> tenDollars + QUARTER.buildIncrement(150, this)
    in 191..220 -> twentyDollars + HALF_DOLLAR.buildIncrement(190, this)
    in 221..245 -> thirtyFiveDollars + ONE_DOLLAR.buildIncrement(220, this)
    else -> null
}
