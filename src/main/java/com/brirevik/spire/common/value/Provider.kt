/*
 * Supplies a value of the given type on each call to get.
 */
package com.brirevik.spire.common.value

interface Provider<DataType> {
    fun get(): DataType
}
