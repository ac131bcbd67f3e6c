/*
 * Optional ghost playhead seconds, container region, and background visibility (visible by
 * default).
 */
package com.brirevik.spire.factory

import java.util.Optional

data class GhostPlayheadInfo(
    val ghostPlayheadSeconds: Optional<Float>,
    val containerRegion: ContainerRegion,
    val isBackgroundViewVisible: Boolean = true
)
