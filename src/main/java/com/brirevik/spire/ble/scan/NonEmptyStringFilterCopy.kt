/*
 * RxJava predicate that passes only strings with at least one character.
 */
package com.brirevik.spire.ble.scan

import io.reactivex.functions.Predicate

private object NonEmptyStringFilterCopy : Predicate<String> {
    override fun test(it: String) = it.isNotEmpty()
}
