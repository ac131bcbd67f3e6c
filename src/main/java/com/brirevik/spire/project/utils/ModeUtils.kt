/*
 * Detects edit mode changes by comparing the runtime classes of edit actions.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.project.model.EditAction
import java.util.Optional

object ModeUtils {
    /**
     * A null current mode always counts as a change. Two empty optionals, or two actions of the
     * same class, do not count as a change. Going from empty to present does.
     */
    fun isModeChange(currentMode: Optional<EditAction>?, newMode: Optional<EditAction>): Boolean =
            currentMode == null || currentMode.getOrNull()?.javaClass != newMode.getOrNull()?.javaClass
}
