package com.brirevik.spire.playback

/*
 * The initial input states, used until the remote side reports its own.
 */

/** The default state of the input monitoring switches. */
val INPUT_MONTIORING_ON_DEFAULT = listOf(true, true)

/** The default input gains. */
val INPUT_GAINS_DEFAULT = listOf(0.0f, 0.0f)
