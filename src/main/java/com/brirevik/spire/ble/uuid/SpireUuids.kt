package com.brirevik.spire.ble.uuid

/**
 * The UUID the Spire is advertising
 */
sealed class SpireUuids {

    companion object Instance {
        private const val ADVERTISEMENT_UUID = "E00D7448-C33B-4475-AB70-2BCBC277597C"
        /**
         * DeviceScanner parses this with ParcelUuid.fromString, so it must stay a valid UUID
         * string.
         */
        val advertisementUuid: String get() = SpireUuids.ADVERTISEMENT_UUID
    }
}
