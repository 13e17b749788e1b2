/*
 * Interface that supplies the directories for crash, open-session, session, pending,
 * prepared-report and report files, plus an ApplicationExitInfo value.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;

public interface  SessionFiles {
  File getCrashDir();

  File getOpenSessionsDir();

  File getSessionsDir();

  CrashlyticsReport.ApplicationExitInfo getMetadataBuilder();

  File getPendingDir();

  File getPreparedReportsDir();

  File getReportsDir();
}
