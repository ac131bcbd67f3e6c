/*
 * Shorthand top-level aliases for two TrackIcon values.
 */
package com.brirevik.spire.project.ui.trackicons

val trackNumberIcon = TrackIcon.TRACK_NUMBER

val otherIcon = TrackIcon.OTHER
