/*
 * Treats an SSID, after its quotes are stripped, as a Spire device when it starts with SpireStudio
 * or SpireCP. A regex syntax error is passed to zerror and counts as no match.
 */
package com.brirevik.spire.common.network

import android.os.PatternMatcher
import com.brirevik.spire.common.connectivity.stripDoubleQuotes
import com.brirevik.spire.common.utils.zerror
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

object SpireDeviceSsidMatcher {

    val spirePattern = PatternMatcher("Spire.*", PatternMatcher.PATTERN_ADVANCED_GLOB)

    fun isSpireDeviceSsid(ssid: String): Boolean {
        return try {
            val strippedSsid = ssid.stripDoubleQuotes()
            // Pattern.matches must match the whole string, so the trailing (.*) accepts any
            // suffix: "SpireCP-12" matches, but "MySpireCP" does not.
            Pattern.matches("^(SpireStudio|SpireCP)(.*)", strippedSsid)
        } catch (e: PatternSyntaxException) {
            zerror("Error matching Spire device ssid pattern")
            false
        }
    }
}
