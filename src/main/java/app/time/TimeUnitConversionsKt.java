/*
 * Converts a count between Kotlin DurationUnit values by mapping both to
 * java.util.concurrent.TimeUnit. The conversion truncates toward zero and saturates at Long
 * limits, so 1500 ms converted to seconds gives 1.
 */
package app.time;

import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

class TimeUnitConversionsKt {
    public static final long convertUnits(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        return DurationUnitKt.toTimeUnit(targetUnit).convert(value, DurationUnitKt.toTimeUnit(sourceUnit));
    }

    public static final long convertUnitsAlt(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        return DurationUnitKt.toTimeUnit(targetUnit).convert(value, DurationUnitKt.toTimeUnit(sourceUnit));
    }
}
