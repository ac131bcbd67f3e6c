/*
 * Holds an error code and message; SimpleResponse builds one only when it is given a non-null
 * message.
 */
package com.brirevik.spire.remote.nativewrapper;

import com.brirevik.spire.remote.RemoteInfo;

/**
 * Details for an error message
 */
public class ResponseError implements RemoteInfo {

    private int code;
    private String message;

    ResponseError(int errorCode, String errorMessage) {
        this.code = errorCode;
        this.message = errorMessage;
    }

    /**
     * Returns the error message text, while getVersion below returns the numeric error code.
     */
    @Override
    public String getLabel() {
        return this.message;
    }

    @Override
    public int getVersion() {
        return this.code;
    }
}
