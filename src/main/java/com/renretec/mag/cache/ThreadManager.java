/*
 * Runs cache tasks on a shared thread pool whose waiting queue is ordered by the type of resource
 * each task fetches. exec hands a CacheFutureTask to the executor. While all core threads are
 * busy, queued tasks are taken in the order RunnableComparator sets from sTypeMap, so api requests
 * wait less than raw, image and unknow ones.
 */
package com.renretec.mag.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manager of cache task thread executor.
 */
public class ThreadManager {

    private static final int CORE_POOL_SIZE = 5;

    private static final int MAXI_POOL_SIZE = 128;

    private static final int KEEP_ALIVE = 10;

    static final HashMap<ResType, Integer> sTypeMap;

    private static final Comparator<Runnable> sComparator;

    private static final BlockingQueue<Runnable> sWorkQueue;

    private static final ThreadFactory sThreadFactory;

    private static final ThreadPoolExecutor sExecutor;

    /**
     * Submits a cache task to the executor.
     * 
     * @param task the cache task to run.
     */
    static void exec(CacheFutureTask task) {
        sExecutor.execute(task);
    }

    static {
        /* initialize sTypeMap; a lower value runs earlier */
        sTypeMap = new HashMap<ResType, Integer>();
        sTypeMap.put(ResType.api, 0);
        sTypeMap.put(ResType.raw, 1);
        sTypeMap.put(ResType.image, 2);
        sTypeMap.put(ResType.unknow, 3);
        // Tasks without a type rank with api. Every ResType value and null have an entry, so the
        // unboxing in compare never meets a missing key.
        sTypeMap.put(null, 0);

        sComparator = new RunnableComparator();
        // KEEP_ALIVE also serves as the queue's initial capacity. A PriorityBlockingQueue grows
        // without bound, so the executor keeps queuing tasks rather than starting threads beyond
        // the five core ones.
        sWorkQueue = new PriorityBlockingQueue<Runnable>(KEEP_ALIVE, sComparator);
        sThreadFactory = new DefaultThreadFactory();
        sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXI_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
    }

    static class DefaultThreadFactory implements ThreadFactory {

        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 over the life of the pool: CacheTask #1, CacheTask #2,
            // and so on.
            return new Thread(r, "CacheTask #" + mCount.getAndIncrement());
        }
    }

    static class RunnableComparator implements Comparator<Runnable> {

        public int compare(Runnable object1, Runnable object2) {
            int res = 0;
            // Only pairs of CacheFutureTasks are ranked, and any other pair compares equal. For
            // example, an image task (2) against an api task (0) gives 2 - 0 = 2, so the api task
            // leaves the queue first.
            if (object1 instanceof CacheFutureTask && object2 instanceof CacheFutureTask) {

                DownloadTask opa = ((CacheFutureTask) object1).getTask();
                DownloadTask opb = ((CacheFutureTask) object2).getTask();
                int ta = sTypeMap.get(opa.mTaskInfo.mType);
                int tb = sTypeMap.get(opb.mTaskInfo.mType);

                res = ta - tb;
            }
            return res;
        }

    }
}
