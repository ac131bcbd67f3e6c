/*
 * Lists two screens, each carrying a human-readable label string.
 */
package com.brirevik.spire.share

enum class ShareScreen(val label: String) {
    SHARING_PAGE(label = "Sharing page"),
    PROJECT_LIST(label = "Project list")
}
