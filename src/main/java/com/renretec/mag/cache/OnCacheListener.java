package com.renretec.mag.cache;

import com.renretec.mag.cache.exception.CacheException;

/**
 * Callback interface for requests.
 */
public interface OnCacheListener {

    /**
     * Called when the request succeeded.
     * 
     * @param status
     * @param reqInfo
     * @param result
     */
    public void onCacheSuccess(int status, RequestInfo reqInfo, Object result);

    /**
     * Called when the request failed
     * 
     * @param status
     * @param reqInfo
     * @param error
     */
    public void onCacheFailed(int status, RequestInfo reqInfo, CacheException error);

}
