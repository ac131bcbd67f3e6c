/*
 * Holds the fixed list of emails that isReservedEmail treats as reserved.
 */
package com.brirevik.spire.common.utils

object ReservedEmails {
    val reservedEmails: List<String> = listOf(
            "reserved.user@mail.example",
            "valid_user_registration-58317834@mail.example",
            ""
    )
}
