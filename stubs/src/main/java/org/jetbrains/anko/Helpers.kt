// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons), which no registry serves here.
// Written from the app's call: colorInt.withAlpha(alpha) (common/utils/ColorHelper.kt).
@file:JvmName("HelpersKt")

package org.jetbrains.anko

/** The colour with its alpha byte replaced by [alpha] (0..255), as Anko's withAlpha. */
fun Int.withAlpha(alpha: Int): Int {
    require(alpha in 0..0xFF)
    return this and 0x00FFFFFF or (alpha shl 24)
}
