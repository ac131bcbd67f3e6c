/*
 * Builds the pager's page views and wraps each page in a ConstraintLayout that places it as a
 * card. createNoneView inflates a static layout, and createEffectChainView inflates a chain layout
 * and binds it to its view model. Both routes end in wrapInConstraintLayout, which sets the size
 * and position of the page they return.
 */
package com.brirevik.spire.project.ui.effects

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import com.brirevik.spire.R
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.di.cache.factory.EffectChainViewModel
import timber.log.Timber

/** Creates views used by [EffectChainPagerAdapter] */
internal object EffectChainViewFactory {

    /**
     * Wraps the view in a [ConstraintLayout] that adds top/bottom margins, centers it
     * horizontally and gives it the effect chain card width.
     */
    private fun wrapInConstraintLayout(view: View): View {
        val wrapperLayout = ConstraintLayout(view.context)
        val res = view.resources

        // The view must be a child before applyTo, because the ConstraintSet only affects children
        // of wrapperLayout that have matching ids.
        wrapperLayout.addView(view)

        // The dimension comes back as a float, and toInt truncates it. It is used only for the top
        // and bottom gaps.
        val verticalMarginPx = res.getDimension(R.dimen.effect_chain_view_margin).toInt()

        val constraintSet = ConstraintSet()
        constraintSet.connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, verticalMarginPx)
        constraintSet.connect(view.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, verticalMarginPx)
        // Start and end are joined to the parent with no margin, so the view is centred
        // horizontally within the fixed width set below.
        constraintSet.connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        // The fixed card width overrides any width the inflated layout declares.
        constraintSet.constrainWidth(view.id, res.getDimension(R.dimen.effect_chain_card_width).toInt())
        constraintSet.applyTo(wrapperLayout)

        return wrapperLayout
    }

    /**
     * The "None" view is shown for the default effect chain instead of an effect chain view.
     */
    fun createNoneView(
        context: Context,
        @Suppress("UNUSED_PARAMETER") resources: Resources): View {
        // A null parent leaves the inflated view detached, so the wrapper can adopt it. The
        // resources argument is ignored here.
        val view = View.inflate(context, R.layout.view_effect_none, null)
        return wrapInConstraintLayout(view)
    }

    fun createEffectChainView(
        context: Context,
        resources: Resources,
        lifecycleOwner: LifecycleOwner,
        effectChainProperties: EffectChainProperties,
        effectChainViewModel: EffectChainViewModel
    ): View {

        val effectChainViewLayout = View.inflate(context, R.layout.view_effect_chain, null)
        // The cast throws ClassCastException if the layout's effect_chain_view is not an
        // EffectChainView.
        val effectChainView = effectChainViewLayout.findViewById<View>(R.id.effect_chain_view) as EffectChainView
        effectChainView.elevation = resources.getDimension(R.dimen.effect_chain_card_elevation)
        // Each chain view created here gets a fresh id from View.generateViewId.
        effectChainView.id = View.generateViewId()

        // The lifecycle owner is passed through, so any observation the chain view sets up is
        // scoped to it.
        effectChainView.bindViewModel(lifecycleOwner, effectChainViewModel)

        Timber.d("Adding view for effect chain ${effectChainProperties.name}")

        return wrapInConstraintLayout(effectChainViewLayout)
    }
}
