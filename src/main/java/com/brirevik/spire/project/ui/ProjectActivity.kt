package com.brirevik.spire.project.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.project.model.TrackingViewModel
import com.brirevik.spire.project.ui.metronome.MetronomeFragment
import dagger.android.AndroidInjection
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * The screen of the open project: its page (RECORD; EDIT and MIX join ProjectPagerAdapter's pages
 * once their fragments are in the build) above the transport controls (TransportControlsFragment),
 * and the metronome from the options. ProjectActivityInjector names what it is given.
 */
class ProjectActivity : AppCompatActivity(), HasAndroidInjector {

    @Inject lateinit var trackingViewModel: TrackingViewModel
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.project_transport_container, TransportControlsFragment())
                .commitNow()
        }
        findViewById<androidx.viewpager.widget.ViewPager>(R.id.project_view_pager).adapter =
            ProjectPagerAdapter(this, supportFragmentManager, PROJECT_TABS)
        findViewById<android.view.View>(R.id.project_metronome_button).setOnClickListener { showMetronome() }
    }

    /** The metronome (tempo, time signature, volume) as a sheet over the project; it turns the metronome on while shown. */
    private fun showMetronome() {
        if (supportFragmentManager.findFragmentByTag(METRONOME_TAG) != null) return
        MetronomeFragment().show(supportFragmentManager, METRONOME_TAG)
    }

    override fun androidInjector() = androidInjector

    companion object {
        private const val METRONOME_TAG = "metronome"

        /** The project's pages; EDIT shows an empty page until EditFragment is in the build (issue 8). */
        private val PROJECT_TABS = listOf(ProjectTab.RECORD, ProjectTab.EDIT, ProjectTab.MIX)

        fun createIntent(context: Context) = Intent(context, ProjectActivity::class.java)

        /** Opens the project screen for the project that is loaded now (on the device or the phone). */
        fun start(context: Context) {
            val intent = createIntent(context)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
