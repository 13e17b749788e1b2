package app.time;

class TimeUnitConversionsKt {
    /**
     * Both methods use TimeUnit.convert, which truncates toward zero and saturates at
     * Long.MIN_VALUE or Long.MAX_VALUE on overflow.
     */
    public static final long convertUnits(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        return targetUnit.getTimeUnit$kotlin_stdlib().convert(value, sourceUnit.getTimeUnit$kotlin_stdlib());
    }

    public static final long convertUnitsAlt(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        return targetUnit.getTimeUnit$kotlin_stdlib().convert(value, sourceUnit.getTimeUnit$kotlin_stdlib());
    }
}
