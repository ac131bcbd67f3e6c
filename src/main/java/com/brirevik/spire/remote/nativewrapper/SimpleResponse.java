package com.brirevik.spire.remote.nativewrapper;

import androidx.annotation.Keep;

/**
 * Simple response format for defining error or success states
 */
@SuppressWarnings("unused")
public class SimpleResponse {

    /**
     * error stays null whenever native code passes a null message, even when success is false.
     */
    private boolean success;
    private ResponseError error;

    @Keep
    public SimpleResponse(boolean success, int errorCode, String shortErrorMesasge) {
        this.success = success;
        if (shortErrorMesasge != null) {
            // Only set an error if one is actually provided
            this.error = new ResponseError(errorCode, shortErrorMesasge);
        }
    }

    /**
     * Can return null. An errorCode that arrives without a message is dropped, so callers must
     * null-check before reading the code.
     */
    public ResponseError getError() {
        return this.error;
    }

    public boolean isSuccess() {
        return this.success;
    }
}
