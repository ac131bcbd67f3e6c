/*
 * Shows the first-run welcome screen. Its continue button clears the first-run flag through
 * LaunchStore, opens the connection screen, and finishes this activity so it leaves the back
 * stack.
 */
package com.brirevik.spire.launch.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.brirevik.spire.R
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.launch.di.LaunchStore
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * First-run welcome; continuing ends the first run and opens the connection screen.
 */
class WelcomeActivity : AppCompatActivity() {

    @Inject lateinit var launchStore: LaunchStore

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        ActivityCompat.requireViewById<Button>(this, R.id.welcome_continue_button).setOnClickListener {
            // The flag is cleared before navigating, so LaunchRouter.nextScreen stops picking
            // WelcomeActivity on later launches once setup is complete.
            launchStore.finishFirstRun()
            startActivity(Intent(this, ConnectActivity::class.java))
            finish()
        }
    }
}
