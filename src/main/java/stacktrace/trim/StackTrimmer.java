package stacktrace.trim;

/**
 * A strategy that shortens a stack trace.
 */
public interface StackTrimmer {
    StackTraceElement[] trim(StackTraceElement[] input);
}
