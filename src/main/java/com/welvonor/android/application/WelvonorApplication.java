/*
 * Application subclass that records itself in a static field at startup and serves its application
 * context through a shared Companion object.
 */
package com.welvonor.android.application;

import android.app.Application;
import android.content.Context;

public final class WelvonorApplication extends Application {
    // Set in onCreate()
    public static Application instance;

    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Deletes user_db on every process start, so its contents never carry over from a previous
        // run of the app.
        deleteDatabase("user_db");
    }

    public static final class Companion {
        private Companion() {
        }

        public final Context getAppContext() {
            // instance stays null until onCreate runs, so calling this earlier throws
            // NullPointerException.
            Context context = WelvonorApplication.instance;
            return context.getApplicationContext();
        }
    }
}
