package com.brirevik.spire.common.ui.state

/**
 * Whether a control is shown enabled. EnabledStateMapping holds the switch tables for Status, in
 * which only ENABLED has a branch of its own.
 */
data class ViewState(val status: Status) {
    enum class Status {
        ENABLED,
        DISABLED
    }
}
