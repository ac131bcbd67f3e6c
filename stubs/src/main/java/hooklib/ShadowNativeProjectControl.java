// Stand-in for the native library hook-lib (the maker's code, which can't be had), for NativeProjectControl.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
package hooklib;

import org.robolectric.annotation.Implements;

@Implements(className = "com.brirevik.spire.project.nativewrapper.NativeProjectControl", isInAndroidSdk = false)
public class ShadowNativeProjectControl {
}
