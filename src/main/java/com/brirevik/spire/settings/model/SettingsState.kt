package com.brirevik.spire.settings.model

/**
 * Holds whether the setting is enabled.
 */
class SettingsState {
     /**
      * Starts disabled; a caller must set it to true explicitly.
      */
     var enabled = false
}
