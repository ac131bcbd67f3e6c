/*
 * Intersects two inclusive int ranges, so 1..5 and 3..9 give 3..5, and disjoint ranges give empty.
 */
package com.brirevik.spire.common.extensions

infix fun IntRange.intersect(other: IntRange): IntRange = when {
    this.endInclusive < other.start -> IntRange.EMPTY
    other.endInclusive < this.start -> IntRange.EMPTY
    else -> IntRange(maxOf(this.first, other.first), minOf(this.last, other.last))
}
