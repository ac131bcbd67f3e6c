/*
 * Describes each step of connecting to a Spire device as a fixed bundle of display settings: which
 * device image to show (viewType), how to colour or animate it (viewStyle), the action button, a
 * wifi flag, the prompt and subprompt strings and an optional snackbar message. Most states are
 * singleton objects. CannotConnectToSpireDevice is a data class so that it can carry a snackbar
 * message per instance. The view settings are the SpireDeviceView types, so a caller can apply a
 * state by copying viewType and viewStyle onto that view.
 */
package com.brirevik.spire.connection.ui

import com.brirevik.spire.R
import com.brirevik.spire.connection.ui.SpireDeviceView.ViewStyle
import com.brirevik.spire.connection.ui.SpireDeviceView.ViewType

/**
 * Defaults are a hidden button, wifi off and no snackbar, so each state only names what differs.
 */
sealed class ConnectionState(val viewType: ViewType,
                             val viewStyle: ViewStyle,
                             val buttonStyle: ButtonStyle = ButtonStyle.Hidden,
                             val wifi: Boolean = false,
                             val promptRes: Int,
                             val subpromptRes: Int,
                             val snackbarRes: Int? = null) {

    /**
     * Button carries a label string and a background tint colour resource, while Neutral and
     * Hidden carry no resources.
     */
    sealed class ButtonStyle {
        data class Button(val buttonRes: Int, val backgroundTintRes: Int): ButtonStyle()
        object Neutral: ButtonStyle()
        object Hidden: ButtonStyle()
    }

    /**
     * Connecting, Locating, Restarting and WifiConnecting each build their own
     * TintPulsatingPrimary(). Being equal data class values, they make SpireDeviceView's viewStyle
     * setter return early when one follows another, so the running pulse carries on rather than
     * restarting.
     */
    object Connecting: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.TintPulsatingPrimary(),
            promptRes = R.string.connect_prompt_connecting,
            subpromptRes = R.string.connect_subprompt_connecting)

    object Connected: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.Teal,
            buttonStyle = ButtonStyle.Neutral,
            promptRes = R.string.connect_prompt_connected,
            subpromptRes = R.string.connect_subprompt_connected)

    /**
     * Only this state sets a snackbar. Two instances are equal only when mySnackbarRes matches.
     */
    data class CannotConnectToSpireDevice(val mySnackbarRes: Int? = null):
            ConnectionState(viewType = ViewType.Power,
                    viewStyle = ViewStyle.Record,
                    buttonStyle = ButtonStyle.Button(R.string.button_retry,
                            R.color.colorRecordRed),
                    wifi = false,
                    promptRes = R.string.connect_prompt_retry,
                    subpromptRes = R.string.connect_subprompt_retry,
                    snackbarRes = mySnackbarRes)

    object Locating: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.TintPulsatingPrimary(),
            promptRes = R.string.connect_prompt_locating,
            subpromptRes = R.string.connect_subprompt_locating)

    object TurnOn: ConnectionState(viewType = ViewType.Power,
            viewStyle = ViewStyle.Plain,
            buttonStyle = ButtonStyle.Button(R.string.connect_button_turn_on,
                    R.color.colorTeal),
            promptRes = R.string.connect_prompt_turn_on,
            subpromptRes = R.string.connect_subprompt_turn_on)

    object FoundIt: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.Teal,
            promptRes = R.string.connect_prompt_found_it,
            subpromptRes = R.string.connect_subprompt_found_it)

    /**
     * Shares the retry prompt with CannotConnectToSpireDevice but keeps the front image and the
     * default hidden button.
     */
    object WifiRetry: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.Record,
            wifi = true,
            promptRes = R.string.connect_prompt_retry,
            subpromptRes = R.string.connect_wifi_subprompt_retry)

    object Restarting: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.TintPulsatingPrimary(),
            promptRes = R.string.connect_prompt_restarting,
            subpromptRes = R.string.connect_subprompt_restarting)

    object WifiConnecting: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.TintPulsatingPrimary(),
            wifi = true,
            promptRes = R.string.connect_prompt_connecting,
            subpromptRes = R.string.connect_wifi_subprompt_connecting)

    object WifiConnected: ConnectionState(viewType = ViewType.Front,
            viewStyle = ViewStyle.Teal,
            buttonStyle = ButtonStyle.Neutral,
            promptRes = R.string.connect_wifi_prompt_connected,
            subpromptRes = R.string.connect_wifi_subprompt_connected)
}
