package com.renretec.mag.cache;

import android.content.Context;
import android.net.Uri;

public interface IDataTranslator {

    /**
     * translator cache response to data.
     * 
     * @param context
     * @param reqInfo
     * @param data
     * @return translated data object
     */
    Object translator(Context context, RequestInfo reqInfo, Uri data);
}
