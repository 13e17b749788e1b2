package com.google.firebase.crashlytics.internal.model;

/**
 * Stand-in for Crashlytics' StaticSessionData (Crashlytics is not in the build); the app only names the type.
 */
public abstract class StaticSessionData {
}
