/*
 * Maps charge-status labels from the remote to enum constants, calling zerror and returning
 * UNKNOWN when no label matches.
 */
package com.brirevik.spire.remote.data

import com.brirevik.spire.common.utils.zerror

enum class BatteryChargeStatus(val label: String) {
    UNKNOWN("unknown"),
    PLUGGED_IN_FULLY_CHARGED("plugged_in_fully_charged"),
    PLUGGED_IN_CHARGING("plugged_in_charging"),
    BATTERY_HIGH_CHARGE("battery_high_charge"),
    BATTERY_MEDIUM_CHARGE("battery_medium_charge"),
    BATTERY_LOW_CHARGE("battery_low_charge");

    companion object Lookup {
        /**
         * Compares labels exactly and in declaration order, so "Plugged_in_charging" would not
         * match PLUGGED_IN_CHARGING.
         */
        fun fromValue(value: String): BatteryChargeStatus {
            values().forEach {
                if (it.label == value) {
                    return it
                }
            }

            zerror("Unknown charge status $value")
            return BatteryChargeStatus.UNKNOWN
        }
    }
}
