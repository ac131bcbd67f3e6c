/*
 * Lists known features, each tied to its key in the flag map.
 */
package com.brirevik.spire.remote.features

enum class Feature(val key: String) { ENABLE_PINK_NOISE_MATCH_EQ("pink_noise_match_eq_enabled") }
