/*
 * Marks a type that exposes one current state value.
 */
package com.brirevik.spire.h.provider

interface Stateful<T: State> {
  val state: T
}
