package com.brirevik.spire.common.utils

object CommonUtils {

    /**
     * Reports a zerror with message when value is null; returns value so callers can write ?: return.
     */
    fun <T> checkNotNull(value: T?, message: String): T? {
        if (value == null) {
            zerror(message)
        }
        return value
    }

    /**
     * Reports a zerror with message when condition is false; returns condition.
     */
    fun checkCondition(condition: Boolean, message: String): Boolean {
        if (!condition) {
            zerror(message)
        }
        return condition
    }

    fun assertTrue(condition: Boolean, message: String): Boolean = checkCondition(condition, message)
}
