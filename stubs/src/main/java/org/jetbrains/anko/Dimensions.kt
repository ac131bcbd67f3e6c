// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons), which no registry serves here.
// Written from the app's calls: Context.dimen(R.dimen.x) (common/ui/state/, project/ui/...).
@file:JvmName("DimensionsKt")

package org.jetbrains.anko

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes

/** The dimension resource in whole pixels, as Anko's dimen (Resources.getDimensionPixelSize). */
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

fun View.dimen(@DimenRes resource: Int): Int = context.dimen(resource)
