/*
 * Produces a new random (version 4) UUID as a hyphenated 36-character string.
 */
package com.brirevik.spire.common.utils

import java.util.UUID

object UuidGenerator {

    fun newUuid() = UUID.randomUUID().toString()
}
