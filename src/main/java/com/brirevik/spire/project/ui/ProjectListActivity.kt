package com.brirevik.spire.project.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.project.manager.DiskCleanupBackgroundJob
import com.brirevik.spire.remote.devices.SpireDeviceStore
import dagger.android.AndroidInjection
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * The list of projects, on the device and on the phone (see ProjectListActivityInjector for what it
 * is given).
 */
class ProjectListActivity : AppCompatActivity(), HasAndroidInjector {

    @Inject internal lateinit var diskCleanupBackgroundJob: DiskCleanupBackgroundJob
    @Inject lateinit var spireDeviceStore: SpireDeviceStore
    @Inject lateinit var fileSystemUtils: FileSystemUtils
    @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_list)
    }

    override fun androidInjector() = androidInjector

    companion object {
        fun createIntent(context: Context) = Intent(context, ProjectListActivity::class.java)
    }
}
