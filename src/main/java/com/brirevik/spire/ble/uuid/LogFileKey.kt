package com.brirevik.spire.ble.uuid

/**
 * Access to the log file to diagnose BLE provisioning errors.
 */
@Suppress("MagicNumber")
object LogFileKey : UuidKey<String>("D9FC2851-C71D-4FB5-A120-19967924D97E")
