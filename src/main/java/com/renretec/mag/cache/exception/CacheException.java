package com.renretec.mag.cache.exception;

public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    private final CacheError mError;

    public CacheException(CacheError error) {
        super(error.mMessage);
        mError = error;
    }

    public CacheException(int errorCode, String message, String response) {
        this(new CacheError(errorCode, message, response));
    }

    public int getErrorCode() {
        return mError.mErrorCode;
    }

    @Override
    public String toString() {
        return "CacheException [" + mError.mErrorCode + "] " + mError.mMessage;
    }
}
