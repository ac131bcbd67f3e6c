/*
 * Outcome with no payload, either success or failure.
 */
package com.brirevik.spire.project.manager

sealed class ResultState {
    object SuccessState : ResultState()
    object FailureState : ResultState()
}
