package com.facebook.internal.a0

import java.util.concurrent.ConcurrentHashMap

/** In-memory storage for gatekeepers, keyed by name. */
internal class b_2 {
  private val a = ConcurrentHashMap<String, GateKeeper>()

  fun a(): List<GateKeeper> {
    return a.values.toList()
  }

  fun b(gateKeeperList: List<GateKeeper>) {
    // A later entry with the same name replaces the earlier one.
    gateKeeperList.forEach { a[it.name] = it }
  }
}
