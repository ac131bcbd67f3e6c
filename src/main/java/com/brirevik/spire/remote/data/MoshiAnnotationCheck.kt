package com.brirevik.spire.remote.data

import com.squareup.moshi.Json

/**
 * A function that tests a list of annotations for a Moshi annotation.
 */
typealias MoshiAnnotationCheck = (List<Annotation>) -> Boolean

/**
 * Tests for the Moshi annotation in a list of annotations.
 */
val hasMoshiAnnotation: MoshiAnnotationCheck = { annotations ->
    annotations.any { it is Json }
}
