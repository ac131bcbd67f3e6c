package com.brirevik.spire.imports

import com.brirevik.spire.export.internal.ShareStep
import com.brirevik.spire.export.internal.ShareStep.*
import com.brirevik.spire.remote.BounceType

/**
 * Where a share goes: one case per ShareOption target. ShareState and ShareStatus carry it, and the
 * "Share completed" analytics event logs analyticsValue as its "Share method". ExportUnmixedStems
 * sends the same button event text as ExportStems (see ShareOption), so this value is what tells
 * the two apart.
 */
sealed class ShareDestination(val analyticsValue: String) {
    object OpenInOtherApp : ShareDestination("Open in other app")
    object ShareMix : ShareDestination("Share mix")
    object ExportProject : ShareDestination("Export project")
    object ExportStems : ShareDestination("Export stems")
    object ExportUnmixedStems : ShareDestination("Export unmixed stems")
    object ShareSocialMedia : ShareDestination("Social media")

    enum class ExportMode { FILE, PROJECT_WITH_COMBINED_TRACKS }

    /** Every destination ends in one file moved to the share directory. */
    val exportMode: ExportMode get() = ExportMode.FILE

    /** Social media first waits for an image to be picked (SharePresenter.handlePreShareAction). */
    val preShareOptions: ShareStep.SelectionOption?
        get() = if (this == ShareSocialMedia) ShareStep.SelectionOption.NoSelection else null
    val selection: ShareStep.SelectionOption? get() = preShareOptions

    /** A bounce works on the loaded project; a project file is written from the stored metadata. */
    fun requiresProject(remote: Boolean) = this != ExportProject

    private val bounce: ShareStep
        get() = Bounce(when (this) { ExportStems -> BounceType.STEMS; ExportUnmixedStems -> BounceType.UNMIXED_STEMS; else -> BounceType.MIXDOWN })

    /** Steps on the recorder: it bounces (or holds the clips), the phone transfers them, then works locally. */
    val remoteSteps: List<ShareStep>
        get() = when (this) {
            ExportProject -> listOf(WriteMetadata, Transfer, Zip, MakeSpireFile)
            else -> listOf(bounce, Transfer) + localSteps.drop(1)
        }

    /** Steps in local mode: the phone's engine bounces; clips are already on the phone. */
    val localSteps: List<ShareStep>
        get() = when (this) {
            OpenInOtherApp -> listOf(bounce)
            ShareMix -> listOf(bounce, Compress)
            ExportProject -> listOf(WriteMetadata, Zip, MakeSpireFile)
            ExportStems, ExportUnmixedStems -> listOf(bounce, Zip)
            ShareSocialMedia -> listOf(bounce, Video)
        }
}
