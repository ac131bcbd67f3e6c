/*
 * Formats a number of seconds as text, either as m:ss with optional tenths or as a compact form
 * with two units.
 */
package com.brirevik.spire.common.utils

import java.util.concurrent.TimeUnit

object TimeFormatter {

    fun formatTime(seconds: Float, withTenths: Boolean = false): String {
        // Example: 75.36 seconds gives 75360 ms, min 1 and sec 15, so "1:15"; the tenths step
        // floors 10 * 0.36 to 3, giving "1:15.3". Minutes are never rolled into hours.
        val milliseconds = (1000 * seconds).toLong()
        val min = TimeUnit.MILLISECONDS.toMinutes(milliseconds)
        val sec = TimeUnit.MILLISECONDS.toSeconds(milliseconds - TimeUnit.MINUTES.toMillis(min))
        var outputString: String = String.format("%d:%02d", min, sec)
        if (withTenths) {
            val tenths: String = String.format(".%d", (10 * (seconds - min * 60 - sec)).toLong())
            outputString += tenths
        }
        return outputString
    }

    fun formatCompactTime(seconds: Float): String {
        val sec = "${(seconds % 60).toInt()}s"
        val min = "${((seconds / 60).toInt()) % 60}m"
        val hour = "${(seconds / 3600).toInt()}h"
        // Only the two largest units are shown: 3725 gives "1h 2m", 75 gives "1m 15s" and 45.9
        // gives "45s".
        return if (seconds >= 3600) {
            "$hour $min"
        } else if (seconds >= 60) {
            "$min $sec"
        } else {
            sec
        }
    }

}
