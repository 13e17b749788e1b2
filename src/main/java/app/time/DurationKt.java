package app.time;

import kotlin.time.DurationUnit;

import kotlin.ranges.LongRange;
import kotlin.ranges.RangesKt;

/**
 * Packed duration: the value is shifted left one bit, and the low bit is 0 for nanoseconds and 1
 * for milliseconds.
 */
public final class DurationKt {
    public static final long toDurationInt(int value, DurationUnit unit) {
        // An int in units up to seconds always fits as nanoseconds: 2147483647 s is about 2.1e18
        // ns, below the 4.6e18 limit.
        if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
            return packRawFlagZero(TimeUnitConversionsKt.convertUnitsAlt(value, unit, DurationUnit.NANOSECONDS));
        }
        return toDurationLong((long) value, unit);
    }

    public static final long toDurationLong(long value, DurationUnit unit) {
        // This is the nanosecond limit expressed in the input unit. In seconds, for example, it is
        // 4611686018.
        long rawValueRange = TimeUnitConversionsKt.convertUnitsAlt(4611686018426999999L, DurationUnit.NANOSECONDS, unit);
        // Values within the nanosecond range are stored as nanoseconds, others as clamped milliseconds
        if (new LongRange(-rawValueRange, rawValueRange).contains(value)) {
            return packRawFlagZero(TimeUnitConversionsKt.convertUnitsAlt(value, unit, DurationUnit.NANOSECONDS));
        }
        // Milliseconds are clamped to ±(2^62−1) so the left shift cannot overflow.
        long millis = RangesKt.coerceIn(TimeUnitConversionsKt.convertUnits(value, unit, DurationUnit.MILLISECONDS), -4611686018427387903L, 4611686018427387903L);
        return packRawFlagOne(millis);
    }

    public static final long packRawWithFlag(long rawValue, int isNanos) {
        return packRawWithFlagValue(rawValue, isNanos);
    }

    public static final long packRawFlagged(long rawValue) {
        return packRawFlagOne(rawValue);
    }

    public static final long millisToNanos(long millis) {
        return scaleMillisToNanos(millis);
    }

    // The raw value is shifted left by one bit; the lowest bit holds the unit flag
    private static final long packRawWithFlagValue(long rawValue, int isNanos) {
        return DurationValue.fromRawValue(((rawValue << 1) + ((long) isNanos)));
    }

    // Low bit 1: value is in milliseconds
    private static final long packRawFlagOne(long rawValue) {
        return DurationValue.fromRawValue(((rawValue << 1) + 1));
    }

    // Low bit 0: value is in nanoseconds
    private static final long packRawFlagZero(long rawValue) {
        return DurationValue.fromRawValue((rawValue << 1));
    }

    private static final long scaleMillisToNanos(long rawValue) {
        // For example, 5 ms becomes 5,000,000 ns.
        return rawValue * 1000000;
    }


}
