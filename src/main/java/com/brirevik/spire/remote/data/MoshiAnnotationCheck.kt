package com.brirevik.spire.remote.data

import com.squareup.moshi.Json
import kotlin.reflect.KClass
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

/**
 * A function that tests a list of annotations for a Moshi annotation. Callers use it as a function
 * value (MoshiAnnotationCheck(annotations)) or through its named members.
 */
object MoshiAnnotationCheck : (List<Annotation>) -> Boolean {
    /**
     * Tests for the Moshi annotation in a list of annotations.
     */
    fun hasMoshiAnnotation(annotations: List<Annotation>): Boolean = annotations.any { it is Json }

    fun hasJsonAnnotation(annotations: List<Annotation>): Boolean = hasMoshiAnnotation(annotations)

    val annotationFilter: (List<Annotation>) -> Boolean get() = this

    override fun invoke(annotations: List<Annotation>): Boolean = hasMoshiAnnotation(annotations)
}

/**
 * Tests for the Moshi annotation in a list of annotations.
 */
val hasMoshiAnnotation: (List<Annotation>) -> Boolean = MoshiAnnotationCheck

/**
 * True when the class has a Moshi-annotated member property, member function or constructor
 * parameter, i.e. when a command of this class carries a JSON body.
 */
fun KClass<*>.hasMoshiAnnotation(): Boolean =
        memberProperties.any { MoshiAnnotationCheck(it.annotations) } ||
                memberFunctions.any { MoshiAnnotationCheck(it.annotations) } ||
                constructors.any { constructor -> constructor.parameters.any { MoshiAnnotationCheck(it.annotations) } }
