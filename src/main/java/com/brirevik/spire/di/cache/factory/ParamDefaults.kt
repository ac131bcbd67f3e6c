/*
 * Sets every parameter of a chain back to its type's default.
 */
package com.brirevik.spire.di.cache.factory

fun EffectChainViewModel.resetParamsToDefault() {
    paramViewModels.forEach { it.resetToDefault() }
}
