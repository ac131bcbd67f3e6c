/*
 * Builds derived LiveData: combines two sources through one function, or turns an Optional stream
 * into a nullable one.
 */
package com.brirevik.spire.common.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import java.util.Optional

fun <SelfType, OtherType, CombinedType> LiveData<SelfType>.combineWith(
    other: LiveData<OtherType>,
    map: (SelfType?, OtherType?) -> CombinedType
): LiveData<CombinedType> {
    val result = MediatorLiveData<CombinedType>()

    // Either source changing recomputes from the current values of both. A source that has not
    // emitted yet passes null. The sources are only observed while the result is active.
    result.addSource(this) { result.value = map.invoke(this.value, other.value) }
    result.addSource(other) { result.value = map.invoke(this.value, other.value) }

    return result
}

/**
 * An empty Optional becomes null.
 */
fun <Type> LiveData<Optional<Type>>.mapOptionalToNullable(): LiveData<Type?> =
    this.map {
        it.getOrNull()
    }
