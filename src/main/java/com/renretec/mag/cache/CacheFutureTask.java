package com.renretec.mag.cache;

import java.util.concurrent.FutureTask;

/**
 * FutureTask that keeps its DownloadTask, so the executor can order tasks by type.
 */
public class CacheFutureTask extends FutureTask<Object> {

    private final DownloadTask mTask;

    public CacheFutureTask(DownloadTask task, Object result) {
        super(task, result);
        mTask = task;
    }

    public DownloadTask getTask() {
        return mTask;
    }
}
