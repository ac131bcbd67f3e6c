/*
 * Maps the raw strings of the verification state characteristic to an enum. fromRawValue returns
 * the entry whose string matches, or null for any unknown value.
 */
package com.brirevik.spire.ble.uuid

import com.brirevik.spire.common.value.Provider

/**
 * Updated when the machine verification state changes.
 */
object VerificationStateKey : UuidKey<VerificationStateKey.VerificationState>("9D1FC042-3A75-49E9-A0AF-3D42F901D303") {
    enum class VerificationState(private val value: String) : Provider<String> {
        WaitForPhysicalVerification("waitForPhysicalVerification"),
        Idle("idle");
        override fun get(): String = value

        companion object Parser {
            fun fromRawValue(rawValue: String): VerificationState? {
                // Matching is exact and case-sensitive, e.g. "idle" gives Idle but "Idle" gives
                // null.
                return VerificationState.values().firstOrNull { status ->
                    status.get() == rawValue
                }
            }
        }
    }

}
