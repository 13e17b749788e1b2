/*
 * Checks that LoggingBreadcrumbHandler writes one fixed log line under the Crashlytics tag for
 * each breadcrumb it receives, null ones included.
 */
package breadcrumbs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingBreadcrumbHandlerTest {
    @Test
    public void eachBreadcrumbLogsThroughCrashLogger() {
        BreadcrumbHandler handler = new LoggingBreadcrumbHandler();
        handler.onBreadcrumb(null);
        handler.onBreadcrumb(null);
        // Two calls give two entries, so each call logs again instead of logging only the first
        // time.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseCrashlytics").size());
        assertEquals("Could not register handler for breadcrumbs events.",
                ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).msg);
    }
}
