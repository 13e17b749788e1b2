/*
 * Shortens stack traces in which a run of frames repeats back to back, keeping at most
 * maxRepetitions consecutive copies of the run. A map of each frame's last seen index finds
 * candidate runs, and isRepeatedSequence confirms them. trim returns the input unchanged when
 * nothing was dropped.
 */
package stacktrace.trim;

import java.util.HashMap;
import java.util.Map;

public class RepetitionStackTrimmer implements StackTrimmer {

    private final int maxRepetitions;

    public RepetitionStackTrimmer(int maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    private static boolean isRepeatedSequence(StackTraceElement[] elements, int startA, int startB) {
        // The run covers startA up to startB. It repeats when the same number of frames starting
        // at startB match it one by one, and it cannot repeat if those frames would pass the
        // array's end.
        int length = startB - startA;
        if (startB + length > elements.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!elements[startA + i].equals(elements[startB + i])) {
                return false;
            }
        }
        return true;
    }

    // Keeps at most maxRepetitions consecutive copies of a repeated frame sequence.
    private static StackTraceElement[] collapseRepetitions(StackTraceElement[] stackTraceElements, int maxRepetitions) {
        Map<StackTraceElement, Integer> positions = new HashMap<>();
        // The output can never be longer than the input, so an array of input length is enough,
        // and it is copied down to its used size at the end.
        StackTraceElement[] out = new StackTraceElement[stackTraceElements.length];
        int outCount = 0;
        int repetitions = 1;
        int i = 0;
        while (i < stackTraceElements.length) {
            StackTraceElement element = stackTraceElements[i];
            Integer lastPosition = positions.get(element);
            if (lastPosition != null && RepetitionStackTrimmer.isRepeatedSequence(stackTraceElements, lastPosition, i)) {
                int length = i - lastPosition;

                // For example, with maxRepetitions 2 on A B A B A B, the run A B repeats at index
                // 2 and is copied. At index 4 the count is already 2, so that copy is skipped,
                // leaving 4 frames. A limit of 1 or less keeps a single copy.
                if (repetitions < maxRepetitions) {
                    System.arraycopy(stackTraceElements, i, out, outCount, length);
                    outCount += length;
                    repetitions++;
                }

                positions.put(element, i);
                i += length;
            } else {
                // A frame that does not begin a repeat of its earlier run resets the count.
                repetitions = 1;
                out[outCount] = stackTraceElements[i];
                outCount = outCount + 1;
                positions.put(element, i++);
            }
        }
        StackTraceElement[] collapsed = new StackTraceElement[outCount];
        System.arraycopy(out, 0, collapsed, 0, outCount);
        return collapsed;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] input) {
        StackTraceElement[] collapsed = collapseRepetitions(input, this.maxRepetitions);
        // Equal length means nothing was dropped, so the original array instance is returned.
        if (collapsed.length == input.length) {
            return input;
        }
        return collapsed;
    }
}
