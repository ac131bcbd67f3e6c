/*
 * Tells whether a source was recorded or imported, with lowercase string values.
 */
package com.brirevik.spire.remote

enum class SourceType(val value: String) {
    RECORDED("recorded"),
    IMPORTED("imported")
}
