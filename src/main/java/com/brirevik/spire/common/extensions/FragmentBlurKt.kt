/*
 * Blurs the view that contains this fragment's view into the given image view with
 * BlurredImageLoader; it logs through zerror and returns without blurring when there is no view,
 * the parent is not a View, or there is no context.
 */
package com.brirevik.spire.common.extensions

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.brirevik.spire.common.utils.BlurredImageLoader
import com.brirevik.spire.common.utils.zerror

fun Fragment.setBlurredImageOfParentIntoImageView(imageView: ImageView) {
        val viewToBlur = view?.parent as? View ?: run {
            zerror("We must have a view and it must have a parent of type View in order to blur")
            return
        }
        val context = context ?: run {
            zerror("We need a context in order to blur")
            return
        }
        BlurredImageLoader.loadBlurredImage(viewToBlur, imageView, context)
}

/**
 * Plain-function form of the extension above, with the same behaviour.
 */
fun blurParentIntoImageView(fragment: Fragment, imageView: ImageView) =
        fragment.setBlurredImageOfParentIntoImageView(imageView)
