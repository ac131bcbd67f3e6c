package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror
import kotlinx.coroutines.channels.SendChannel

// Sends a "finished" signal to the channel and closes it
fun SendChannel<Float>.finishAndClose() {
  // 1.0f marks completion; if the channel is full the offer fails and receivers only see the
  // close.
  this.offerIfOpen(1.0f)
  this.close()
}

/**
 * Attempts to send the passed Element to the channel if it is not closed
 * @return "True" on successful send. "False" on unsuccessful send or if the channel is closed
 */
fun <E> SendChannel<E>.offerIfOpen(element: E): Boolean {
  // offer throws once the channel is closed, so that case returns early.
  if (isClosedForSend) {
    return false
  } else {
    return safeOffer(element)
  }
}

/**
 * Calls SendChannel.offer() and catches and logs any exceptions
 * @return "True" on successful send. "False" on unsuccessful send or if the channel is closed
 */
fun <E> SendChannel<E>.safeOffer(element: E): Boolean {
  var sent: Boolean? = null
  try {
    sent = trySend(element).isSuccess
  } catch (err: Exception) {
    zerror(err.localizedMessage ?: "Exception without message: ${err::class.java}")
  }
  return sent ?: false
}

/**
 * Marks a progress channel as finished and closes it.
 */
fun SendChannel<Float>.closeSafely() = finishAndClose()
