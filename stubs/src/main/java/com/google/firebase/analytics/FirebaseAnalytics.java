// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry serves here.
// Written from the app's calls (analytics/manager/AnalyticsManager.kt): getInstance(Context) and
// setAnalyticsCollectionEnabled. It sends nothing; it keeps the collection flag and logged events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean analyticsCollectionEnabled = true;
    private final List<String> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
    }

    public synchronized boolean isAnalyticsCollectionEnabled() {
        return analyticsCollectionEnabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (analyticsCollectionEnabled) loggedEvents.add(name);
    }

    /** Test helper: names of the events logged while collection was enabled. */
    public synchronized List<String> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    /** Test helper: forgets the shared instance. */
    public static synchronized void resetInstance() {
        instance = null;
    }
}
