package com.brirevik.spire.factory

import com.brirevik.spire.project.model.ProjectListItemModel

// Orders project list items by their key, largest first.
class ReverseKeyComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped so larger keys sort first; both must be ProjectListItemModel or the
     * cast throws.
     */
    override fun compare(a: T, b: T) = compareValues((b as ProjectListItemModel).simpleProjectModel.sortKey, (a as ProjectListItemModel).simpleProjectModel.sortKey)
}
