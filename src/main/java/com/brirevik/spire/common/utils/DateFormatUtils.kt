package com.brirevik.spire.common.utils

import android.content.Context
import com.brirevik.spire.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * group of utility functions for handing date formatting
 */
object DateFormatUtils {

    /**
     * takes a date and moves it back to the start of the day it belongs to
     */
    private fun startOfDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * converts a date into a string value
     * @return a relative word representation of the date (today / yesterday), the name of the day of the week
     * in the default locale (IE: EEEE ==> Monday), or null if that date is outside of a one week range
     */
    fun formatRelativeDay(context: Context, date: Date): String? {
        val originDate = startOfDay(date)
        val currentDate = startOfDay(Date())

        // Both dates are truncated to midnight, so the difference counts calendar days rather than
        // elapsed 24-hour spans.
        val difference = currentDate.time - originDate.time
        val diffDays = Math.round(difference.toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()

        return when {
            diffDays == 0 -> context.getString(R.string.today)
            diffDays == 1 -> context.getString(R.string.yesterday)
            // This covers 2 to 7 days back. A date exactly 7 days back shows today's weekday name.
            // Future dates give a negative difference and also land here.
            diffDays <= 7 -> SimpleDateFormat("EEEE", Locale.getDefault()).format(date)
            else -> null
        }
    }
}
