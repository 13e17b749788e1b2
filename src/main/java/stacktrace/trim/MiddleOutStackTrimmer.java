/*
 * Drops the middle of an over-long stack trace and keeps its first and last frames, so the result
 * has exactly trimmedSize elements.
 */
package stacktrace.trim;

public class MiddleOutStackTrimmer implements StackTrimmer {
    private final int trimmedSize;

    public MiddleOutStackTrimmer(int trimmedSize) {
        this.trimmedSize = trimmedSize;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] input) {
        if (input.length <= this.trimmedSize) {
            return input;
        }
        int lastPartSize = this.trimmedSize / 2;
        // Odd sizes favour the start: trimmedSize 5 on 12 frames keeps input[0..2] and
        // input[10..11].
        int firstPartSize = this.trimmedSize - lastPartSize;
        StackTraceElement[] result = new StackTraceElement[this.trimmedSize];

        System.arraycopy(input, 0, result, 0, firstPartSize);
        System.arraycopy(input, input.length - lastPartSize, result, firstPartSize, lastPartSize);
        return result;
    }
}
