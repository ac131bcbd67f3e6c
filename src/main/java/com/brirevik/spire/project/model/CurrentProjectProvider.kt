/*
 * Declares an observable optional that holds whichever project is current, or is empty.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.h.rx.ReadableValue
import java.util.Optional

interface CurrentProjectProvider {
  val currentProject: ReadableValue<Optional<ProjectState2>>
}
