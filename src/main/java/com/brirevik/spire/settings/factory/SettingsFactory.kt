/*
 * This unscoped provider gives every injection site its own new SettingsState, with enabled
 * initially false.
 */
package com.brirevik.spire.settings.factory

import com.brirevik.spire.settings.model.SettingsState
import dagger.Module
import dagger.Provides

@Module
object SettingsFactory {

     /**
      * Creates a new settings state.
      */
     @Provides
     fun createSettingsState(): SettingsState {
          return SettingsState()
     }
}
