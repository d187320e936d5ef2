package com.renretec.mag.cache;

/**
 * A row of the cache table.
 */
public class CacheInfo {
    public String url;
    public String filePath;
    public long expires;
    public long updateTime;
    public long accessTime;
}
