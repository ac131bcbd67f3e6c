/*
 * Supplies the float position that SeekControl reads when its long-press or hold timer finishes.
 */
package com.brirevik.spire.project.ui.seekcontrol

public interface PositionSource {
    val position: Float
}
