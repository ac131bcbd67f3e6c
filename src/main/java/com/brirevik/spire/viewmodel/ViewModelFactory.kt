/*
 * Creates view models from a map of class to Provider, trying an exact key first and then any
 * registered class assignable to the requested one.
 */
package com.brirevik.spire.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory @Inject constructor(
        private var creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>?>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Try direct match
        var creator = creators[modelClass]

        // If not found, let's try subclasses instead
        if (creator == null) {
            // firstOrNull follows the map's iteration order, so when several registered subclasses
            // match, the first one found wins; asking for ViewModel itself matches any entry.
            creator = creators.keys.firstOrNull { modelClass.isAssignableFrom(it) }?.let { creators[it] }
        }

        // If we still don't have one, fail
        @Suppress("UNCHECKED_CAST")
        return creator?.let {
            try {
                it.get() as T
            }
            catch (ex: Exception) {
                Timber.e("ViewModel creation failed for $modelClass")
                // The original exception is kept as the cause, so the stack trace shows why the
                // provider failed.
                throw RuntimeException(ex)
            }
        } ?: throw IllegalArgumentException("unknown model class $modelClass")
    }
}
