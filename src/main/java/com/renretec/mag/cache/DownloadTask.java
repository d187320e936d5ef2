/*
 * Runs one cache download on a worker thread and reports the result to the CacheManager. start
 * hands a CacheFutureTask that wraps this runnable to ThreadManager, and cancel acts on that same
 * task. run checks the network, resolves the uri through Helpers, downloads with Downloader, then
 * calls onDownloadSuccess or onDownloadFailed.
 */
package com.renretec.mag.cache;

import android.content.Context;

import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.util.NetworkUtil;

import java.io.File;

public class DownloadTask implements Runnable {
    private final Context mContext;

    private final CacheManager mCacheManager;

    final RequestInfo mTaskInfo;

    private final CacheFutureTask mTask;

    protected DownloadTask(Context mContext, CacheManager manager, RequestInfo info) {
        if (mContext == null || manager == null || info == null)
            throw new IllegalArgumentException();
        this.mContext = mContext;
        this.mCacheManager = manager;
        this.mTaskInfo = info;

        // The task is built once with a null result, so start and cancel always act on the same
        // wrapped task.
        mTask = new CacheFutureTask(this, null);
    }

    void cancel() {
        // Passes true, asking the wrapped task to interrupt a download that is already running.
        mTask.cancel(true);
    }

    RequestInfo getTaskInfo() {
        return mTaskInfo;
    }

    public void run() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // first check the uri, if needed, decode the uri
            String uri = Helpers.decodeUrl(mContext, mCacheManager, mTaskInfo);

            Downloader downloader = new Downloader(mContext);
            File downloadedFile = downloader.downloadFile(mTaskInfo, uri);
            // A download counts as success only if the file exists and is non-empty; a zero-length
            // file goes to onDownloadFailed.
            if (downloadedFile != null && downloadedFile.exists() && downloadedFile.length() > 0) {
                mCacheManager.onDownloadSuccess(mTaskInfo, downloadedFile);
            } else {
                mCacheManager.onDownloadFailed(mTaskInfo);
            }
        } else {
            // With no network the download is never attempted, and the failure carries code -8.
            CacheException error = new CacheException(-8,
                    "network is not available", null);
            mCacheManager.onDownloadFailed(mTaskInfo, error);
        }
    }

    protected void start() {
        ThreadManager.exec(mTask);
    }
}
