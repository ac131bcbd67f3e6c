package com.brirevik.spire.connection.manager

import io.reactivex.Flowable

interface LocationEvents {
    /**
     * Emits when location settings need user action or cannot be changed.
     */
    val resolutions: Flowable<LocationResolution>

    /** signals that we need the user to grant us location permission */
    val permissionRequests: Flowable<Unit>
}
