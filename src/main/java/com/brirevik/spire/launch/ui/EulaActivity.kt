/*
 * Shows the licence screen. Its accept button stores the acceptance through LaunchStore, which
 * also sets the first-run flag, then opens the welcome screen and finishes this activity so Back
 * does not lead here again.
 */
package com.brirevik.spire.launch.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.brirevik.spire.R
import com.brirevik.spire.launch.di.LaunchStore
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * Shows the licence agreement; accepting it starts the first run.
 */
class EulaActivity : AppCompatActivity() {

    @Inject lateinit var launchStore: LaunchStore

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so launchStore is set before any lifecycle code
        // can touch it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eula)
        ActivityCompat.requireViewById<Button>(this, R.id.eula_accept_button).setOnClickListener {
            launchStore.acceptEula()
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }
    }
}
