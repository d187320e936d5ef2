/*
 * Reports which registered activities and fragments get garbage-collected. Each registry call
 * wraps the object in a phantom reference tied to a shared queue and stores a readable name keyed
 * by that reference. It then lazily starts one timer. Every two seconds the timer task forces a
 * GC, takes at most one enqueued reference to log as freed, and logs every remaining name as a
 * possible leak. stop cancels the timer, and the next registry call starts a new one.
 */
package com.renretec.mag.debug;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class MemoryMonitor {

    private static final String TAG = MemoryMonitor.class.getSimpleName();

    /**
     * A phantom reference lands here once its object has been collected; the timer task polls it.
     */
    private static final ReferenceQueue<Object> mReferenceQueue = new ReferenceQueue<Object>();

    /**
     * Holding the references here keeps them strongly reachable until polled, since a reference
     * that is itself collected is never enqueued; values are the log names.
     */
    private static final Map<PhantomReference<Object>, String> mReferenceMap = Collections.synchronizedMap(new HashMap<PhantomReference<Object>, String>());

    private static Timer mTimer = null;

    public static void registry(Activity activity) {
        String name = new StringBuilder(activity.toString()).append(".").append(activity.hashCode()).toString();
        PhantomReference<Object> ref = new PhantomReference<Object>(activity, mReferenceQueue);
        mReferenceMap.put(ref, name);
        Log.d(TAG, "Activity created: " + name);
        doHandleTask();
    }

    public static void registry(Fragment fragment) {
        String name = new StringBuilder(fragment.toString()).append(".").append(fragment.hashCode()).toString();
        PhantomReference<Object> ref = new PhantomReference<Object>(fragment, mReferenceQueue);
        mReferenceMap.put(ref, name);
        Log.d(TAG, "Fragment created: " + name);
        doHandleTask();
    }

    public static void stop() {
        if (mTimer != null) {
            try {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Synchronized so concurrent registrations create a single timer; the task runs at once and
     * then every 2000 ms.
     */
    private static synchronized void doHandleTask() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new MemoryMonitorTask(), 0, 2000);
        }
    }

    /**
     * Forces a GC, logs a registered object whose phantom reference was enqueued as freed,
     * and the registered objects still held as possible leaks.
     */
    private static class MemoryMonitorTask extends TimerTask {

        @Override
        public void run() {
            System.gc();
            // Only one reference is taken per tick, so several collected objects are reported over
            // successive runs.
            Reference<? extends Object> ref = mReferenceQueue.poll();
            // Iterating values() of a synchronized map requires holding the map's own lock.
            synchronized (mReferenceMap) {
                if (ref != null) {
                    Log.d(TAG, "freed: " + mReferenceMap.remove(ref));
                }
                Log.d(TAG, "may be leaks: " + mReferenceMap.values());
            }
        }
    }
}
