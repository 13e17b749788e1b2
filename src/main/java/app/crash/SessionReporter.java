/*
 * Interface to check whether reporting is enabled, record a session and test for one by id, and
 * obtain a session's files.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public interface SessionReporter {
  boolean isEnabled();

  SessionFiles getSessionFiles(String sessionId);

  void recordSession(String sessionId, String sessionIdNew, long timestamp, StaticSessionData model);

  boolean hasSession(String sessionId);
}
