package com.brirevik.spire.export.internal

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.imports.ShareStepData

/**
 * Represents a sequence of steps that a share process should navigate through.  Call [advance]
 * to move to the next step and [getCurrentStep] to get a reference to the relevant
 * [ProjectImportOption].
 *
 * [advance] returns false if the step you're trying to navigate to is not valid for the inputs
 * provided (as indicated by currently added files in the [ShareStepData]).
 *
 * Note that this is intended to be a single-use object.  You should have distinct instances for
 * distinct sequences.
 */
internal data class ShareProcessStepper(
  private val steps: List<ShareStep>
) {

  var stepIndex = 0
    private set

  var shareStepData = ShareStepData()
    private set

  /**
   * Get the current step, corresponding to the current [stepIndex] index.  If there are no more steps
   * left this will return null.
   */
  fun getCurrentStep() = steps.getOrNull(stepIndex)

  /**
   * The number of steps in this stepper; a simple wrapper around [List.size]
   */
  fun getStepCount() = steps.size

  /**
   * Stores the given [shareStepData] and advances to the next step in the sequence.
   * Returns false if there is no next step or the next step is not valid for the given data.
   */
  fun advance(shareStepData: ShareStepData): Boolean {
    // The data is stored before the bounds check, so it is kept even when this call returns false.
    this.shareStepData = shareStepData
    val nextIndex = stepIndex + 1
    // On the last step (or with an empty list) the index does not move; getCurrentStep keeps
    // returning the last step, or null when the list is empty.
    if (nextIndex >= steps.size) {
      return false
    }
    // The index is committed only after validation, so a failed validation leaves the stepper on
    // the current step.
    val currentStep = steps.getOrNull(nextIndex)
    if (currentStep == null) {
      zerror("Must have a current step to go to the next one")
      return false
    }
    // Local and remote paths count together: 1 local plus 2 remote gives 3, which is checked
    // against the step's channel layout.
    val currentFileCount = shareStepData.localFilePaths.size + shareStepData.remoteFilePaths.size
    val validation = currentStep.channelLayout.supportsChannelCount(currentFileCount)
    if (!validation) {
      zerror("Invalid input paths for step $currentStep")
      return false
    }
    stepIndex = nextIndex
    return true
  }
}
