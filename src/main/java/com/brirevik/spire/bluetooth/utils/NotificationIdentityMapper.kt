/*
 * Passes a notification Observable through unchanged, behind the RxJava Function interface.
 */
package com.brirevik.spire.bluetooth.utils

import io.reactivex.Observable
import io.reactivex.functions.Function

class NotificationIdentityMapper<T : Any, R : Any> : Function<T, R> {

  override fun apply(notificationObservable: T): R {
    // Unchecked casts: the input must be an Observable of byte arrays, and that same object comes
    // back as R.
    return checkNotifications(notificationObservable as Observable<ByteArray>) as R
  }

  fun checkNotifications(notificationObservable: Observable<ByteArray>): Observable<ByteArray> {
    return notificationObservable
  }

  companion object {
    val instance = NotificationIdentityMapper<Any, Any>()
  }
}
