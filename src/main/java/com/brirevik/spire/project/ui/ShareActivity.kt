package com.brirevik.spire.project.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.fadeReferencedViews
import com.brirevik.spire.common.extensions.fadeView
import com.brirevik.spire.common.extensions.fadeVisibility
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.common.utils.AlertDialogs
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.connection.ui.ConnectionDialogs
import com.brirevik.spire.share.ShareOption
import com.brirevik.spire.sharing.state.ShareState
import com.brirevik.spire.sharing.state.ShareStatus
import com.brirevik.spire.sharing.presenter.SharePresenter
import com.brirevik.spire.factory.ShareViewModel
import com.brirevik.spire.project.ui.masterassistant.AssistantListener
import com.brirevik.spire.project.ui.masterassistant.MasterAssistantCircleControlView.ViewState
import com.brirevik.spire.project.ui.playhead.PlayheadView
import com.brirevik.spire.project.ui.playhead.TimelineModel
import com.brirevik.spire.sharing.ui.SelectShareTypeBottomSheetFragment
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_project_share.*

class ShareActivity : BaseViewModelActivity<ShareViewModel>(), HasAndroidInjector, AssistantListener {

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    private val shareProcessPresentationHelper = SharePresenter()
    private val selectShareTypeBottomSheetFragment = SelectShareTypeBottomSheetFragment()

