// Stand-in for the Facebook Android SDK core (com.facebook.android:facebook-core), which no registry serves here.
// Written from the app's calls (analytics/manager/AnalyticsManager.kt): setAutoLogAppEventsEnabled. Sends nothing.
package com.facebook;

public final class FacebookSdk {

    private static volatile boolean autoLogAppEventsEnabled = true;

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }
}
