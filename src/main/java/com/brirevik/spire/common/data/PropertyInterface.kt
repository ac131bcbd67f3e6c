package com.brirevik.spire.common.data

import com.brirevik.spire.h.rx.ReadableValue

/**
 * A read-only value with an update stream, as handed out by asPropertyInterface().
 */
typealias PropertyInterface<T> = ReadableValue<T>
