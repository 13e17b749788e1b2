package app.vision.log;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Small class to print logs under the Vision tag.
 */
public class VisionLogger {
    /**
     * Every method checks Log.isLoggable for this tag first. Suppressed levels skip String.format
     * and return 0; otherwise they return Log's result.
     */
    private static final String LOG_TAG = "Vision";

    /**
     * Log an error message.
     *
     * @param message The message to log, which may optionally contain String.format-style parameters.
     * @param params  A list of objects to fill in as parameters into the string.
     */
    public static int logError(@NonNull String message, @NonNull Object... params) {
        // String.format throws if the pattern and params don't match, but only when the ERROR
        // level is loggable.
        return Log.isLoggable(LOG_TAG, Log.ERROR) ? Log.e(LOG_TAG, String.format(message, params)) : 0;
    }

    /**
     * Log an error message along with a Throwable.
     *
     * @param t       A throwable to log as additional information for the error.
     * @param message The message to log, which may optionally contain String.format-style parameters.
     * @param params  A list of objects to fill in as parameters into the string.
     */
    @SuppressLint({"LogTagMismatch"})
    public static int logErrorWithThrowable(@NonNull Throwable t, @NonNull String message, @NonNull Object... params) {
        if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
            // The full stack trace is written only when DEBUG is also enabled for the tag.
            // Otherwise the throwable is reduced to a one-line string.
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                return Log.e(LOG_TAG, String.format(message, params), t);
            }
            String formattedMessage = String.format(message, params);
            // String.valueOf gives the throwable's toString, or "null" if t is null.
            String throwableString = String.valueOf(t);
            // Sizes the builder exactly: the message, the two characters of ": ", then the
            // throwable text.
            int errorMessageLength = formattedMessage.length() + 2 + throwableString.length();
            StringBuilder stringBuilder = new StringBuilder(errorMessageLength);
            stringBuilder.append(formattedMessage).append(": ").append(throwableString);
            return Log.e(LOG_TAG, stringBuilder.toString());
        }
        return 0;
    }

    /**
     * Log an info message.
     *
     * @param message The message to log which may optionally contain String.format-style parameters.
     * @param params  A list of objects to fill in as parameters into the string.
     */
    public static int logInfo(@NonNull String message, @NonNull Object... params) {
        return Log.isLoggable(LOG_TAG, Log.INFO) ? Log.i(LOG_TAG, String.format(message, params)) : 0;
    }

    /**
     * Log a verbose message.
     *
     * @param message The message to log, which may optionally contain String.format-style parameters.
     * @param params  A list of objects to fill in as parameters into the string.
     */
    public static int logVerbose(@NonNull String message, @NonNull Object... params) {
        return Log.isLoggable(LOG_TAG, Log.VERBOSE) ? Log.v(LOG_TAG, String.format(message, params)) : 0;
    }
}
