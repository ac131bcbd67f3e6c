package com.brirevik.spire.project.ui;

import dagger.android.DispatchingAndroidInjector;

/**
 * Used to fire injections into {@link ShareActivity}.
 */
public final class ShareActivityInjector {

    /**
     * Only field set on ShareActivity; a null injector is stored as is.
     */
    public static void injectAndroidInjector(ShareActivity activity, DispatchingAndroidInjector<Object> injector) {
        activity.dispatchingAndroidInjector = injector;
    }

}
