/*
 * Checks that VisionLogger writes under the "Vision" tag only at levels Android reports as
 * loggable for that tag, and how error logging treats a throwable. Robolectric's ShadowLog records
 * each entry, so the test reads back the text, level and throwable.
 */
package app.vision.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.Log;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisionLoggerTest {
    @Test
    public void levelsFollowTheVisionTag() {
        // Verbose is not yet loggable for the tag. The return of 0, and the missing entry in the
        // count below, show that nothing was written.
        assertEquals(0, VisionLogger.logVerbose("hidden %d", 1));
        VisionLogger.logInfo("info %d", 2);
        Exception boom = new IllegalStateException("boom");
        VisionLogger.logErrorWithThrowable(boom, "failed %s", "x");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Vision");
        // Only the info and error entries are recorded.
        assertEquals(2, logs.size());
        assertEquals("info 2", logs.get(0).msg);
        // without DEBUG the throwable is folded into one line
        assertEquals("failed x: java.lang.IllegalStateException: boom", logs.get(1).msg);
        assertNull(logs.get(1).throwable);

        // After raising the tag to VERBOSE, the two earlier entries remain in the log, so the new
        // ones are read at indices 2 and 3. The error entry now carries the exception object
        // itself.
        ShadowLog.setLoggable("Vision", Log.VERBOSE);
        VisionLogger.logVerbose("shown %d", 3);
        VisionLogger.logErrorWithThrowable(boom, "again");
        logs = ShadowLog.getLogsForTag("Vision");
        assertEquals("shown 3", logs.get(2).msg);
        assertEquals(Log.ERROR, logs.get(3).type);
        assertSame(boom, logs.get(3).throwable);
    }
}
