package app.crash;

import com.google.firebase.crashlytics.internal.model.F_2;

import java.io.File;

/**
 * Directory accessors for one session's crash files.
 */
public interface  SessionFiles {
  File getCrashDir();

  File getOpenSessionsDir();

  File getSessionsDir();

  F_2.a_2 getMetadataBuilder();

  File getPendingDir();

  File getPreparedReportsDir();

  File getReportsDir();
}
