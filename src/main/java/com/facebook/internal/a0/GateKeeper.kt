/*
 * Immutable name and flag pair, and equality compares both fields.
 */
package com.facebook.internal.a0

internal data class GateKeeper(val name: String, val value: Boolean)
