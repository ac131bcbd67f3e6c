package com.brirevik.spire.q.share.zip

import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.sharing.state.ShareError

/**
 * Listener to provide feedback on internal step handlers and provide results back to the pipeline.
 */
interface StepListener {

    /**
     * Notify executer that sharing failed
     */
    fun onFailure(error: ShareError)

    /**
     * Notify executer of success and pass data into result
     */
    fun onSuccess(shareStepData: ShareStepData)

    /**
     * Notify executer of sharing cancelation
     */
    fun onCanceled()

    /**
     * Notify executer of the progress of the transfer
     */
    fun onProgress(progress: Float)

}
