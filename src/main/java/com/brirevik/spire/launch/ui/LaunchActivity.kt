package com.brirevik.spire.launch.ui

import android.os.Bundle
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.launch.di.LaunchRouter
import com.brirevik.spire.launch.di.LaunchViewModel
import javax.inject.Inject

/**
 * The app's entry: hands the launch intent to its model, then opens the screen LaunchRouter picks.
 */
class LaunchActivity : BaseViewModelActivity<LaunchViewModel>() {

    @Inject lateinit var tracker: AnalyticsManager
    @Inject lateinit var router: LaunchRouter

    override val viewModelClassToken = LaunchViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onLaunch(intent, this)
        startActivity(router.nextScreen())
        finish()
    }
}
