/*
 * Marks a command class with the name the remote expects, and reads that name back from an
 * annotation list.
 */
package com.brirevik.spire.remote.data

import com.brirevik.spire.common.utils.zerror

annotation class SpireCommandName(val commandName: String)

fun List<Annotation>.findCommandName(name: String?) =
        firstOrNull { it is SpireCommandName }.let {
            if (it == null) {
                zerror("SpireCommandName annotation not found for '${name ?: "name not found"}'")
                // When no annotation is present, zerror is called and String() is returned in
                // place of a name.
                return@let String()
            }
            return@let (it as SpireCommandName).commandName
        }
