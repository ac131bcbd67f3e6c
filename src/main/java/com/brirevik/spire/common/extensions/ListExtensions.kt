/*
 * Index lookups that give null instead of -1, plus grouping of list items into a map of lists by a
 * computed key.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror

fun <Type> List<Type>.indexOfFirstOrNull(predicate: (Type) -> Boolean): Int? =
    indexOfFirst(predicate).let { index -> if (index >= 0) index else null }

fun <Type> List<Type>.indexOfOrNull(element: Type): Int? =
    indexOf(element).let { index -> if (index >= 0) index else null }

/**
 * Groups items by key and keeps their list order. mutableMapOf keeps keys in first-seen order. For
 * example, ["ab","ac","b"] keyed by first character gives {a=[ab, ac], b=[b]}.
 */
fun <ListValueType, KeyType> List<ListValueType>.partition(
    keyGetter: (ListValueType) -> KeyType
): Map<KeyType, List<ListValueType>> {
    val partitionedMap: MutableMap<KeyType, List<ListValueType>> = mutableMapOf()

    map {listItem -> Pair(keyGetter.invoke(listItem), listItem)}
        .forEach { (key, listItem) ->
            partitionedMap.putIfAbsent(key, mutableListOf())
            partitionedMap[key]?.let {
                (it as MutableList).add(listItem)
            } ?: zerror("The list for $key should've existed")
        }

    return partitionedMap
}
