/*
 * Defines a closed set of share choices, each a singleton that pairs a ShareDestination with a
 * title string resource, an optional icon resource and the event name logged when its button is
 * pressed. Because the class is sealed, callers can match on every option exhaustively in a when
 * expression without an else branch.
 */
package com.brirevik.spire.share

import com.brirevik.spire.R
import com.brirevik.spire.imports.ShareDestination

sealed class ShareOption(
    val target: ShareDestination,
    val iconRes: Int? = null,
    val titleRes: Int,
    val analyticsEvent: String,
    enabled: Boolean = true,
) {
    object OpenInOtherApp : ShareOption(
        target = ShareDestination.OpenInOtherApp,
        iconRes = null,
        titleRes = R.string.share_high_quality_title,
        analyticsEvent = "Open in other app button pressed",
    )

    object ShareMix : ShareOption(
        target = ShareDestination.ShareMix,
        iconRes = null,
        titleRes = R.string.share_compressed_title,
        analyticsEvent = "Share mix button pressed",
    )

    /**
     * ExportProject is the only option here with a non-null iconRes, so UI code that draws icons
     * must handle null for every other option.
     */
    object ExportProject : ShareOption(
        target = ShareDestination.ExportProject,
        iconRes = R.drawable.ic_open_in_new_24px,
        titleRes = R.string.share_type_project_file,
        analyticsEvent = "Export project button pressed",
    )

    object ExportStems : ShareOption(
        target = ShareDestination.ExportStems,
        iconRes = null,
        titleRes = R.string.share_type_stems,
        analyticsEvent = "Export stems button pressed",
    )

    object ExportUnmixedStems : ShareOption(
        target = ShareDestination.ExportUnmixedStems,
        iconRes = null,
        titleRes = R.string.share_type_unmixed_stems,
        analyticsEvent = "Export stems button pressed",
    )

    object ShareSocialMedia : ShareOption(
        target = ShareDestination.ShareSocialMedia,
        iconRes = null,
        titleRes = R.string.share_social_media,
        analyticsEvent = "Social media button pressed",
    )
}
