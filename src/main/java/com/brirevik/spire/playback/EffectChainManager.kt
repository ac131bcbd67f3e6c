/*
 * Keeps two things per input: the effect chains known by name, and the chain that input has
 * active. It publishes both as reactive values. At construction it asks the engine for chain
 * properties and then for per-input chain states. Updates from the recording state's chains and
 * from the two setters change the same two maps in place and re-emit them. activeChainInfos joins
 * the active names with those maps, pairing each name with the map of the same input index.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.data.ChainInfo
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import timber.log.Timber
import java.util.Optional
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EffectChainManager @Inject constructor(private val audioEngineControl: AudioEngineControl,
                         audioEngineState: RecordingStateProvider) : Disposable {
    /**
     * There is one map per input, at index 0 and 1, keyed by chain name. Entries are added or
     * replaced but never removed.
     */
    private val chainMaps: List<MutableMap<String, ChainInfo>>
            = List(2, { mutableMapOf() })

    /**
     * This stays empty until both engine queries in init have answered.
     */
    private val chainsSubject = BehaviorValue<Optional<List<EffectChainProperties>>>(Optional.empty())
    val chainsOptional: ReadableValue<Optional<List<EffectChainProperties>>> = chainsSubject

    /**
     * This holds the chainMaps list itself, so each setValue re-emits the same list object after
     * its maps have changed.
     */
    private val _effectChainInfoByInput = BehaviorValue<List<MutableMap<String, ChainInfo>>>(chainMaps)
    private val inputChainMaps: ReadableValue<List<Map<String, ChainInfo>>> =
            ObservableValue(listOf<Map<String, ChainInfo>>(), _effectChainInfoByInput.flowable.map(InputChainMapCopier))

    /**
     * Holds the active chain name for each input index. It starts empty, so setEffectChainName
     * fails its bounds check until the chains subscription has published names.
     */
    private val chainNamesSubject = BehaviorValue<List<String>>(listOf())

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun dispose() = disposables.dispose()
    override fun isDisposed(): Boolean = disposables.isDisposed

    /**
     * This is declared after inputChainMaps because property initializers run in order. If it were
     * declared earlier, getInputChainMaps() would return a field that is not yet set.
     */
    val activeChainInfos: ObservableValue<List<ChainInfo>> = ObservableValue(listOf<ChainInfo>(),
            Flowable.combineLatest(
                    chainNamesSubject.flowable, getInputChainMaps().flowable,
                    BiFunction<List<String>, List<Map<String, ChainInfo>>, List<ChainInfo>>
                    { activeEffectChainNames, effectChainInfosByInput ->

                        Timber.v("activeEffectChainNames: " + activeEffectChainNames)

                        Timber.v("effectChainInfosByInput: " + effectChainInfosByInput)

                        // zip pairs input i's name with map i and stops at the shorter list. For
                        // example, names ["A","B"] with maps [{A=..}, {}] give [A's info,
                        // Default], since B is absent from map 1.
                        val activeEffectChainInfoByInput = activeEffectChainNames.zip(effectChainInfosByInput).map {
                            val chainName = it.first
                            val chainsByName = it.second
                            val chain = chainsByName.get(chainName)
                            if (chain != null) {
                                chain
                            } else {
                                Timber.w("Chain info for " + chainName + " not found, assuming default chain")
                                ChainInfo("Default", null)
                            }
                        }

                        Timber.v("activeEffectChainInfoByInput: " + activeEffectChainInfoByInput)
                        activeEffectChainInfoByInput
                    })!!)

    init {
        // Chain states are loaded into the maps before chainsSubject publishes the properties, so
        // chainsOptional becomes present only after both callbacks have run.
        audioEngineControl.getEffectsChainsProperties({ v ->
            val value = v

            updateParametersFromRemote {
                this.chainsSubject.setValue(Optional.of(value))
            }

            Unit
        })

        /**
         * Handles Effect Chain changes.
         */
        disposables.add(audioEngineState.chains
                .flowable
                .subscribe({ chainInfos ->
                    val activeChainInfosCount = chainInfos.size
                    val chainSettingsCount = _effectChainInfoByInput.value.size
                    val isEqual = checkCondition(
                            activeChainInfosCount <= chainSettingsCount,
                            "Received activeEffectChainInfoByInput size out of bounds")

                    // The maps are updated only when checkCondition returns non-null for the size
                    // check. Otherwise the emission is dropped.
                    if (isEqual != null) {
                        for (inputIndex in chainInfos.indices) {
                            val chainInfo = chainInfos.get(inputIndex)
                            // Input i's chain is stored under its name in map i, replacing any
                            // entry with that name.
                            chainMaps[inputIndex][chainInfo.name] = chainInfo
                        }

                        // The maps are published before the names, so when new names reach
                        // activeChainInfos their entries are already present.
                        _effectChainInfoByInput.setValue(chainMaps)
                        chainNamesSubject.setValue(chainInfos.map { it.name })
                    }
                }))
    }

    /**
     * Each chain state's parameter values are recorded under its chain name in its input's map.
     * Then the maps are published and done runs.
     */
    private fun updateParametersFromRemote(done: () -> Unit) {
        Timber.d("Updating parameters based on remote")
        audioEngineControl.getEffectChainStates({ chainStates ->
            for (chain in chainStates) {
                val effectChainName = chain.chainName
                val trackNum = chain.inputChannel

                // Input channels of 2 and above are reported through zerror and skipped.
                if (trackNum < chainMaps.size) {
                    chainMaps[trackNum].put(effectChainName,
                            ChainInfo(effectChainName, chain.parameterValues))
                } else {
                    zerror("inputChannel $trackNum out of range")
                }
            }
            _effectChainInfoByInput.setValue(chainMaps)
            done()
        })
    }

    fun setEffectChainName(inputChannel: Int, effectChainName: String) {
        // The current names are copied so that a new list is published rather than the one
        // subscribers already hold.
        val newValue = chainNamesSubject.value.toMutableList()
        val inputIndexIsValid = checkCondition(inputChannel < newValue.size,
                "inputChannel $inputChannel out of bounds")

        if (inputIndexIsValid != null) {
            newValue[inputChannel] = effectChainName
            chainNamesSubject.setValue(newValue)
        }
    }

    fun setEffectParameterValues(inputChannel: Int,
                                  effectChainInfo: ChainInfo) {
        // getOrNull sends both a negative index and a too-large index to the zerror branch.
        val chainMapNullable = chainMaps.getOrNull(inputChannel)
        if (chainMapNullable != null) {
            Timber.v("setEffectParameterValuesForInput: received " + effectChainInfo
                    + " for inputChannel " + inputChannel)
            // This replaces any entry with the same chain name in that input's map.
            chainMapNullable[effectChainInfo.name] = effectChainInfo
            _effectChainInfoByInput.setValue(chainMaps)
        } else {
            zerror("inputChannel $inputChannel out of range")
        }
    }

    fun getInputChainMaps(): ReadableValue<List<Map<String, ChainInfo>>> = inputChainMaps
}

private object InputChainMapCopier : Function<List<Map<String, ChainInfo>>, List<Map<String, ChainInfo>>> {
    override fun apply(it: List<Map<String, ChainInfo>>): List<Map<String, ChainInfo>> {
        // Returns a new list holding the same map objects, typed as read-only Map.
        return it.map { map -> map as Map<String, ChainInfo> }
    }
}
