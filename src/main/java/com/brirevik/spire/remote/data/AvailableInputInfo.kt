package com.brirevik.spire.remote.data

import com.brirevik.spire.remote.InputType

/**
 * An input the device offers, as EditorStatePresenter lists it (sorted by channel) from the
 * state update's AvailableInput. The device names an input by its connection ("Internal Mic",
 * "XLR", "TRS", ...), so the type is read from the name; an unknown name gives UNKNOWN.
 */
data class AvailableInputInfo(
        val id: String,
        val name: String) {
    val type: InputType
        get() = InputType.fromValue(name)
}
