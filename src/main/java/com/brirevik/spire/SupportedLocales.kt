package com.brirevik.spire

/**
 * Language tags of the locales the app is translated to (res/values only holds English), for
 * LocaleList.getFirstMatch: the first device locale that matches one of these is the app's display
 * language.
 */
val supportedLocales: Array<String> = arrayOf("en-US")
