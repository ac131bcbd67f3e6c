/*
 * Holds which project menu items are visible. The accept item is tinted white unless another color
 * resource is passed.
 */
package com.brirevik.spire.project.ui

import androidx.annotation.ColorRes
import com.brirevik.spire.R

data class ProjectOptionsMenuState(
    val isAcceptItemVisible: Boolean,
    val isMetronomeItemVisible: Boolean,
    val isShareItemVisible: Boolean,
    @ColorRes val acceptItemTintColorRes: Int = R.color.colorWhite
)
