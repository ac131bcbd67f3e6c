// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry serves here.
// Written from the app's calls (analytics/manager/AnalyticsManager.kt, di/logging/CrashlyticsTree.kt): getInstance(),
// setCrashlyticsCollectionEnabled, log. It sends nothing; it keeps the flag and the log lines in memory.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private Boolean collectionEnabled;
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> recordedExceptions = new ArrayList<>();

    FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Test helper: the last value given to setCrashlyticsCollectionEnabled, or null if never called. */
    public synchronized Boolean getCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }

    /** Test helper: the lines given to log(), oldest first. */
    public synchronized List<String> getLogs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(recordedExceptions));
    }

    /** Test helper: forgets the shared instance. */
    public static synchronized void resetInstance() {
        instance = null;
    }
}
