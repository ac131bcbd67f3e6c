/*
 * Backs both SelectionEvents streams with PublishProcessors and returns the same instance on every
 * access. These processors replay nothing, so a subscriber only sees events emitted after it
 * subscribes.
 */
package com.brirevik.spire.project.model

import io.reactivex.processors.PublishProcessor

class ViewStateSubjects : SelectionEvents {
  private val waveformUpdatedSubject = PublishProcessor.create<Unit>()
  private val selectedTrackIconSubject = PublishProcessor.create<SelectedTrackIconResult>()

  override val selectionCleared: PublishProcessor<Unit>
    get() = waveformUpdatedSubject

  override val trackIconSelected: PublishProcessor<SelectedTrackIconResult>
    get() = selectedTrackIconSubject
}
