/*
 * Orders items by SessionUser timestamp, newest first, by swapping the operands; items that are
 * not SessionUser fail the cast.
 */
package com.welvonor.android.activities

import com.welvonor.android.apiResponses.SessionUser

internal class SessionUserTimestampComparatorReversed<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
            (b as SessionUser).timestamp,
            (a as SessionUser).timestamp
    )
}
