/*
 * Cuts a stack trace down to maximumStackSize frames. It tries the given strategies in order, and
 * if none gets short enough it cuts out the middle. Every strategy works on the original input,
 * and only the last strategy's result reaches the middle-out step.
 */
package stacktrace.trim;

public class CompositeStackTrimmer implements StackTrimmer {
    private final int maximumStackSize;
    private final StackTrimmer[] trimmingStrategies;
    private final MiddleOutStackTrimmer middleOutStrategy;

    public CompositeStackTrimmer(int maximumStackSize, StackTrimmer... trimmingStrategies) {
        this.maximumStackSize = maximumStackSize;
        this.trimmingStrategies = trimmingStrategies;
        this.middleOutStrategy = new MiddleOutStackTrimmer(maximumStackSize);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] input) {
        if (input.length <= this.maximumStackSize) {
            return input;
        }
        StackTraceElement[] result = input;
        // each strategy works on the untrimmed input until one result is short enough
        for (StackTrimmer strategy : this.trimmingStrategies) {
            if (result.length <= this.maximumStackSize) {
                break;
            }
            // For example, with limit 10 and 30 frames, a first result of 15 is followed by a
            // second of 8, and the loop then stops with 8 frames. With no strategies, the input
            // itself is trimmed middle-out.
            result = strategy.trim(input);
        }
        if (result.length > this.maximumStackSize) {
            result = this.middleOutStrategy.trim(result);
        }
        return result;
    }
}
