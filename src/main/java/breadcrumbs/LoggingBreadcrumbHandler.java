package breadcrumbs;

import app.crash.CrashLogger;

/**
 * LoggingBreadcrumbHandler
 * <p/>
 * Breadcrumb handler that ignores the breadcrumb and only logs a message.
 */
public class LoggingBreadcrumbHandler implements BreadcrumbHandler {
    /**
     * Logs that no handler for breadcrumb events could be registered.
     *
     * @param breadcrumb The breadcrumb, which is not used.
     */
    @Override
    public void onBreadcrumb(Breadcrumb breadcrumb) {
        // This runs once for every breadcrumb, not once at setup, so the message is logged again
        // for each event.
        CrashLogger.getInstance().log("Could not register handler for breadcrumbs events.");
    }
}
