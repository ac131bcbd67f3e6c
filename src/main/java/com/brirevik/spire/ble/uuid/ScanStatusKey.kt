package com.brirevik.spire.ble.uuid

import com.brirevik.spire.common.value.Provider

/**
 * Updated when the Spire scan state changes.
 * The value is either idle, scanning or showingResults.
 */
object ScanStatusKey : UuidKey<String>("B03665EA-5F73-4F8C-887C-3DD67B36B661") {
    enum class ScanStatus(private val value: String) : Provider<String> {
        Idle("idle"),
        Scanning("scanning"),
        ShowingResults("showingResults");
        override fun get(): String = value

        companion object Parser {
            /**
             * Needs an exact, case-sensitive match with a raw value. Any other string returns
             * null, which callers must handle.
             */
            fun fromRawValue(rawValue: String): ScanStatus? {
                return ScanStatus.values().firstOrNull { status ->
                    status.get() == rawValue
                }
            }
        }

    }
}
