package com.brirevik.spire.common.extensions

import android.widget.TextView
import androidx.annotation.ColorRes

/**
 * Applies tint to drawables on start and end of TextView
 *
 * @param [colorResEnabled] Color resource to apply to drawables when the TextView is enabled
 * @param [colorResDisabled] Color resource to apply to drawables when the TextView is disabled
 */
fun TextView.setCompoundDrawableColor(@ColorRes colorResEnabled: Int,
                                      @ColorRes colorResDisabled: Int) {
  // Decide whether the icons should be enabled or disabled
  val colorRes = when (isEnabled) {
    false -> colorResDisabled
    true -> colorResEnabled
  }
  // A null theme means theme attributes in the color resource are not resolved.
  val color = resources.getColor(colorRes, null)
  // Apply the tint to the icons on the relative sides of this TextView
  compoundDrawablesRelative.forEach {
    // The array holds start, top, end and bottom; slots without a drawable are null.
    it?.tint(color)
  }
}
