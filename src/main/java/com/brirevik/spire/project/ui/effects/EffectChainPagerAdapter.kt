/*
 * Builds one ViewPager page per EffectChainProperties entry, using the view model whose map key
 * matches the entry's name. createPage picks the page type and EffectChainViewFactory builds it.
 * The page view itself is the pager's key object, so isViewFromObject only compares the view with
 * that key, and destroyItem removes the same view.
 */
package com.brirevik.spire.project.ui.effects

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.di.cache.factory.EffectChainViewModel

class EffectChainPagerAdapter(
    private val context: Context,
    private val resources: Resources,
    private val effectChainPropertiesArray: List<EffectChainProperties>,
    private val effectChainViewModels: Map<String, EffectChainViewModel>,
    private val lifecycleOwner: LifecycleOwner
) : PagerAdapter() {

    override fun getCount(): Int {
        return effectChainPropertiesArray.size
    }

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // createPage returns null for an out-of-range position or a chain without a view model,
        // and an empty View keeps the pager's add and remove calls balanced.
        val view = createPage(position) ?: View(context)
        container.addView(view)
        return view
    }

    /**
     * @return null to create no view.
     */
    private fun createPage(position: Int): View? {
        val pagerProperties: EffectChainProperties = effectChainPropertiesArray.getOrNull(position) ?: return null
        // The lookup runs before the name check, so even "Default" needs a map entry, or it gets
        // the empty page.
        val effectChainViewModel: EffectChainViewModel = effectChainViewModels[pagerProperties.name] ?: return null

        // Only the exact name "Default" gets the None view, and every other name gets a bound
        // effect chain view.
        return when(pagerProperties.name) {
            "Default" -> EffectChainViewFactory.createNoneView(context, resources)
            else -> EffectChainViewFactory.createEffectChainView(context, resources, lifecycleOwner, pagerProperties, effectChainViewModel)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The type check guards the cast, and the objects that instantiateItem returns are always
        // Views.
        if (obj is View) {
            container.removeView(obj)
        }
    }
}
