package com.brirevik.spire.common.utils

import java.util.Date
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

object IsoDateFormatter {

    /**
     * Strings with no offset are read as UTC, and Instants gain the fields the pattern needs.
     */
    private val utcZone = ZoneId.of("UTC")

    /** Accepts the following date strings (in order):
     * yyyy-MM-dd'T'HH:mm:ss.fffX (ISO 8601 with UTC offset)
     * yyyy-MM-dd'T'HH:mm:ssX (ISO 8601 with UTC offset)
     * yyyy-MM-dd'T'HH:mmX (ISO 8601 with UTC offset) **/
    private val formatterWithMillis =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][.SSS][X]").withZone(utcZone)

    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][X]").withZone(utcZone)

    /** Outputs "2018-02-27T17:09:16Z". Does not emit milliseconds. **/
    fun format(date: Date): String = DateTimeUtils.toInstant(date).run { formatter.format(this) }

    /**
     * Returns null and logs on any parse failure instead of throwing.
     */
    fun parse(dateString: String): Date? = try {
        DateTimeUtils.toDate(Instant.from(formatterWithMillis.parse(dateString)))
    } catch (e: Exception) {
        zerror(e.localizedMessage ?: "Exception without message: ${e::class.java}")
        null
    }
}
