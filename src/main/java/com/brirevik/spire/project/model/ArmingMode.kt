/*
 * Enumerates three arming modes: None, Soundcheck and InstrumentId.
 */
package com.brirevik.spire.project.model

enum class ArmingMode {
    None, Soundcheck, InstrumentId
}
