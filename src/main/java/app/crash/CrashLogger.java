/*
 * One shared instance writes each message to Logcat under a single fixed tag, choosing info,
 * warning or debug level by method.
 */
package app.crash;

import android.util.Log;

/**
 * Logs the crash-reporting messages to Logcat under the Crashlytics tag.
 */
public final class CrashLogger {
    private static final String TAG = "FirebaseCrashlytics";
    private static final CrashLogger INSTANCE = new CrashLogger();

    public static CrashLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }
}
