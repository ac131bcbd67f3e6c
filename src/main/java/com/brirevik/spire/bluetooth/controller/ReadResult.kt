/*
 * The result of a paged read, either no data or the assembled payload bytes.
 */
package com.brirevik.spire.bluetooth.controller

sealed class ReadResult {
    object Empty : ReadResult()
    class Payload(val payload: ByteArray) : ReadResult()
}
