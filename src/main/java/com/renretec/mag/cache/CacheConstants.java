package com.renretec.mag.cache;

import android.os.Environment;

public interface CacheConstants {

    /** 外部存储上的缓存下载目录 */
    public static final String DEFAULT_DL_SUBDIR = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.renretec.mag.lady/cache";
}
