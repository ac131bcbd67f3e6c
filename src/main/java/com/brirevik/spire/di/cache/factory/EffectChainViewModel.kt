/*
 * Keeps one effect chain's parameter values in sync between a map stream from outside and the
 * per-parameter view models shown to the user. Each incoming map replaces the local map and is
 * pushed to every param with setFromBackground. That call feeds only the param's displayed value,
 * so it does not come back out as a change. User changes arrive through each param's sampled
 * stream, are written into the map and republished as a whole map on paramValuesStream. Both paths
 * lock the same instance, and dispose ends both kinds of subscription.
 */
package com.brirevik.spire.di.cache.factory

import com.brirevik.spire.audio.data.effects.EffectCategory
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.audio.data.effects.EffectParamProperties
import com.brirevik.spire.audio.data.effects.ParamType
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.control.ParamValueConverter
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

/**
 * Wrapper for the data of the effect chain that is presented to the user.
 */
class EffectChainViewModel(
    val name: String,
    val category: EffectCategory,
    val paramViewModels: List<EffectParamViewModel>,
    paramValuesStream: Flowable<Map<String, Float>>
) : Disposable {

    private val disposables = CompositeDisposable()

    /**
     * Replaced by each incoming map and updated in place by param changes; read and written only
     * under the lock on this instance.
     */
    private var paramValues: MutableMap<String, Float> = mutableMapOf()
    /**
     * A PublishProcessor replays nothing, so a subscriber to paramValuesStream sees only maps
     * published after it subscribes.
     */
    private val paramValuesSubject = PublishProcessor.create<Map<String, Float>>()
    val paramValuesStream: Flowable<Map<String, Float>> = paramValuesSubject

    init {
        // Each incoming map replaces the whole local copy, so local edits it does not contain are
        // lost.
        // The incoming stream and the sampling threads of the params take turns on the map.
        disposables += paramValuesStream.subscribe {
            synchronized(this) {
                paramValues = it.toMutableMap()

                paramViewModels.forEach { paramViewModel ->
                    val paramValue =
                        this.paramValues[paramViewModel.paramName]
                            ?: ParamValueConverter.defaultValue(paramViewModel.paramType).also {
                                // A param missing from the incoming map is shown at its type's
                                // default and reported, while the map itself is left without that
                                // entry.
                                zerror("paramValues did not contain param ${paramViewModel.paramName}")
                            }
                    paramViewModel.setFromBackground(paramValue)
                }
            }
        }

        // Each param's throttled change is written into the current map, and a copy of the whole
        // map is republished, not just the one changed value.
        paramViewModels.forEach { paramViewModel ->
            disposables += paramViewModel.throttledValueChanges.subscribe { paramValue ->
                synchronized(this) {
                    this.paramValues[paramViewModel.paramName] = paramValue

                    // toMap hands out a separate read-only copy, so later writes into paramValues
                    // do not change a map that subscribers already hold.
                    paramValuesSubject.onNext(paramValues.toMap())
                }
            }
        }
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    override fun dispose() {
        disposables.dispose()
    }

    companion object {
        fun create(
            effectChainProperties: EffectChainProperties,
            paramValuesStream: Flowable<Map<String, Float>>
        ): EffectChainViewModel? {

            // An unknown param type falls back to FLOAT and is reported, while an unknown chain
            // category makes create return null.
            val paramViewModels = effectChainProperties.params.map(ParamMapper)
            val category = effectChainProperties.category

            if (category == null) {
                Timber.w("Chain category was unknown, cannot create the EffectChainViewModel for ${effectChainProperties.name}")
                return null
            }

            return EffectChainViewModel(
                name = effectChainProperties.name,
                category = category,
                paramViewModels = paramViewModels,
                paramValuesStream = paramValuesStream
            )
        }

        private object ParamMapper : (EffectParamProperties) -> EffectParamViewModel {
            override fun invoke(paramProperty: EffectParamProperties): EffectParamViewModel {
                return EffectParamViewModel(
                    paramProperty.name, paramProperty.displayName,
                    paramProperty.type ?: ParamType.FLOAT
                        .also { zerror("Param category for '${paramProperty.displayName} unknown. Skipping.") }
                )
            }
        }
    }
}
