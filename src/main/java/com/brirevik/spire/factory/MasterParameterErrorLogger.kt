package com.brirevik.spire.factory

import com.brirevik.spire.common.utils.checkCondition

internal object MasterParameterErrorLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        // Unlike the other handlers here, this passes the flag to checkCondition on every call,
        // success included.
        checkCondition(wasSuccessful, "Error setting master assistant's parameter")
    }
}
