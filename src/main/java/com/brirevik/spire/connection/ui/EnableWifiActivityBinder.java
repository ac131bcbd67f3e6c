package com.brirevik.spire.connection.ui;

import com.brirevik.spire.prefs.AppSettings;

/**
 * Writes appSettings straight onto the activity, with no null check on either argument.
 */
public final class EnableWifiActivityBinder {

    /**
     * @param activity the EnableWifiActivity that the settings should be set on
     * @param delegate the app settings
     */
    public static void setWifiDelegate(EnableWifiActivity activity, AppSettings delegate) {
        activity.appSettings = delegate;
    }

}