    private object IgnoreStringAction : (String) -> Unit {
        override fun invoke(p1: String) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_share)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
            setCustomView(R.layout.button_project_title)
        }
        findProjectTitleButton()?.apply {
            setOnClickListener { requestRename() }
        }

        initViews()
        observeShareViewModel()
        setupShareButtons()
        // The helper gets a weak reference, so it doesn't keep this activity alive after it is
        // destroyed.
        shareProcessPresentationHelper.setDelegate(WeakReference(this))
        selectShareTypeBottomSheetFragment.selectedShareOption.observe(this, Observer { shareOption ->
            viewModel.selectShareOption(shareOption)
        })

    }

    private fun initViews() {
        seek_control_view.apply {
            setOnPlayheadDragged {
                viewModel.onPlayheadDragged(it)
            }

            setTimeLabelsVisibility(false)
            setPlayheadHandleShape(PlayheadView.PlayheadHandleShape.PlayheadHandleCircle)
        }

        // Weak reference for the same reason as the share helper.
        master_assistant_view.setDelegate(WeakReference(this))

        // Mastering is still toggled through stop(); this only changes how the button looks.
        if (!isMasteringAvailable) {
            mastering_on_off_button.apply {
                setTextColor(resources.getColor(R.color.master_assistant_disabled_tint, theme))
                background = resources.getDrawable(R.drawable.ic_master_assistant_mastering_disabled, theme)
            }
        }

        master_assistant_play_pause_button.apply {
            // Centers the play/pause button on the circle control.
            x = master_assistant_circle_control_view.getCenterX()
            y = master_assistant_circle_control_view.getCenterY()
        }

        // Starts with the share controls shown and the analyzing texts hidden.
        setAnalyzingVisible(false)
    }

    private fun setupShareButtons() {
        share_options_share_button.setOnClickListener {
            viewModel.selectShareOption(ShareOption.ExportProject)
        }

        share_options_post_button.setOnClickListener {
            viewModel.selectShareOption(ShareOption.ShareSocialMedia)
        }

        share_options_export_button.setOnClickListener {
            // The options are reset before each show, so the sheet always lists these four.
            selectShareTypeBottomSheetFragment.setShareOptions(listOf(
                    ShareOption.OpenInOtherApp,
                    ShareOption.ShareMix,
                    ShareOption.ExportStems,
                    ShareOption.ExportUnmixedStems))

            // The same fragment instance is reused on every tap; showing it again while already
            // added would fail, so a repeated tap only refreshes its options.
            if (!selectShareTypeBottomSheetFragment.isAdded) {
                selectShareTypeBottomSheetFragment.showNow(supportFragmentManager, "SelectShareTypeBottomSheetFragment")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()
        // Checked on every resume; the dialog keeps coming back until acknowledgeWetClip is
        // called.
        if (viewModel.shouldShowWetClipWarning) {
            AlertDialogs.createConfirmDialog(this, R.string.project_wet_clip_dialog_text, { viewInterface ->
                viewInterface.dismiss()
                viewModel.acknowledgeWetClip()
            }).show()
        }
    }

    private fun observeShareViewModel() {
        viewModel.projectDuration.observe(this, Observer { duration ->
            val region = VisibleTimelineRegion.create(0f, duration, duration)
            seek_control_view?.timelineModel = TimelineModel(duration, region)
        })

        viewModel.playheadSeconds.observe(this, Observer { playheadPositionSeconds ->
            if (!seek_control_view.isDragging) {
                seek_control_view.playheadSeconds = playheadPositionSeconds
            }
        })

        viewModel.projectTitle.observe(this, Observer {
            findProjectTitleButton()?.text = it
        })

        viewModel.shareStatus.observe(this, Observer { shareStatus ->
            when (shareStatus) {
                is ShareStatus.PreSharing -> {
                    // A PreSharing status with no selection is reported as an error and otherwise
                    // ignored.
                    shareStatus.shareType.selection?.apply {
                        shareProcessPresentationHelper.handlePreShareAction(this)
                    } ?: zerror("Should not be in PreSharing state without an action")
                }
                is ShareStatus.Sharing -> shareProcessPresentationHelper.startProgress()
                is ShareStatus.Idle -> shareProcessPresentationHelper.dismissProgressSheet()
            }
        })

        viewModel.shareState.observe(this, Observer { shareState ->
            when (shareState) {
                is ShareState.Canceled -> shareProcessPresentationHelper.hideProgress()
                is ShareState.Failed -> shareProcessPresentationHelper.handleError(shareState.error)
                is ShareState.Succeeded -> shareProcessPresentationHelper.handleRenderResult(shareState.data, shareState.projectModel.name)
            }
        })

        viewModel.masteringState.observe(this, Observer { state ->
            when (state) {
                ShareViewModel.MasteringState.MasteringOffState -> {
                    mastering_on_off_button.isChecked = false
                    showShareOptions()
                }
                ShareViewModel.MasteringState.MasteringOnState -> {
                    mastering_on_off_button.isChecked = true
                    showShareOptions()
                }
                is ShareViewModel.MasteringState.AnalyzingState -> {
                    analyzing_text_first_word.text = state.firstWord
                    analyzing_text_second_word.text = state.secondWord
                    hideShareOptions()
                }
            }

            // The when above must run before this assignment: showShareOptions and
            // hideShareOptions compare against the previous state still held here, so they only
            // act on a transition into or out of analyzing.
            master_assistant_circle_control_view.state = when (state) {
                ShareViewModel.MasteringState.MasteringOffState -> ViewState.ViewStateOff
                ShareViewModel.MasteringState.MasteringOnState -> ViewState.ViewStateControllable
                is ShareViewModel.MasteringState.AnalyzingState -> ViewState.ViewStateAnalyzing
            }
        })

        viewModel.trackColorIndices.observe(this, Observer { trackColorIndices ->
            master_assistant_circle_control_view.setTrackColorIndices(trackColorIndices)
        })

        viewModel.targetInnerCircleRadius.observe(this, Observer { targetInnerCircleRadius ->
            master_assistant_circle_control_view.setTargetInnerCircleNormalizedRadius(targetInnerCircleRadius)
        })

        viewModel.shouldFinish.observe(this, Observer { shouldFinish ->
            if (shouldFinish) {
                finish()
            }
        })

        viewModel.playPauseSelected.observe(this, Observer { isSelected ->
            master_assistant_play_pause_button.isSelected = isSelected ?: false
        })

        viewModel.isContentVisible.observe(this, Observer { isContentVisible ->
            if (isContentVisible){
                // Content fades in while the spinner fades out; the spinner is only set to GONE
                // once its fade ends.
                content_group.fadeReferencedViews(0.0f, 1.0f, 200L)
                content_group.visibility = View.VISIBLE
                initialization_progress_bar.fadeView(1.0f, 0.0f, 200L) {
                    initialization_progress_bar.visibility = View.GONE
                }
            } else {
                // Hiding is immediate, without a fade.
                content_group.visibility = View.GONE
                initialization_progress_bar.visibility = View.VISIBLE
            }
        })

        master_assistant_play_pause_button.setOnClickListener {
            togglePlayback()
        }
    }

    private fun showShareOptions() {
        // Only leaving the analyzing state swaps the controls back; switching between off and on
        // leaves the views as they are, so the fades don't replay.
        if (master_assistant_circle_control_view.state != ViewState.ViewStateAnalyzing) {
            return
        }

        setAnalyzingVisible(false)
    }

    private fun hideShareOptions() {
        // Only entering analyzing hides the share controls; a repeated AnalyzingState just updates
        // the two words.
        if (master_assistant_circle_control_view.state == ViewState.ViewStateAnalyzing) {
            return
        }

        setAnalyzingVisible(true)
    }

    // Shows the analyzing texts and hides the share controls, or the reverse
    private fun setAnalyzingVisible(visible: Boolean) {
        share_options_share_button.fadeVisibility(!visible, 200L)
        share_options_share_text.fadeVisibility(!visible, 200L)
        share_options_post_button.fadeVisibility(!visible, 200L)
        share_options_post_text.fadeVisibility(!visible, 200L)
        share_options_export_button.fadeVisibility(!visible, 200L)
        share_options_export_text.fadeVisibility(!visible, 200L)
        seek_control_view.fadeVisibility(!visible, 200L)
        share_menu_shadow.fadeVisibility(!visible, 200L)
        mastering_on_off_button.fadeVisibility(!visible, 200L)
        master_assistant_play_pause_button.fadeVisibility(!visible, 200L)
        mastering_analyzing_text_indicator.fadeVisibility(visible, 200L)
        analyzing_text_first_word.fadeVisibility(visible, 200L)
        analyzing_text_second_word.fadeVisibility(visible, 200L)
    }

    override fun onCreateOptionsMenu(maybeMenu: Menu?): Boolean {
        maybeMenu?.apply {
            menuInflater.inflate(R.menu.menu_master_assistant, this)
        } ?: run {
            zerror("onCreateOptionsMenu: maybeMenu was null")
            // Returning false keeps the menu from being shown.
            return false
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            val renameActionItem: MenuItem? = findItem(R.id.action_master_assistant_rename)
            renameActionItem?.apply {
                // The icon is only tinted, not disabled; in local mode renaming goes through the
                // local-mode dialog.
                if (viewModel.isLocalMode) {
                    icon.setTint(getColor(R.color.colorCharcoal))
                }
            } ?: run {
                zerror("Must have a rename action item")
                // Without the rename item the menu is not shown.
                return false
            }
        } ?: run {
            zerror("Must have a menu")
            return false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Click handler for the rename menu item.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onRenameMenuItemClicked(item: MenuItem) {
        requestRename()
    }

    /**
     * Starts a rename request, or shows the local mode rename dialog when the project isn't synced.
     */
    private fun requestRename() {
        if (!viewModel.isProjectSynced) {
            // The local-mode dialog's callback finishes the activity, so no rename is requested
            // for an unsynced project.
            showLocalModeRenameDialog()
            return
        }
        // The new title comes back through projectTitle, so the string passed to this callback is
        // discarded.
        viewModel.requestRename(this, IgnoreStringAction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 600 is handled, and only OK or CANCELED; any other result code leaves
        // the export pending. Super is always called.
        if (requestCode == 600) {
            when (resultCode) {
                Activity.RESULT_OK -> viewModel.confirmExport()
                Activity.RESULT_CANCELED -> viewModel.cancelExport()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun findProjectTitleButton(): Button? {
        // Returns null when there is no action bar or its custom view isn't a Button; callers then
        // skip the title update or click listener.
        val actionBar = supportActionBar ?: run {
            zerror("An action bar is needed in order to get the project title button")
            return null
        }
        return actionBar.customView as? Button ?: run {
            zerror("The action bar's custom view must be of type Button")
            null
        }
    }

    private fun togglePlayback() {
        if (viewModel.isPlaying()) {
            viewModel.pausePlayback()
        } else {
            viewModel.startPlayback()
        }
    }

    private fun showLocalModeEnhanceDialog() {
        ConnectionDialogs.createLocalModeDialog(this, R.string.master_assistant_local_mode_enhance_modal_message) {
            finish()
        }.show()
    }

    private fun showLocalModeRenameDialog() {
        ConnectionDialogs.createLocalModeDialog(this, R.string.local_mode_rename_modal_message) {
            finish()
        }.show()
    }

    // AssistantListener
    override fun seekTo(value: Float) {
        viewModel.seekTo(value)
    }

    // AssistantListener
    override fun stop() {
        if (viewModel.isLocalMode) {
            // Local mode can't toggle mastering; the dialog's callback closes the screen.
            showLocalModeEnhanceDialog()
        } else {
            // Requests the opposite of the button's current checked state; the button itself is
            // updated later through masteringState.
            viewModel.setMasteringEnabled(!mastering_on_off_button.isChecked)
        }
    }

    override fun onBackPressed() {
        // While analyzing, back cancels the analysis and restores the share controls instead of
        // reaching the view model's back handling.
        if (master_assistant_circle_control_view.state != ViewState.ViewStateAnalyzing) {
            viewModel.handleBackPress()
        } else {
            showShareOptions()
            viewModel.cancelAnalysis()
        }
    }

    override fun isEngaged() = isMasteringAvailable

    val isMasteringAvailable: Boolean
        get() = viewModel.isMasteringAvailable

    override val viewModelClassToken: Class<ShareViewModel>
        get() = ShareViewModel::class.java

    override fun androidInjector() = dispatchingAndroidInjector
    fun consumeBackPress(): Boolean {
        // Always reports the press as handled, even when the view model's handling doesn't finish
        // the screen.
        onBackPressed()
        return true
    }
}
