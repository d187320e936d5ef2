package com.renretec.mag.cache;

import android.content.Context;

/**
 * Interface to translate url into recognizable address.
 */
public interface IUrlTranslator {

    /**
     * Url decoding method, you can use this method to transfer a key into url.
     * 
     * @param context
     * @param reqInfo
     */
    void decodeUrl(Context context, RequestInfo reqInfo);
}
