package com.brirevik.spire.common.utils

object VersionComparator {

    /**
     * Compare two dot-delimited version strings. For example 1.3.46 vs 1.3.8.
     * Both version strings must have the same number of delimiters.
     *
     * @returns -1 if [firstVersionString] is newer than [secondVersionString].
     *             0 if versions are the same.
     *             1 if [firstVersionString] is older than [secondVersionString].
     */
    fun compareVersions(firstVersionString: String, secondVersionString: String): Int =
        when {
            firstVersionString == secondVersionString -> 0
            isNewerVersion(firstVersionString, secondVersionString) -> -1
            else -> 1
        }

    /**
     * Returns true if the first non-equal component is numerically greater than the second.
     * Returns false when the component counts differ or a component is not a number.
     */
    fun isNewerVersion(firstVersionString: String, secondVersionString: String): Boolean {
        val firstComponents = firstVersionString.split('.')
        val secondComponents = secondVersionString.split('.')

        checkCondition(firstComponents.size == secondComponents.size,
                "Version strings must have the same number of components") ?: return false

        for (index in 0 until firstComponents.size) {
            try {
                val currentVal = Integer.parseInt(firstComponents[index])
                val compareVal = Integer.parseInt(secondComponents[index])
                when {
                    currentVal > compareVal -> return true
                    currentVal < compareVal -> return false
                    else -> Unit // Do nothing
                }
            } catch (e: Exception) {
                zerror("Failed to convert version component to integer: $e")
                return false
            }
        }

        return false
    }
}

typealias VersionUtils = VersionComparator
