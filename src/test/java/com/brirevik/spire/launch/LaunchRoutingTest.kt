/*
 * Robolectric tests of start-up routing. Each test builds screens with start, taps on them, and
 * reads the class name of the next started activity from the Robolectric shadow. The second test
 * accepts the EULA, continues past the welcome screen, and then checks that a new LaunchActivity
 * goes straight to ConnectActivity. That only works if the flags stored by those two taps persist
 * across activities.
 */
package com.brirevik.spire.launch

import android.app.Activity
import android.content.Intent
import android.view.View
import com.brirevik.spire.R
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.launch.ui.EulaActivity
import com.brirevik.spire.launch.ui.LaunchActivity
import com.brirevik.spire.launch.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start as SpireApplication builds it: LaunchActivity routes by the stored EULA and first-run flags. */
@RunWith(RobolectricTestRunner::class)
class LaunchRoutingTest {

    private fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).setup().get()

    /**
     * This throws if the activity has started nothing.
     */
    private fun nextScreen(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    private fun tap(activity: Activity, id: Int): String {
        activity.findViewById<View>(id).performClick()
        return nextScreen(activity)
    }

    @Test
    fun firstRunOpensTheEula() {
        // With nothing stored yet, the launch screen goes to the EULA.
        assertEquals(EulaActivity::class.java.name, nextScreen(start(LaunchActivity::class.java)))
    }

    @Test
    fun acceptedEulaWithNoDeviceOpensConnect() {
        assertEquals(WelcomeActivity::class.java.name, tap(start(EulaActivity::class.java), R.id.eula_accept_button))
        assertEquals(ConnectActivity::class.java.name, tap(start(WelcomeActivity::class.java), R.id.welcome_continue_button))

        // With both flags stored and no device connected, a fresh launch skips the EULA and the
        // welcome screen.
        assertEquals(ConnectActivity::class.java.name, nextScreen(start(LaunchActivity::class.java)))
    }
}
