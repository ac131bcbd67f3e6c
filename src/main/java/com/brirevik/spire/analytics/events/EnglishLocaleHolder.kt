/*
 * Shared en-US locale used to render language names in English.
 */
package com.brirevik.spire.analytics.events

import java.util.Locale

val LOCALE_EN_US = Locale.forLanguageTag("en-US")
