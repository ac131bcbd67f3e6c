/*
 * Three editing selection states; fromName maps exact lowercase names to them and returns null for
 * anything else.
 */
package com.brirevik.spire.editing

enum class SelectionMode {
    NONE,
    SELECTION,
    PASTE;

    companion object {
        fun fromName(string: String) = when(string) {
            "none" -> NONE
            "selection" -> SELECTION
            "paste" -> PASTE
            else -> null
        }
    }
}
