/*
 * Pairs one listener with the request and notifyID it registered for, and carries the result from
 * CacheManager's delivery step to the callback. Equality covers request, notifyID, thread flag and
 * listener, so CacheManager's HashSets treat repeated identical registrations as one.
 */
package com.renretec.mag.cache;

import org.apache.http.util.LangUtils;

/**
 * 回调代理对象，持有通知回调接口
 */
public final class CacheNote {
    final RequestInfo mInfo;
    final OnCacheListener mCacheListener;
    final int mNotifyID;
    /**
     * Whether the registering thread had a Looper; this decides between posting and a direct call.
     */
    final boolean mInUIThread;
    /**
     * Mutable and left out of equals and hashCode, so filling it in does not move the note within
     * a HashSet.
     */
    Object mResult;

    CacheNote(RequestInfo req, int notifyID, OnCacheListener cacheListener, boolean inUIThread) {
        mInfo = req;
        mNotifyID = notifyID;
        mCacheListener = cacheListener;
        mInUIThread = inUIThread;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // A non-CacheNote argument fails the cast and a null one fails on field access; both
        // exceptions are caught and give false.
        try {
            CacheNote note = (CacheNote) o;
            return LangUtils.equals(mInfo, note.mInfo) && mNotifyID == note.mNotifyID
                    && mInUIThread == note.mInUIThread
                    && LangUtils.equals(mCacheListener, note.mCacheListener);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with null-safe LangUtils hashing, so equal notes hash
        // alike.
        int hash = LangUtils.hashCode(LangUtils.HASH_SEED, mInfo);
        hash = LangUtils.hashCode(hash, mNotifyID);
        hash = LangUtils.hashCode(hash, mInUIThread);
        hash = LangUtils.hashCode(hash, mCacheListener);
        return hash;
    }

}
