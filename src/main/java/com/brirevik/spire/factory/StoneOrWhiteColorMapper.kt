/*
 * RxJava mapper from a Boolean to a color resource id: true gives the stone color, false gives
 * white.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.R
import io.reactivex.functions.Function

object StoneOrWhiteColorMapper : Function<Boolean, Int> {
    private fun Boolean.toColorResource() = if (this) R.color.colorStone else R.color.colorWhite
    override fun apply(t: Boolean) = t.toColorResource()
}
