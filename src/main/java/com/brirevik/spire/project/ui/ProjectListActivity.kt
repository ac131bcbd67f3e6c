/*
 * Shows the project list and drives everything done from it through the ProjectSession view model.
 * onCreate wires the buttons, then subscribes to the view model's LiveData and to two Rx streams
 * of its downloader, turned into LiveData on the main thread. Nearly every flow reports through
 * one shared status line (showStatus), so the last report wins, and null hides the line. Opening,
 * renaming and creating projects run asynchronously and continue in callbacks. Renaming needs the
 * project to be the device's current one, so another project is opened first. Import goes from the
 * document picker to onActivityResult, then to importFile, then to a bottom sheet, and ends in
 * onImportResult.
 */
package com.brirevik.spire.project.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.SupportEmailHelper
import com.brirevik.spire.factory.ExportResult
import com.brirevik.spire.factory.ProjectLoadEvent
import com.brirevik.spire.factory.ProjectSession
import com.brirevik.spire.launch.di.LaunchRouter
import com.brirevik.spire.export.internal.TransferPlusDownloader.DownloadFailure
import com.brirevik.spire.imports.ImportFailure
import com.brirevik.spire.imports.ImportResult
import com.brirevik.spire.q.importing.ImportFilter
import com.brirevik.spire.sharing.ui.AudioImportBottomSheetFragment
import com.brirevik.spire.sharing.ui.ConnectToInternetForSharingFragment
import com.brirevik.spire.sharing.ui.FileDownloadBottomSheetFragment
import com.brirevik.spire.sharing.ui.ProjectImportBottomSheetFragment
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.android.schedulers.AndroidSchedulers
import com.brirevik.spire.project.manager.DiskCleanupBackgroundJob
import com.brirevik.spire.project.utils.ProjectRenameDialog
import com.brirevik.spire.projects.factory.ProjectList.ProjectListItem
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.settings.ui.SettingsActivity
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * The list of projects, on the device and on the phone (see ProjectListActivityInjector for what it
 * is given; its view model is [ProjectSession]). A tap on a project opens it (ProjectActivity); its
 * options rename or delete it; New project creates one on the device and names it. Import picks a
 * file (the system's document picker) and imports it as a project; a shared project's link the app
 * was opened with (or one on the clipboard) is downloaded and imported when the list shows.
 * Its header (SpireConnectionHeaderFragment) shows whether the recorder is connected; Diagnostics
 * gathers the phone's and the recorder's logs into one file and shares it.
 */
class ProjectListActivity : BaseViewModelActivity<ProjectSession>(), HasAndroidInjector {

    @Inject internal lateinit var diskCleanupBackgroundJob: DiskCleanupBackgroundJob
    @Inject lateinit var spireDeviceStore: SpireDeviceStore
    @Inject lateinit var fileSystemUtils: FileSystemUtils
    @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>
    @Inject lateinit var launchRouter: LaunchRouter

    override val viewModelClassToken = ProjectSession::class.java

    private lateinit var adapter: ProjectListAdapter
    /**
     * The single status line used by all flows. Each showStatus call replaces the text left by the
     * previous one.
     */
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_list)
        status = findViewById(R.id.project_list_status)
        // A tap on a row opens the project; the row's options button opens the options dialog.
        adapter = ProjectListAdapter(onOpen = ::openProject, onOptions = ::showProjectOptions)
        findViewById<RecyclerView>(R.id.project_list_recycler).apply {
            layoutManager = LinearLayoutManager(this@ProjectListActivity)
            adapter = this@ProjectListActivity.adapter
        }
        findViewById<Button>(R.id.new_project_button).setOnClickListener { createProject() }
        findViewById<Button>(R.id.project_list_settings_button).setOnClickListener { SettingsActivity.start(this) }
        findViewById<Button>(R.id.project_list_diagnostics_button).setOnClickListener {
            // The "exporting" text stays until the export succeeds (the line is cleared) or fails
            // (a failure text replaces it).
            showStatus(getString(R.string.diagnostics_exporting))
            viewModel.exportDiagnostics()
        }
        // The gathered diagnostics go out through the system's share chooser, as a support e-mail's attachment.
        viewModel.diagnosticsExport.observe(this) { result ->
            if (result is ExportResult.Succeeded) {
                showStatus(null)
                // The diagnostics result is attached to a support e-mail intent from
                // SupportEmailHelper, which is also given spireDeviceStore. It is wrapped in a
                // chooser with no title.
                startActivity(Intent.createChooser(SupportEmailHelper.createSupportIntent(this,
                    getString(R.string.diagnostics_email_subject), spireDeviceStore, result.diagnostics), null))
            }
        }
        // The emitted value is ignored: any emission counts as a failure.
        viewModel.diagnosticsFailure.observe(this) { showStatus(getString(R.string.diagnostics_failed)) }
        // Observers bound to a lifecycle owner only receive values once the activity is started.
        // This loading text therefore stays until the first list arrives and replaces it.
        showStatus(getString(R.string.project_list_loading))
        // Clips that no project on the phone refers to any more are removed in the background.
        diskCleanupBackgroundJob.beginDiskCleanupJob()
        viewModel.projectList.observe(this) { projectList ->
            adapter.setProjectList(projectList)
            // An empty list shows the "empty" text; a list with, say, three projects hides the
            // status line.
            showStatus(if (projectList.size == 0) getString(R.string.project_list_empty) else null)
        }
        // A false value leaves whatever status is currently shown.
        viewModel.listFailed.observe(this) { failed ->
            if (failed) showStatus(getString(R.string.project_list_failed))
        }
        viewModel.loadEvents.observe(this, ::onLoadEvent)
        findViewById<Button>(R.id.import_project_button).setOnClickListener {
            // Any openable file type can be picked. Whether it can be imported is decided by
            // importFile once the answer reaches onActivityResult under REQUEST_IMPORT.
            startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), REQUEST_IMPORT)
        }
        viewModel.importResults.observe(this, ::onImportResult)
        // The sheet is shown while the value is true and dismissed when it turns false. The tag
        // keeps at most one sheet of each kind.
        viewModel.projectImporting.observe(this) { showSheet(it, IMPORT_SHEET) { ProjectImportBottomSheetFragment() } }
        viewModel.downloading.observe(this) { showSheet(it, DOWNLOAD_SHEET) { FileDownloadBottomSheetFragment() } }
        val downloader = viewModel.transferPlusDownloader
        // The downloader's failures are observed on the main thread as LiveData bound to this
        // activity. ConnectedToSpireDevice opens the connect-to-internet sheet; any other failure
        // shows its message in the status line.
        LiveDataReactiveStreams.fromPublisher(downloader.failures.observeOn(AndroidSchedulers.mainThread())).observe(this) {
            if (it is DownloadFailure.ConnectedToSpireDevice) {
                ConnectToInternetForSharingFragment().show(supportFragmentManager, null)
            } else {
                showStatus(getString(R.string.import_failed, it.message))
            }
        }
        // A shared project's link on the clipboard: its title is offered for import.
        LiveDataReactiveStreams.fromPublisher(downloader.titles.observeOn(AndroidSchedulers.mainThread())).observe(this) {
            // Accepting lets the downloader fetch the clipboard link; Cancel clears it. Dismissing
            // the dialog any other way calls neither.
            AlertDialog.Builder(this).setMessage(getString(R.string.import_link_offer, it))
                .setPositiveButton(R.string.import_link_button) { _, _ -> downloader.acceptClipboardUri() }
                .setNegativeButton(R.string.button_cancel) { _, _ -> downloader.clearPendingClipboard() }
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the screen, for example after the project or settings
        // screen closes, so the list is reloaded each time.
        viewModel.refreshProjectList()
        // Pending links are handled here as well, so a link the app is opened with is processed
        // once the list is showing.
        viewModel.processPendingLinks()
    }

    @Deprecated("The document picker's answer")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other request codes, a cancelled picker and an answer without a URI are all ignored.
        if (requestCode != REQUEST_IMPORT || resultCode != RESULT_OK || uri == null) return
        // Audio opens the audio import sheet. Null means the type is unsupported, and only a
        // status is shown. Any other filter changes nothing on screen here.
        when (viewModel.importFile(uri)) {
            is ImportFilter.Audio -> showSheet(true, IMPORT_SHEET) { AudioImportBottomSheetFragment() }
            null -> showStatus(getString(R.string.import_failed, ImportFailure.UnsupportedFileTypeFailure.message))
            else -> Unit
        }
    }

    private fun onImportResult(result: ImportResult) {
        // This dismisses whichever sheet holds IMPORT_SHEET, audio or project import. The factory
        // is never called because show is false.
        showSheet(false, IMPORT_SHEET) { null }
        // Because this when is used as a value, its three branches must cover every ImportResult,
        // or the code does not compile.
        showStatus(when (result) {
            is ImportResult.Succeeded -> getString(R.string.import_succeeded)
            is ImportResult.Canceled -> getString(R.string.import_canceled)
            is ImportResult.Failed -> getString(R.string.import_failed, result.importFailure.message)
        })
    }

    /** Shows the sheet [create] makes under [tag], or dismisses the one shown. */
    private fun showSheet(show: Boolean, tag: String, create: () -> DialogFragment?) {
        // A fragment under the tag that is not a DialogFragment counts as no sheet shown.
        val shown = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
        // Nothing is created while a sheet is already up, so repeated true values don't stack
        // sheets. A null from create shows nothing.
        if (show && shown == null) create()?.show(supportFragmentManager, tag)
        // dismissAllowingStateLoss lets a false value that arrives after the state was saved
        // dismiss the sheet without an IllegalStateException.
        if (!show) shown?.dismissAllowingStateLoss()
    }

    override fun androidInjector() = androidInjector

    private fun showStatus(text: String?) {
        status.text = text
        // GONE also removes the line's space from the layout.
        status.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    private fun onLoadEvent(event: ProjectLoadEvent) {
        // Syncing progress is a fraction: 0.42 shows as 42, and toInt truncates, so 0.999 shows as
        // 99. Any unlisted event clears the status line.
        when (event) {
            is ProjectLoadEvent.ProjectLoadStarted -> showStatus(getString(R.string.project_list_opening, event.projectListItem.name))
            is ProjectLoadEvent.Syncing -> showStatus(getString(R.string.project_list_syncing, (event.progress * 100).toInt()))
            is ProjectLoadEvent.ProjectLoadError -> {
                // The status line is cleared so that the "opening" text does not stay behind the
                // error dialog.
                showStatus(null)
                AlertDialog.Builder(this)
                    .setTitle(R.string.project_list_open_failed_title)
                    .setMessage(getString(R.string.project_list_open_failed_message, event.projectListItem.name))
                    .setPositiveButton(R.string.button_got_it, null)
                    .show()
            }
            is ProjectLoadEvent.ProjectDeleteError -> showStatus(getString(R.string.project_list_delete_failed))
            else -> showStatus(null)
        }
    }

    private fun openProject(item: ProjectListItem) {
        // The callback runs once the project is loaded, and then the screen from launchRouter is
        // started.
        viewModel.openProject(item) { startActivity(launchRouter.projectScreen()) }
    }

    private fun showProjectOptions(item: ProjectListItem) {
        val layout = View.inflate(this, R.layout.dialog_project_options, null)
        layout.findViewById<TextView>(R.id.project_options_title).text = item.name
        // Each option dismisses the dialog before acting, so the rename or delete dialog opens on
        // its own.
        val dialog = AlertDialog.Builder(this).setView(layout).setCancelable(true).create()
        layout.findViewById<View>(R.id.project_option_open).setOnClickListener {
            dialog.dismiss()
            openProject(item)
        }
        layout.findViewById<View>(R.id.project_option_rename).setOnClickListener {
            dialog.dismiss()
            renameProject(item)
        }
        layout.findViewById<View>(R.id.project_option_delete).setOnClickListener {
            dialog.dismiss()
            confirmDelete(item)
        }
        dialog.show()
    }

    /** The device renames only its current project: another one is opened (loaded) first. */
    private fun renameProject(item: ProjectListItem) {
        // A project that is already current skips loading and goes straight to the rename dialog.
        if (viewModel.currentProjectId == item.projectId) {
            showRenameDialog(item.name)
        } else {
            viewModel.openProject(item) { showRenameDialog(item.name) }
        }
    }

    private fun showRenameDialog(name: String) {
        // The dialog is given the analytics manager and command client from the view model. On
        // completion it clears the status line, including any "opening" text left by loading.
        ProjectRenameDialog.showRenameDialog(this, name, viewModel.analyticsManager, viewModel.commandClient,
            onComplete = { showStatus(null) })
    }

    private fun createProject() {
        // A null name means creation failed. Otherwise the rename dialog opens with the name the
        // device gave the new project.
        viewModel.createProject { name ->
            if (name == null) {
                showStatus(getString(R.string.project_list_create_failed))
            } else {
                showRenameDialog(name)
            }
        }
    }

    private fun confirmDelete(item: ProjectListItem) {
        // Deleting happens only on confirmation. A failure comes back as a ProjectDeleteError load
        // event.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.project_list_delete_title, item.name))
            .setMessage(R.string.project_list_delete_message)
            .setPositiveButton(R.string.project_list_button_delete) { _, _ -> viewModel.deleteProject(item) }
            .setNegativeButton(R.string.button_cancel, null)
            .show()
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, ProjectListActivity::class.java)

        private const val REQUEST_IMPORT = 1
        /**
         * The audio and project import sheets share this tag, so at most one is shown and
         * onImportResult dismisses either.
         */
        private const val IMPORT_SHEET = "import"
        private const val DOWNLOAD_SHEET = "download"
    }
}
