/*
 * A SimpleResponse that also carries a string value alongside the success flag and the optional
 * error.
 */
package com.brirevik.spire.remote.nativewrapper;

import androidx.annotation.Keep;

/**
 * A message response with value returned
 * as a String.
 */
@SuppressWarnings("unused")
public class MessageResponse extends SimpleResponse {

    private String responseMessage;

    @Keep
    public MessageResponse(boolean success, int errorCode, String errorMessage, String responseMessage) {
        super(success, errorCode, errorMessage);
        this.responseMessage = responseMessage;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

}
