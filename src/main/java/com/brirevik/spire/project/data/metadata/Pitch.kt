/*
 * Enum of the twelve pitch names C through B, each with a short string symbol in which sharps end
 * in a lowercase s.
 */
package com.brirevik.spire.project.data.metadata

import com.brirevik.spire.common.utils.zerror

enum class Pitch(val symbol: String) {
    C("C"),
    C_S("Cs"),
    D("D"),
    D_S("Ds"),
    E("E"),
    F("F"),
    F_S("Fs"),
    G("G"),
    G_S("Gs"),
    A("A"),
    A_S("As"),
    B("B");

    companion object {
        /**
         * Matches the exact, case-sensitive symbol, so "C#" misses, calls zerror and returns null.
         */
        fun fromSymbol(value: String): Pitch? = values().find { it.symbol == value } ?: run {
            zerror("Unknown pitch $value")
            null
        }
    }
}
