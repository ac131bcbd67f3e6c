package com.brirevik.spire.settings.factory

import com.brirevik.spire.settings.model.SettingsState

object SettingsFactory {

     /**
      * Creates a new settings state.
      */
     fun createSettingsState(): SettingsState {
          // Each call returns a fresh instance, starting with enabled false.
          return SettingsState()
     }
}
