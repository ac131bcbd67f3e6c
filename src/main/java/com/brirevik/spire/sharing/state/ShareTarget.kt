/*
 * Holds what a successful share produced: a file path, a URI whose fields may be null, or a
 * project id.
 */
package com.brirevik.spire.sharing.state

sealed class ShareTarget {
    data class Path(val sharePath: String) : ShareTarget()
    data class Uri(val projectId: String?, val shareUri: android.net.Uri?) : ShareTarget()

    data class ProjectWithCombinedTracks(private val projectId: String) : ShareTarget()
}
