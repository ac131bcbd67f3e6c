/*
 * Names the three adjustment options: increase only, increase and decrease, or decrease only.
 */
package com.brirevik.spire.project.ui.masterassistant

enum class AdjustmentDirection {
    CAN_INCREASE, CAN_INCRASE_AND_DECREASE, CAN_DECREASE
}
