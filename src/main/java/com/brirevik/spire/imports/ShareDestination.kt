package com.brirevik.spire.imports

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
}
