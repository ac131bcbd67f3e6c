/*
 * Identity function on booleans that returns its argument unchanged, so only true values pass.
 */
package com.brirevik.spire.factory

internal object BooleanPassThrough : (Boolean) -> Boolean {
    override fun invoke(it: Boolean): Boolean = it
}
