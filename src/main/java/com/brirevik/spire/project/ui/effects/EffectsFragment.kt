/*
 * Shows effect chains as pages of a ViewPager under a row of category tabs, and keeps the selected
 * tab and the visible page in step. Once the view model reports chainsLoaded, setupChainPager
 * builds the pager adapter and tabs and wires both listeners. Each listener feeds a handler that
 * checks chainSelectionState, so a change made in code is not echoed back as a new user selection.
 * Outside the creative control layout, category colors go out through projectUIModel and come back
 * through its observer to paint the tabs and root view. In the creative control layout, a back
 * button event and fade/slide enter and exit animators are offered instead, and setInitialEffect
 * needs the view to exist because it calls requireView.
 */
package com.brirevik.spire.project.ui.effects

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.audio.data.effects.EffectCategory
import com.brirevik.spire.common.ui.BaseViewModelFragment
import com.brirevik.spire.common.ui.SimpleOnPageChangeListener
import com.brirevik.spire.common.utils.ViewAnimations
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.common.broadcast.ExposedLiveEvent
import com.brirevik.spire.common.broadcast.LiveEvent
import com.brirevik.spire.di.cache.factory.EffectsViewModel
import com.brirevik.spire.project.model.TrackingViewModel
import timber.log.Timber
import javax.inject.Inject

/**
 * The top-level fragment containing a tab layout and a viewpager.
 */
class EffectsFragment : BaseViewModelFragment<EffectsViewModel>() {

    override val viewModelClassToken: Class<EffectsViewModel> = EffectsViewModel::class.java

    companion object {
        /** Prepares an instance of EffectsFragment to be shown */
        fun newInstance(useCreativeControlLayout: Boolean) = EffectsFragment().apply {
            // The flag is stored under the same key that onCreate reads back; Bundle.getBoolean
            // returns false when the key is missing.
            arguments = Bundle().apply { putBoolean("useCreativeControlLayout", useCreativeControlLayout) }
        }
    }

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var projectUIModel: TrackingViewModel

    private var useCreativeControlLayout = false

    /** Enumeration of the possible states of the chain pager and the tab layout */
    private sealed class ChainSelectionState {
        /**
         * No change made in code is waiting for its listener callback, so the next tab or page
         * event came from the user.
         */
        object IdleState: ChainSelectionState()
        /**
         * A pager swipe has selected a tab in code, and the tab listener's callback is expected
         * next.
         */
        object CategorySelectionState: ChainSelectionState()
        /**
         * A tab tap has moved the pager in code, and onPageSelected is expected next.
         */
        object ChainSelectionStateActive : ChainSelectionState()
    }

    /**
     * Read and written only on the main thread by the two selection handlers and setInitialEffect.
     */
    private var chainSelectionState: ChainSelectionState = ChainSelectionState.IdleState

    /**
     * Only this fragment can dispatch; other code subscribes through the read-only
     * backButtonPressed view.
     */
    private val _backButtonPressed = ExposedLiveEvent<Unit>()

    val backButtonPressed: LiveEvent<Unit> = _backButtonPressed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useCreativeControlLayout = arguments?.getBoolean("useCreativeControlLayout") ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = if (useCreativeControlLayout) R.layout.fragment_effects_creativecontrol else R.layout.fragment_effects
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Captured as non-null here so the chainsLoaded observer can pass it to setupChainPager
        // later.
        val context = context
        if (context == null) {
            zerror("Need context to initialize EffectsFragment")
            return
        }

