/*
 * Holds a gain stream that starts at 1 and replays its latest value to each new subscriber.
 */
package com.brirevik.spire.project.model

import io.reactivex.processors.BehaviorProcessor

class GainParameter {

    val gain = BehaviorProcessor.createDefault(1F)
}
