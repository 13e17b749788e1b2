package app.time;

/**
 * Stands for kotlin.time.Duration's constructor, which Java cannot call: the packed raw value is the duration.
 */
final class DurationValue {
    static long fromRawValue(long rawValue) {
        return rawValue;
    }
}
