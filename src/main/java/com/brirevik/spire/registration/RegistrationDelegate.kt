/*
 * Supplies the controller with the device to register and its optional information, which
 * analytics and saving need.
 */
package com.brirevik.spire.registration

import com.brirevik.spire.o.cache.RegistrationManager
import com.brirevik.spire.remote.data.SpireDeviceInformation

interface RegistrationDelegate {
    val spireDevice: RegistrationManager.RegistrationInformation
    /**
     * May be null; analytics and device saving are then skipped with an error log.
     */
    val deviceInformation: SpireDeviceInformation?
}
