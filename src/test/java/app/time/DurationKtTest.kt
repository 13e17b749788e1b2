/*
 * Checks that DurationKt's packing functions produce the same raw Long that kotlin.time.Duration
 * stores, for every DurationUnit and for boundary values, and checks a few fixed encodings.
 */
package app.time

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.junit.Assert.assertEquals
import org.junit.Test

class DurationKtTest {
    // kotlin.time.Duration's packed value, read from a boxed Duration
    private fun raw(d: Duration): Long =
        Duration::class.java.getDeclaredField("rawValue").apply { isAccessible = true }.getLong(d as Any)

    @Test
    fun packsLikeKotlinDuration() {
        for (unit in DurationUnit.values()) {
            for (v in intArrayOf(0, 5, -7, Int.MAX_VALUE, Int.MIN_VALUE)) {
                assertEquals("$v $unit", raw(v.toDuration(unit)), DurationKt.toDurationInt(v, unit))
            }
            // These values include ones beyond the nanosecond range for the larger units, and
            // Long.MIN_VALUE + 1 rather than Long.MIN_VALUE itself.
            for (v in longArrayOf(3L, -4_611_686_018L, 5_000_000_000L, Long.MAX_VALUE, Long.MIN_VALUE + 1)) {
                assertEquals("$v $unit", raw(v.toDuration(unit)), DurationKt.toDurationLong(v, unit))
            }
        }
    }

    @Test
    fun packsFlagsAndScales() {
        assertEquals(10_000_000_000L, DurationKt.toDurationInt(5, DurationUnit.SECONDS)) // 5e9 ns << 1
        // 5e9 seconds is 5e18 nanoseconds, beyond Duration's nanosecond range. It is therefore
        // stored as 5e12 milliseconds, shifted left one bit with the low flag bit set.
        assertEquals((5_000_000_000_000L shl 1) + 1, DurationKt.toDurationLong(5_000_000_000L, DurationUnit.SECONDS))
        assertEquals(Long.MAX_VALUE, DurationKt.toDurationLong(Long.MAX_VALUE, DurationUnit.DAYS)) // clamped millis
        // 3 shl 1 is 6, and the flag bit 1 makes 7; both functions are expected to give that value
        // for 3.
        assertEquals(7L, DurationKt.packRawWithFlag(3, 1))
        assertEquals(7L, DurationKt.packRawFlagged(3))
        assertEquals(5_000_000L, DurationKt.millisToNanos(5))
    }
}
