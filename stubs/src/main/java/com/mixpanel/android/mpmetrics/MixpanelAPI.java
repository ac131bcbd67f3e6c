// Stand-in for the Mixpanel Android SDK (com.mixpanel.android:mixpanel-android), which no registry serves here.
// Written from the app's calls (analytics/manager/AnalyticsManager.kt). It sends nothing: it keeps in memory what it
// is given (tracked events, super properties, people properties, opt-out state, flush count) so tests can read it.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {

    /** One tracked event: its name and the properties passed with it (super properties merged in, as Mixpanel sends them). */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> properties;

        TrackedEvent(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = Collections.unmodifiableMap(properties);
        }

        @Override
        public String toString() {
            return "TrackedEvent(" + name + ", " + properties + ")";
        }
    }

    /** The people (user profile) part of the API. */
    public interface People {
        void identify(String distinctId);

        void set(String propertyName, Object value);

        void setOnce(String propertyName, Object value);

        String getDistinctId();
    }

    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final String token;
    private String distinctId = UUID.randomUUID().toString();
    private boolean optedOut;
    private final Map<String, Object> superProperties = new LinkedHashMap<>();
    private final List<TrackedEvent> trackedEvents = new ArrayList<>();
    private final List<TrackedEvent> pendingEvents = new ArrayList<>();
    private int flushCount;
    private final PeopleImpl people = new PeopleImpl();

    MixpanelAPI(String token, boolean optOutTrackingDefault) {
        this.token = token;
        this.optedOut = optOutTrackingDefault;
    }

    /** One instance per token, as in the real SDK. */
    public static MixpanelAPI getInstance(Context context, String token, boolean optOutTrackingDefault) {
        synchronized (INSTANCES) {
            MixpanelAPI instance = INSTANCES.get(token);
            if (instance == null) {
                instance = new MixpanelAPI(token, optOutTrackingDefault);
                INSTANCES.put(token, instance);
            }
            return instance;
        }
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        return getInstance(context, token, false);
    }

    /** Test helper: forgets every instance. */
    public static void resetAllInstances() {
        synchronized (INSTANCES) {
            INSTANCES.clear();
        }
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public synchronized void identify(String distinctId) {
        if (distinctId != null) {
            this.distinctId = distinctId;
        }
    }

    public People getPeople() {
        return people;
    }

    public synchronized void optOutTracking() {
        optedOut = true;
        // The real SDK drops queued data on opt-out.
        pendingEvents.clear();
        people.properties.clear();
    }

    public synchronized void optInTracking() {
        optedOut = false;
    }

    public synchronized boolean hasOptedOutTracking() {
        return optedOut;
    }

    public synchronized void registerSuperPropertiesMap(Map<String, Object> superProperties) {
        if (optedOut || superProperties == null) return;
        this.superProperties.putAll(superProperties);
    }

    public synchronized void unregisterSuperProperty(String superPropertyName) {
        superProperties.remove(superPropertyName);
    }

    public synchronized Map<String, Object> getSuperProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(superProperties));
    }

    public synchronized void trackMap(String eventName, Map<String, Object> properties) {
        if (optedOut) return;
        Map<String, Object> all = new LinkedHashMap<>(superProperties);
        if (properties != null) all.putAll(properties);
        TrackedEvent event = new TrackedEvent(eventName, all);
        trackedEvents.add(event);
        pendingEvents.add(event);
    }

    public synchronized void flush() {
        flushCount++;
        pendingEvents.clear();
    }

    /** Test helper: every event tracked while opted in, oldest first. */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /** Test helper: events tracked since the last flush. */
    public synchronized List<TrackedEvent> getPendingEvents() {
        return Collections.unmodifiableList(new ArrayList<>(pendingEvents));
    }

    public synchronized int getFlushCount() {
        return flushCount;
    }

    public String getToken() {
        return token;
    }

    private final class PeopleImpl implements People {
        final Map<String, Object> properties = new LinkedHashMap<>();
        private String peopleDistinctId;

        @Override
        public void identify(String distinctId) {
            synchronized (MixpanelAPI.this) {
                peopleDistinctId = distinctId;
            }
        }

        @Override
        public void set(String propertyName, Object value) {
            synchronized (MixpanelAPI.this) {
                if (optedOut) return;
                properties.put(propertyName, value);
            }
        }

        @Override
        public void setOnce(String propertyName, Object value) {
            synchronized (MixpanelAPI.this) {
                if (optedOut) return;
                if (!properties.containsKey(propertyName)) properties.put(propertyName, value);
            }
        }

        @Override
        public String getDistinctId() {
            synchronized (MixpanelAPI.this) {
                return peopleDistinctId;
            }
        }
    }

    /** Test helper: the people (profile) properties set so far. */
    public synchronized Map<String, Object> getPeopleProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(people.properties));
    }
}
