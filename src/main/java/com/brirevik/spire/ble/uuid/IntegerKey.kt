package com.brirevik.spire.ble.uuid

/**
 * Updated when the Spire is ready to receive the next file
 * The value is the offset of the next byte we want it to send to us
 */
@Suppress("MagicNumber")
object IntegerKey : UuidKey<Int>("69F8EB17-4956-498E-BFD2-D4B761DD7852")
