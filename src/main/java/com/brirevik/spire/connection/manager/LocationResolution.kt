/*
 * Models the two outcomes of a failed location settings check that the user must act on.
 */
package com.brirevik.spire.connection.manager

import com.google.android.gms.common.api.ResolvableApiException

sealed class LocationResolution {
    data class ResolutionRequired(val resolvableApiException: ResolvableApiException) : LocationResolution()
    object ChangeUnavailable : LocationResolution()
}
