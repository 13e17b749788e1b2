/*
 * Sends log messages to logcat and, when enabled, appends them to a file in the app's files
 * directory. Logcat output depends on flavor and build-type checks. File output depends only on
 * whether logFile is set. startFileLogging must run first for file output to begin, and
 * takeLogFile hands the file over and stops further appends. Each write opens the file in append
 * mode and closes it again, so no stream stays open between calls.
 */
package app.support

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.util.Log
import com.welvonor.android.application.WelvonorApplication
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date

object AppLogger {
    /**
     * Read when the object initializes, so PreferencesStore must be usable before AppLogger is
     * first touched.
     */
    private val prefs: SharedPreferences = PreferencesStore.getPreferences()
    private var logFile: File? = null
    @JvmField val instance = this

    @SuppressLint("SimpleDateFormat")
    private fun timestamp(): String {
        // A new formatter is built on each call. It uses the local time zone with millisecond
        // precision and no zone suffix.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(Date())
    }

    // Creates a new log file only when error logging is enabled in the preferences.
    fun startFileLogging(filename: String) {
        if (prefs.getBoolean("error_logs", false)) {
            val folder = File(WelvonorApplication.instance.filesDir.absolutePath)
            folder.mkdirs()
            // createTempFile puts generated characters between the prefix and ".txt", so each call
            // creates a new file and replaces the previous reference without deleting the old
            // file. Prefixes shorter than three characters are rejected.
            logFile = File.createTempFile(filename, ".txt", folder)
        }
    }

    fun logError(tag: String, msg: String) {
        // A message reaches logcat only when the flavor equals "dev" or AppConfig reports
        // "release" as its build type, and only when the message is not blank.
        if (("present_prod".equals("dev", ignoreCase = true) || (("release").equals(AppConfig().debugBuildType, ignoreCase = true))) &&
            !msg.isBlank()
        )
            Log.e(tag, Thread.currentThread().name + " | " + msg)
        // Not guarded by the logcat checks, so the file receives every message while a log file is
        // active.
        writeToFile(tag, msg)
    }

    fun logException(tag: String, msg: String, exception: Throwable) {
        if (("present_prod".equals("dev", ignoreCase = true) || "release".equals(
                AppConfig().debugBuildType,
                ignoreCase = true
            )) &&
            !msg.isBlank()
        ) {
            // The exception's message is appended after ": ", and the full throwable is passed on
            // so logcat prints its stack trace.
            Log.e(tag, Thread.currentThread().name + " | " + "$msg: ${exception.message}", exception)
        }

        writeExceptionToFile(tag, msg, exception)
    }

    private fun writeExceptionToFile(TAG: String, msg: String, exception: Throwable) {
        val file = logFile
        if (file != null) {
            // use closes the whole writer chain even if printing fails, so each call leaves no
            // open handle.
            PrintWriter(
                BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(file.absoluteFile, true),
                        Charset.forName("UTF-8")
                    )
                )
            ).use { output ->
                output.print(timestamp())
                output.print(" ")
                output.print(TAG)
                output.print(" ")
                output.println(msg)
                // The stack trace follows the header line in the same append.
                exception.printStackTrace(output)
                output.flush()
            }
        }
    }

    // Returns the current log file and stops writing to it.
    fun takeLogFile(): File? {
        val f = logFile
        // Clearing the field first means later writes are skipped until startFileLogging creates a
        // new file.
        logFile = null
        return f
    }

    fun logDebug(tag: String, msg: String) {
        // Same gating as logError, except the flavor is tested with contains. This method never
        // writes to the file.
        if (("present_prod".contains("dev", ignoreCase = true) || ("release".equals(AppConfig().debugBuildType, ignoreCase = true))) &&
            !msg.isBlank()
        )
            Log.d(tag, Thread.currentThread().name + " | " + msg)
    }

    fun logDebugToFile(tag: String, msg: String) {
        logDebug(tag, msg)
        // The tag gets " :" appended, so file lines read "timestamp tag : message".
        writeToFile("$tag :", msg)
    }

    fun writeToFile(tag: String, message: String) {
        val file = logFile
        if (file != null) {
            PrintWriter(
                BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(file.absoluteFile, true),
                        Charset.forName("UTF-8")
                    )
                )
            ).use { output ->
                output.print(timestamp())
                output.print(" ")
                output.print(tag)
                output.print(" ")
                output.println(message)
                output.flush()
            }
        }
    }
}
