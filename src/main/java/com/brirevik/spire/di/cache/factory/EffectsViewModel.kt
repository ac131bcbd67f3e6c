/*
 * Prepares the device's effect chains for a tabbed panel and relays parameter edits for one input.
 * When the chain list first appears in EffectChainManager, chains are filtered and ordered by
 * category. Tabs are built from the categories actually present, and one EffectChainViewModel per
 * chain is fed that chain's values on the current input. Edits from those view models are written
 * to the manager and the engine for inputChannel, so getChainIndexForEffect picks the input that
 * later edits and selectChain target. The tab and chain lookups rely on effectChainProperties and
 * categories sharing CHAIN_CATEGORIES order.
 */
package com.brirevik.spire.di.cache.factory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.audio.data.effects.EffectCategory
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.EffectChainManager
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.project.model.TrackIconSelectionSource
import com.brirevik.spire.remote.data.ChainInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject

/**
 * The effects panel (EffectsFragment): the device's effect chains by category, the chain chosen for
 * the current input and its parameter values, kept in EffectChainManager and sent to the engine.
 */
class EffectsViewModel @Inject constructor(
    private val recordingStateProvider: RecordingStateProvider,
    private val audioEngineControl: AudioEngineControl,
    private val trackIconSelectionSource: TrackIconSelectionSource,
    private val effectChainManager: EffectChainManager
) : ViewModel() {

    /**
     * Holds the one-shot chain subscription plus every chain view model and its parameter stream;
     * all are disposed in onCleared.
     */
    private val disposables = CompositeDisposable()

    /** The input whose chain the panel shows (set by getChainIndexForEffect). */
    var inputChannel = 0
        /**
         * Only getChainIndexForEffect changes it; the value streams, setParameterValues and
         * selectChain read it each time they run.
         */
        private set

    /**
     * Empty until the chains load; its positions are the chain indices used by the tab lookups and
     * selectChain.
     */
    var effectChainProperties: List<EffectChainProperties> = emptyList()
        private set
    var effectChainViewModels: Map<String, EffectChainViewModel> = emptyMap()
        private set
    /**
     * Only categories having at least one chain, so a tab index is a position in this list.
     */
    var categories: List<EffectCategory> = emptyList()
        private set

    /** Set once, when the chains and their parameters have come from the engine. */
    val chainsLoaded = MutableLiveData<Unit>()

    /**
     * The selection source is started here and stopped in onCleared, tying it to this view model's
     * life.
     */
    init {
        trackIconSelectionSource.start()
        // take(1) builds the panel from the first present chain list only; later chain list
        // updates are not picked up.
        disposables += effectChainManager.chainsOptional.flowable.filter { it.isPresent }.take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onChainsLoaded(it.get()) }
    }

    private fun onChainsLoaded(chains: List<EffectChainProperties>) {
        // sortedBy is stable, so chains of one category keep the engine's order. A category
        // missing from CHAIN_CATEGORIES gets index -1 and sorts first, but it gets no tab.
        effectChainProperties = chains.filter { it.category != null }.sortedBy { CHAIN_CATEGORIES.indexOf(it.category) }
        categories = CHAIN_CATEGORIES.filter { c -> effectChainProperties.any { it.category == c } }
        // mapNotNull leaves out a chain whose view model create returns null, so it has no entry
        // in the map.
        effectChainViewModels = effectChainProperties.mapNotNull { chain ->
            val values = effectChainManager.getInputChainMaps().flowable
                .map { maps -> maps.getOrNull(inputChannel)?.get(chain.name)?.parameterValues ?: emptyMap() }
                .filter { it.isNotEmpty() }.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
            // The map step reads inputChannel on each emission, so after an input switch the next
            // update carries that input's values. Empty maps are filtered out.
            EffectChainViewModel.create(chain, values)?.also { vm ->
                disposables += vm
                // Each parameter edit from the chain's view model is pushed to the manager and the
                // engine.
                disposables += vm.paramValuesStream.subscribe { setParameterValues(chain.name, it) }
            }?.let { chain.name to it }
        }.toMap()
        // Posted only after all three lists and the map are set, so observers can read them right
        // away.
        chainsLoaded.value = Unit
    }

    private fun setParameterValues(chainName: String, values: Map<String, Float>) {
        // Read once so the manager and the engine get the same input, even if inputChannel changes
        // in between.
        val input = inputChannel
        effectChainManager.setEffectParameterValues(input, ChainInfo(chainName, values))
        audioEngineControl.setEffectParameterValuesForInput(input, chainName, values)
    }

    fun getCategoryForTab(tabIndex: Int): EffectCategory? = categories.getOrNull(tabIndex)

    /**
     * For example, with categories [A, B] and chains [a1, a2, b1], tab 1 gives B and returns chain
     * index 2; tab 5 returns null.
     */
    fun getChainIndexForCategory(tabIndex: Int): Int? {
        val category = categories.getOrNull(tabIndex) ?: return null
        return effectChainProperties.indexOfFirst { it.category == category }.takeIf { it >= 0 }
    }

    /**
     * The inverse lookup: in that example, chain 1 (a2) maps to tab 0, and an unknown index maps
     * to null.
     */
    fun getCategoryTabForChain(chainIndex: Int): Int? =
        effectChainProperties.getOrNull(chainIndex)?.let { chain -> categories.indexOf(chain.category).takeIf { it >= 0 } }

    /** Index of the chain active on [inputChannel]; the panel then works on that input. */
    fun getChainIndexForEffect(inputChannel: Int): Int {
        this.inputChannel = inputChannel
        // The manager's active chain is used first; the recording state's chain for the input is
        // the fallback.
        val active = effectChainManager.activeChainInfos.value.getOrNull(inputChannel)?.name
            ?: recordingStateProvider.chains.value.getOrNull(inputChannel)?.name
        // An unknown or null name gives -1 from indexOfFirst, which is raised to 0, the first
        // chain.
        return effectChainProperties.indexOfFirst { it.name == active }.coerceAtLeast(0)
    }

    /** Chooses the chain at [chainIndex] for the current input; the engine answers with its parameters. */
    fun selectChain(chainIndex: Int) {
        val chainName = effectChainProperties.getOrNull(chainIndex)?.name ?: return
        // Choosing the chain already active sends nothing.
        if (effectChainManager.activeChainInfos.value.getOrNull(inputChannel)?.name == chainName) return
        // Captured so the engine's answer is stored for the input chosen at call time.
        val input = inputChannel
        audioEngineControl.setEffectChainForInput(input, chainName, { values ->
            effectChainManager.setEffectParameterValues(input, ChainInfo(chainName, values))
            // The parameter values are stored before the chain name is set.
            effectChainManager.setEffectChainName(input, chainName)
        })
    }

    override fun onCleared() {
        trackIconSelectionSource.stop()
        disposables.dispose()
    }
}
