/*
 * A genre name with a selection flag that is changed in place.
 */
package com.brirevik.spire.analytics.data

data class GenreItem(
    val name: String,
    var isSelected: Boolean
)