        // The page margin depends on the view width, which is 0 until the first layout pass, so
        // the margin is set again once layout has run.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val margin = chainCardMargin
                requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).run { pageMargin = margin }
                // Removing itself means later layout passes do not reset the margin.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        viewModel.chainsLoaded.observe(viewLifecycleOwner,
            object: Observer<Unit> {
                override fun onChanged(t: Unit) {
                    // setupChainPager appends tabs and listeners on every call, so running it for
                    // a second chainsLoaded event would duplicate them.
                    setupChainPager(context)

                    viewModel.chainsLoaded.removeObservers(this@EffectsFragment)
                }
            })

        if (useCreativeControlLayout) {
            requireView().findViewById<ImageView>(ViewIds.effects_back_button).setOnClickListener {
                _backButtonPressed.dispatch(Unit)
            }
        } else {
            // outside the creative control layout, the tab and view backgrounds follow the color
            // published by the project UI model.
            projectUIModel.selectedTrackIndex.observe(viewLifecycleOwner, { trackNumber -> trackNumber ?: return@observe
                // The observed value is used directly as an ARGB color int; null values are
                // skipped by the return above.
                requireView().findViewById<TabLayout>(ViewIds.effect_category_tab_layout).setBackgroundColor(trackNumber)
                view.setBackgroundColor(trackNumber)
            })
        }
    }

    /** Publishes the background color of the given category to the project UI model */
    private fun applyCategoryColor(category: EffectCategory) {
        // the creative control layout doesn't set colors dynamically.
        if (useCreativeControlLayout) return
        // For example, AMPS maps to effect_category_amps_background_color, and that resolved int
        // is what the observer in onViewCreated applies.
        val color = getCategoryColor(category)
        projectUIModel.setSelectedTrackIndex(color)
    }

    /** Update whether the category tabs are enabled */
    private fun setCategoryTabsEnabled(enabled: Boolean) {
        Timber.d("Setting category selection enabled: $enabled")

        // The cast assumes the TabLayout's first child is the LinearLayout that holds the tab
        // views, and it throws if that child is anything else.
        val tabsContainer = requireView().findViewById<TabLayout>(ViewIds.effect_category_tab_layout).getChildAt(0) as LinearLayout

        // The container and every tab view are both switched, so a tap cannot start a second
        // selection while one made in code is still running.
        tabsContainer.isEnabled = enabled

        (0 until tabsContainer.childCount).forEach { childIdx ->
            tabsContainer.getChildAt(childIdx).isClickable = enabled
        }
    }

    /** Returns the background color of the category */
    private fun getCategoryColor(category: EffectCategory) : Int {
        // Because the when is used as an expression, it must cover every EffectCategory, so adding
        // a category fails to compile until a color is added here.
        return when (category) {
            EffectCategory.NONE -> R.color.effect_category_none_background_color
            EffectCategory.AMPS -> R.color.effect_category_amps_background_color
            EffectCategory.SPACES -> R.color.effect_category_spaces_background_color
            EffectCategory.PEDALS -> R.color.effect_category_pedals_background_color
            EffectCategory.VOCALS -> R.color.effect_category_vocals_background_color
        }.let { resources.getColor(it, null) }
    }

    /** Computes the chain card margin given the current dimensions of the fragment */
    private val chainCardMargin: Int
        get() = -(((view?.width ?: 0) -
                resources.getDimension(R.dimen.effect_chain_card_width))
            .times(0.8f)).toInt()

    /** Handles a category selection by an user's action */
    private fun handleCategoryTabSelection(categoryIndex: Int) {
        val category = viewModel.getCategoryForTab(categoryIndex)
        if (category == null) {
            zerror("Could not find category for tab index $categoryIndex")

            return
        }

        Timber.d("handleEffectCategoryTabSelection - categoryIndex: ${categoryIndex}; chainSelectionState: $chainSelectionState")

        // In Idle, a tap moves the pager and waits in ChainSelectionStateActive for
        // onPageSelected. In CategorySelectionState, this call is the echo of a tab selected in
        // code, so it only applies the color and returns to Idle.
        when (chainSelectionState) {
            ChainSelectionState.IdleState -> {
                applyCategoryColor(category)

                val pagerIdx = viewModel.getChainIndexForCategory(categoryIndex)
                if (pagerIdx != null) {
                    // When the pager already shows the target page, the state stays Idle and the
                    // tabs stay enabled.
                    if (requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).currentItem != pagerIdx) {
                        setCategoryTabsEnabled(false)
                        chainSelectionState = ChainSelectionState.ChainSelectionStateActive
                        // This triggers onPageSelected, which reaches handleChainViewSelection in
                        // the Active state and enables the tabs again there.
                        requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).setCurrentItem(pagerIdx)
                    }
                } else {
                    zerror("Chain index for categoryIndex $categoryIndex not found")
                }
            }
            ChainSelectionState.ChainSelectionStateActive -> {
                Timber.d("Ignoring repeated category selection")
            }
            ChainSelectionState.CategorySelectionState -> {
                applyCategoryColor(category)
                chainSelectionState = ChainSelectionState.IdleState
                setCategoryTabsEnabled(true)
            }
        }
    }

    /** Handles an user's selection on the chain view */
    private fun handleChainViewSelection(chainIndex: Int) {
        val categoryIndex = viewModel.getCategoryTabForChain(chainIndex)
        if (categoryIndex == null) {
            zerror("Could not select category tab for position $chainIndex")
            return
        }

        Timber.d("handleEffectChainViewSelection - chainIndex: $chainIndex; chainSelectionState: $chainSelectionState")

        // In Idle, a swipe selects the chain and, if the tab differs, selects it in code. In
        // ChainSelectionStateActive, this call is the echo of a tab tap, so it commits the chain
        // and resets to Idle.
        when (chainSelectionState) {
            ChainSelectionState.IdleState -> {
                viewModel.selectChain(chainIndex)
                if (requireView().findViewById<TabLayout>(ViewIds.effect_category_tab_layout).selectedTabPosition != categoryIndex) {
                    // The state is set before select() because select() calls the tab listener
                    // straight away, and that listener must see CategorySelectionState.
                    chainSelectionState = ChainSelectionState.CategorySelectionState
                    requireView().findViewById<TabLayout>(ViewIds.effect_category_tab_layout).getTabAt(categoryIndex)?.run {
                        setCategoryTabsEnabled(false)
                        select()
                    } ?: zerror("Tab not found for categoryIndex $categoryIndex")
                }
            }
            ChainSelectionState.ChainSelectionStateActive -> {
                viewModel.selectChain(chainIndex)
                chainSelectionState = ChainSelectionState.IdleState
                setCategoryTabsEnabled(true)
            }
            ChainSelectionState.CategorySelectionState -> {
                Timber.d("Ignoring repeated chain selection")
            }
        }
    }

    /**
     * Sets the tab layout, the pager with its adapter and the related listeners.
     */
    private fun setupChainPager(context: Context) {
        // setup the chain pager
        requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).adapter =
            EffectChainPagerAdapter(
                context,
                resources,
                viewModel.effectChainProperties,
                viewModel.effectChainViewModels,
                this
            )

        // Keeps three pages on each side of the current one attached, so nearby cards stay built
        // while the user swipes.
        requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).offscreenPageLimit = 3

        // Without this, the neighbouring cards pulled in by the negative page margin would be
        // clipped at the padding edge.
        requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).clipToPadding = false

        // At this point the width may still be 0 if layout has not run; the global layout listener
        // corrects the margin afterwards.
        requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).run { pageMargin = chainCardMargin }

        // setup the tab layout
        viewModel.categories.forEach { category ->
            requireView().findViewById<TabLayout>(ViewIds.effect_category_tab_layout).addTab(
                requireView().findViewById<TabLayout>(ViewIds.effect_category_tab_layout).newTab().setText(category.toString())
            )
        }

        requireView().findViewById<TabLayout>(ViewIds.effect_category_tab_layout).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                // Tapping the tab that is already selected causes no pager movement.
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Tab positions follow the order of viewModel.categories, because the tabs
                    // were added in that order.
                    tab?.position?.let { handleCategoryTabSelection(it) }

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            }
        )

        // attach the page change listener to the pager
        requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).addOnPageChangeListener(
            object: SimpleOnPageChangeListener() {
                // This fires for swipes and also for setCurrentItem calls made in code, and the
                // state machine relies on both.
                override fun onPageSelected(position: Int) {
                    handleChainViewSelection(position)
                }
            }
        )
    }

    /** Prepares, if necessary, the enter animator for the effects fragment */
    fun createEnterAnimator(): Animator {
        // An empty AnimatorSet lets callers start the returned animator unconditionally, even when
        // the standard layout has nothing to animate.
        if (!useCreativeControlLayout) return AnimatorSet()

        return AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {
                    // The view is made visible at the start so the fade and slide can be seen,
                    // which pairs with the exit animator hiding it at the end.
                    view?.visibility = View.VISIBLE
                }
            })

            val pageAnimator = ViewAnimations.createFadeAnimator(requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager), ViewAnimations.FadeStyle.IN)
            val tabAnimator = ViewAnimations.createSlideAnimator(requireView().findViewById<LinearLayout>(ViewIds.effects_category_bar), ViewAnimations.SlideStyle.IN, ViewAnimations.SlideDirection.RIGHT)
            playTogether(pageAnimator, tabAnimator)
        }
    }

    /** Prepares, if necessary, the exit animator for the effects fragment. */
    fun createExitAnimator(): Animator {
        if (!useCreativeControlLayout) return AnimatorSet()

        return AnimatorSet().apply {
            val pageAnimator = ViewAnimations.createFadeAnimator(requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager), ViewAnimations.FadeStyle.OUT)
            val tabAnimator = ViewAnimations.createSlideAnimator(requireView().findViewById<LinearLayout>(ViewIds.effects_category_bar), ViewAnimations.SlideStyle.OUT, ViewAnimations.SlideDirection.RIGHT)
            playTogether(pageAnimator, tabAnimator)

            addListener(object : Animator.AnimatorListener{
                override fun onAnimationEnd(animator: Animator) {
                    // Hidden only after the fade and slide finish, so the exit animation stays
                    // visible for its whole length.
                    view?.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
        }
    }

    /**
     * Sets the initial effect.
     * @param inputChannel the input channel used to look up the initial effect chain
     */
    fun setInitialEffect(inputChannel: Int) {
        // The input channel is converted to a pager page index by the view model.
        val chainIndex = viewModel.getChainIndexForEffect(inputChannel)

        Timber.d("Setting initial effect to effect at index $chainIndex")

        // The page is set before the category lookup, so it stays moved even when the lookup below
        // fails and returns early.
        requireView().findViewById<ViewPager>(ViewIds.effect_chain_view_pager).currentItem = chainIndex

        val initialCategory = viewModel.effectChainProperties.getOrNull(chainIndex)?.category
        if (initialCategory == null) {
            zerror("initialCategory was null")
            return
        }

        // Running the chain handling directly selects the chain in the view model and syncs the
        // tab according to the current state.
        handleChainViewSelection(chainIndex)
        // The color comes from the chain's own category, so it also applies in cases where the tab
        // handler did not run.
        applyCategoryColor(initialCategory)
    }
}
