/*
 * Computes the next arming mode when the soundcheck-active flag changes. Turning it on moves None
 * to Soundcheck. Turning it off moves Soundcheck to InstrumentId and leaves None as None.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.model.ArmingMode

/**
 * Logic to resolve the Soundcheck UI state when the Soundcheck active flag changes
 */
object SoundcheckUiStateMapper {

    fun resolveSoundcheckUiState(
        newIsSoundcheckActive: Boolean,
        currentSoundcheckUiState: ArmingMode
    ): ArmingMode {
        return when {
            newIsSoundcheckActive -> {
                // Whatever the current state, the result is Soundcheck once checkCondition has
                // been passed.
                checkCondition(
                    currentSoundcheckUiState == ArmingMode.None,
                    "Received soundcheck active in unexpected UI state"
                )
                ArmingMode.Soundcheck
            }
            else -> {
                // Once exit soundcheck, show instrument ID
                when (currentSoundcheckUiState) {
                    ArmingMode.Soundcheck -> ArmingMode.InstrumentId
                    ArmingMode.InstrumentId -> {
                        // If zerror returns, the mode falls back to None.
                        zerror("Soundcheck unexpectedly ended while showing instrument ID")
                        ArmingMode.None
                    }
                    ArmingMode.None -> ArmingMode.None
                }.exhaustive()
            }
        }
    }
}
