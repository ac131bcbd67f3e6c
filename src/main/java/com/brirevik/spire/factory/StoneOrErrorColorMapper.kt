/*
 * RxJava mapper from a Boolean to a color resource id: true gives the stone color, false gives the
 * alert error color.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.R
import io.reactivex.functions.Function

object StoneOrErrorColorMapper : Function<Boolean, Int> {
    val Boolean.toErrorColorResource get() = if (this) R.color.colorStone else R.color.colorAlertError

    override fun apply(t: Boolean) = t.toErrorColorResource
}
