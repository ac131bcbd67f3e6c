/*
 * Lists the update kinds, each carrying its own key string.
 */
package com.brirevik.spire.firmware.data

enum class UpdateType(val key: String) {
    Mandatory("latest_mandatory"),
    Optional("latest_optional");
}
