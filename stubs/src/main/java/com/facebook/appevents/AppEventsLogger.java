// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core), which no registry serves here.
// Written from the app's calls (analytics/manager/AnalyticsManager.kt): newLogger(Context).logEvent(String).
// Sends nothing; every logged event name is kept in memory (shared by all loggers) for tests to read.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> LOGGED_EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        synchronized (LOGGED_EVENTS) {
            LOGGED_EVENTS.add(eventName);
        }
    }

    /** Test helper: every event name logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (LOGGED_EVENTS) {
            return Collections.unmodifiableList(new ArrayList<>(LOGGED_EVENTS));
        }
    }

    public static void clearLoggedEvents() {
        synchronized (LOGGED_EVENTS) {
            LOGGED_EVENTS.clear();
        }
    }
}
