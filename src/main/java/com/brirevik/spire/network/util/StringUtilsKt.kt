/*
 * String helpers for counting words and adding or removing double quotes.
 */
package com.brirevik.spire.network.util

fun String.computeNumberOfWords(): Int {
    var wordCount = 0
    // Starting from a space counts a leading word: "a  b" gives 2, while "" and "   " give 0.
    var prevChar = ' '

    for (char in this) {
        if (prevChar.isWhitespace() && !char.isWhitespace()) {
            wordCount++
        }
        prevChar = char
    }

    return wordCount
}

fun String.stripDoubleQuotes(): String {
    // Removes every quote, not just the outer pair.
    return this.replace("\"", "")
}

fun String.addOuterDoubleQuotes(): String {
    return "\"$this\""
}

fun String.endsWithAny(strings: List<String>, ignoreCase: Boolean = false): Boolean {
    return strings.any { this.endsWith(it, ignoreCase) }
}
