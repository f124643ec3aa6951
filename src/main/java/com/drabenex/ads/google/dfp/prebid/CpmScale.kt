package com.drabenex.ads.google.dfp.prebid

import java.math.BigDecimal

/**
 * CPM prices carry two decimals, like the tier base prices.
 */
private const val CPM_SCALE = 2

/**
 * Returns the value at the CPM scale, so 150 becomes 150.00 and, divided by 100 at that scale, 1.50.
 */
fun setCpmScale(value: BigDecimal): BigDecimal = value.setScale(CPM_SCALE)
