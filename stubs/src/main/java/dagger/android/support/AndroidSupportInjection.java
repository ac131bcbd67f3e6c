// Stand-in for dagger-android-support's AndroidSupportInjection (com.google.dagger:dagger-android-support), which no
// registry serves here. Written from the app's calls: AndroidSupportInjection.inject(this) in androidx Fragments'
// onAttach (common/ui/BaseViewModelFragment.kt, project/ui/metronome/MetronomeFragment.kt, ...). Same lookup as
// Dagger's: the nearest parent fragment, else the activity, else the application that is a HasAndroidInjector.
package dagger.android.support;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;

public final class AndroidSupportInjection {
    private static final String TAG = "dagger.android.support";

    private AndroidSupportInjection() {
    }

    /**
     * Injects {@code fragment} with the injector of its nearest parent fragment, activity or application that
     * implements {@link HasAndroidInjector}.
     *
     * @throws IllegalArgumentException if no parent fragment, activity, or application implements
     *     {@link HasAndroidInjector}.
     */
    public static void inject(Fragment fragment) {
        if (fragment == null) {
            throw new NullPointerException("fragment");
        }
        HasAndroidInjector hasAndroidInjector = findHasAndroidInjectorForFragment(fragment);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.format("An injector for %s was found in %s",
                    fragment.getClass().getCanonicalName(), hasAndroidInjector.getClass().getCanonicalName()));
        }
        AndroidInjector<Object> injector = hasAndroidInjector.androidInjector();
        if (injector == null) {
            throw new NullPointerException(hasAndroidInjector.getClass() + ".androidInjector() returned null");
        }
        injector.inject(fragment);
    }

    private static HasAndroidInjector findHasAndroidInjectorForFragment(Fragment fragment) {
        Fragment parentFragment = fragment;
        while ((parentFragment = parentFragment.getParentFragment()) != null) {
            if (parentFragment instanceof HasAndroidInjector) {
                return (HasAndroidInjector) parentFragment;
            }
        }
        Activity activity = fragment.getActivity();
        if (activity instanceof HasAndroidInjector) {
            return (HasAndroidInjector) activity;
        }
        if (activity != null && activity.getApplication() instanceof HasAndroidInjector) {
            return (HasAndroidInjector) activity.getApplication();
        }
        throw new IllegalArgumentException(
                String.format("No injector was found for %s", fragment.getClass().getCanonicalName()));
    }
}
