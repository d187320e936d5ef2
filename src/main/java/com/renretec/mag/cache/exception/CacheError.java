package com.renretec.mag.cache.exception;

/**
 * Error of a cache request: code, message and the server's response.
 * <p>
 * -1 illegal response, -5 unable to parse response, -7 login failed, -8 network not available.
 */
public class CacheError {

    public final int mErrorCode;

    public final String mMessage;

    public final String mResponse;

    public CacheError(int errorCode, String message, String response) {
        mErrorCode = errorCode;
        mMessage = message;
        mResponse = response;
    }
}
