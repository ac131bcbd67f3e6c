// Stand-in for dagger.android.HasAndroidInjector, which dagger-android 2.23+ has but the 2.22.1 served here lacks.
// Written from the app's use (project/ui/ShareActivity.kt implements it: androidInjector() = dispatchingAndroidInjector)
// and from AndroidSupportInjection below, which looks injectors up through it, as Dagger 2.23+ does.
package dagger.android;

/** Provides an {@link AndroidInjector}. */
public interface HasAndroidInjector {
    /** Returns an {@link AndroidInjector}. */
    AndroidInjector<Object> androidInjector();
}
