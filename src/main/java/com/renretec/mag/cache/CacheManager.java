/*
 * Fetches resources named by URIs and delivers each result, or a CacheException, to registered
 * OnCacheListener callbacks. Asynchronous registrations and all unregistrations become Task
 * objects in a priority queue, which one lazily started background MainThread drains. For network
 * requests the worker either serves the cache file or hands the note to a DownloadTask, which is
 * shared by every note whose RequestInfo is equal; mTasks and mCacheNotes track these. Finished
 * downloads come back through onDownloadSuccess or onDownloadFailed, which translate the file,
 * record it in the cache and fan the result out to every note for that request. Listeners are
 * called either through a post to the main looper or directly on the delivering thread.
 */
package com.renretec.mag.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.util.FileUtil;
import com.renretec.mag.util.NetworkUtil;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 资源管理器，负责管理各种类型资源的获取和存储缓存管理。
 * 
 * <p>
 * 使用方式： 
 * <ul>
 * <li>使用{@link #getInstance(Context)}获取CacheManager实例，应在UI主线程中获取实例。
 * <li>使用{@link #register(int,RequestInfo, OnCacheListener)}读取或者下载资源。此方法会立即返回，不会阻塞UI主线程。回调在UI主线程中，可以和UI直接交互。
 * <li>使用{@link #registerSync(int,RequestInfo, OnCacheListener)}读取或者下载资源。此方法会阻塞相应的线程，必须在非主线程中调用。
 * <li>使用{@link #unregister(int,RequestInfo, OnCacheListener, boolean)}或者，或者{@link #unregister(int,OnCacheListener, boolean)}无论是{@link #register(int
 * , RequestInfo, OnCacheListener)}还是{@link #registerSync(int, RequestInfo, OnCacheListener)}，都不需要调用此方法。在特殊情况下，如不再需要资源，想要中断下载，则调用此方法。
 * <li>使用{@link #setDataTranslator(IDataTranslator)}设置数据转换器，对于缓存的读取和存储都会调此转换器。
 * <li>使用{@link #setUrlTranslator(IUrlTranslator)}设置URL转换器，此转换器会对请求的URL替换转义。
 * </ul>
 * 
 */
public class CacheManager {

    /**
     * Message codes chosen in _makeCallBack and switched on in handleCallBackMsg.
     */
    private static final int MSG_CACHE_FAILED = 1;
    private static final int MSG_CACHE_FETCHED = 2;
    /**
     * Created by the first register call made from a thread that has a Looper, and bound to the
     * main looper whichever thread creates it; until then it is null and every callback is
     * delivered inline.
     */
    private static CallbackHandler sCallbackHandler = null;
    /**
     * Schemes, compared in lower case, that go through the queue and download path; any other
     * scheme is passed straight to the data translator.
     */
    private static final HashSet<String> sNetworkScheme = new HashSet<String>();
    /**
     * 管理器实例
     */
    private static CacheManager INSTANCE;

    /**
     * 不会出现的notifyid
     */
    private static final int REQUEST_ID_IMPOSSIBLE = -55536;
    /**
     * Orders the task queue by the sTypeMap value of each task's resource type;
     * PriorityBlockingQueue hands out the smallest value first, so a type mapped to 1 is polled
     * before one mapped to 3. Tasks without a RequestInfo, such as an unregister covering all
     * requests, count as 0.
     */
    private static final Comparator<Task> sComparator = new Comparator<Task>() {
        public int compare(Task task1, Task task2) {
            RequestInfo info1;
            // Register tasks carry their request inside the note, while unregister tasks carry it
            // in taskInfo.
            if (task1.addDownloadTask) {
                info1 = task1.note.mInfo;
            } else {
                info1 = task1.taskInfo;
            }
            RequestInfo info2;
            if (task2.addDownloadTask) {
                info2 = task2.note.mInfo;
            } else {
                info2 = task2.taskInfo;
            }
            int info1Priority = info1 == null ? 0 : sTypeMap.get(info1.mType);
            int info2Priority = info2 == null ? 0 : sTypeMap.get(info2.mType);
            return info1Priority - info2Priority;
        }
    };
    static {
        sNetworkScheme.add("http");
        sNetworkScheme.add("ftp");
        sNetworkScheme.add("https");
    }

    /**
     * 上下文
     */
    private final Context mContext;

    /**
     * 待执行的任务队列
     */
    private final PriorityBlockingQueue<Task> mTaskQueue;
    /**
     * 执行中的任务缓存
     */
    private final ConcurrentHashMap<RequestInfo, DownloadTask> mTasks;
    /**
     * 回调缓存
     */
    private final ConcurrentHashMap<RequestInfo, HashSet<CacheNote>> mCacheNotes;
    /**
     * 数据转换器
     */
    private IDataTranslator mDataTranslator;
    /**
     * Background queue worker, created at most once per manager under the manager's lock.
     */
    private Thread mMainThread;
    private IUrlTranslator mUrlTranslator;

    /**
     * Shared with ThreadManager; maps each ResType to the priority value that sComparator reads.
     */
    private static HashMap<ResType, Integer> sTypeMap = ThreadManager.sTypeMap;
    private CacheManager(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context is null,to get the CacheManager,Context is necessary");

        mContext = context;
        // The initial capacity of 10 only sizes the heap; the queue grows without bound.
        mTaskQueue = new PriorityBlockingQueue<Task>(10, sComparator);
        mTasks = new ConcurrentHashMap<RequestInfo, DownloadTask>();
        // Keyed by RequestInfo, so that type's equals and hashCode decide which registrations
        // share one download and one callback set.
        mCacheNotes = new ConcurrentHashMap<RequestInfo, HashSet<CacheNote>>();
    }

    /**
     * 添加待下载或读取的任务
     * 
     * @param cacheNote
     */
    private void addRegisterTask(CacheNote cacheNote) {
        // true marks a register task, which MainThread routes to the cache check or to a download
        // rather than to _unregister.
        Task task = new Task(true);
        task.note = cacheNote;
        mTaskQueue.add(task);
        // Only starts a worker if none exists; a running worker picks the task up within about one
        // 100 ms sleep.
        doHandleTask();
    }

    /**
     * 唤起主线程，以便及时处理
     */
    private void doHandleTask() {
        // The lock keeps two concurrent callers from each starting a worker.
        synchronized (this) {
            if (mMainThread == null) {
                mMainThread = new MainThread();
                mMainThread.start();
            }
        }
    }

    /**
     * 注册一个需要下载的资源。 一般不忙的时候会有后台统一处理线程在执行下载操作。 一个资源可以注册多个回调方法。结果会自动回调所有的注册回调方法。
     * 
     * @param notifyID
     *            一个任意的整形，为区别资源用。这个值相同的才会被同时回调。给其他资源使用时要小心
     * @param request
     *            要下载的资源
     * @param handler
     *            数据获取结果回调方法
     */
    public void register(int notifyID, RequestInfo request, OnCacheListener handler) {
        // Validation throws on the caller's thread before anything is queued; a null request fails
        // here with NullPointerException.
        if (TextUtils.isEmpty(request.mUri)) {
            throw new IllegalArgumentException("The download url is empty.");
        }

        Uri uri = Uri.parse(request.mUri);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            throw new IllegalArgumentException("The download url scheme is empty.");
        }

        // True on any thread with a Looper, not only the main one; such registrations have their
        // callback posted to the main looper, and others get it on the thread that delivers the
        // result.
        boolean inUIThread = Looper.myLooper() != null;
        if (sCallbackHandler == null && inUIThread) {
            sCallbackHandler = new CallbackHandler();
        }
        CacheNote cacheNote = new CacheNote(request, notifyID, handler, inUIThread);
        // Example: a scheme of HTTPS is lowered to https and queued, while a content or file URI
        // is translated and delivered right here on the calling thread.
        if (sNetworkScheme.contains(scheme.toLowerCase())) {
            this.addRegisterTask(cacheNote);
        } else {
            makeCallBack(cacheNote, uri);
        }
    }

    /**
     * 同步请求，会阻塞当前的线程 注意，不可以在主线程中调用此函数
     * 
     * @param notifyID
     * @param request
     * @param handler
     */
    public void registerSync(int notifyID, RequestInfo request, OnCacheListener handler) {
        // Only the main looper is refused; a worker thread with its own Looper may block here.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Can not be invoked registerSync in the Main Thread.");
        }

        if (TextUtils.isEmpty(request.mUri)) {
            throw new IllegalArgumentException("The download url is empty.");
        }

        Uri uri = Uri.parse(request.mUri);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            throw new IllegalArgumentException("The download url scheme is empty.");
        }

        // With inUIThread false, every callback runs directly on this thread before registerSync
        // returns.
        CacheNote cacheNote = new CacheNote(request, notifyID, handler,
                false);
        // The note is never added to mCacheNotes or mTasks, so this request cannot be unregistered
        // and does not share a running DownloadTask.
        if (!sNetworkScheme.contains(scheme.toLowerCase())) {
            makeCallBack(cacheNote, uri);
        } else {
            File cacheFile = CacheFiles.getCacheFile(mContext, this, request);

            // An existing cache file is always used on this path; mUseCache is not consulted.
            if (cacheFile != null && cacheFile.exists()) {
                makeCallBacks(request, cacheFile, cacheNote);
            } else if (NetworkUtil.isNetworkAvailable(mContext)) {
                String url = Helpers.decodeUrl(mContext, this, request);
                Downloader downloader = new Downloader(mContext);

                cacheFile = downloader.downloadFile(request, url);
                // A missing or zero-length file goes through makeCallBacks with null, and the
                // listener receives it as the -5 parse failure.
                if (cacheFile == null || !cacheFile.exists() || cacheFile.length() <= 0) {

                    makeCallBacks(request, null, cacheNote);
                } else {
                    makeCallBacks(request, cacheFile, cacheNote);
                }
            } else {
                // Code -8 marks missing connectivity; the exception reaches the listener without
                // translation or cache insertion.
                CacheException ex = new CacheException(-8,
                        "network is not available", null);
                _makeCallBacks(request, cacheNote, ex);
            }
        }
    }

    /**
     * 转换方法，如果有数据转换器会先调用数据转换器， 需要确保此方法被调用时处于非UI主线程
     * 
     * @param note
     *            回调
     * @param uri
     *            获取的目标文件
     */
    private void makeCallBack(CacheNote note, Uri uri) {
        // Without a translator the result stays null, which _makeCallBack reports as failure -5.
        // The translator runs on whichever thread calls this: the caller for non-network schemes,
        // or MainThread for cache hits.
        Object result = null;
        if (mDataTranslator != null && uri != null) {
            result = mDataTranslator.translator(mContext, note.mInfo, uri);
        }
        _makeCallBack(note, result);
    }

    /**
     * A null note means deliver to every note registered for req; a non-null note means deliver
     * only to that one.
     */
    private void makeCallBacks(RequestInfo req, File targetFile, CacheNote note) {

        // 如申请的资源为空，直接返回
        if (req == null)
            return;

        Object result = null;
        CacheException ex = null;
        if (targetFile != null && mDataTranslator != null)
            result = mDataTranslator.translator(mContext, req, Uri.fromFile(targetFile));

        // A null result skips cache insertion and arrives as failure -5; it comes from a missing
        // file, a missing translator, or a translator returning null.
        if (result != null) {
            // For api responses the translated value must be a String. If checkResponse throws,
            // the result becomes that exception and the file is kept out of the cache.
            if (req.mType == ResType.api) {
                try {
                    Helpers.checkResponse((String) result);
                    CacheFiles.insertCache(mContext, req, targetFile);
                } catch (CacheException e) {
                    ex = e;
                    result = ex;
                }

            } else {
                CacheFiles.insertCache(mContext, req, targetFile);
            }
        }

        _makeCallBacks(req, note, result);
    }

    /**
     * With note null, the note set and task entry for req are removed before any callback runs, so
     * a listener that registers the same request again gets a new note set and DownloadTask.
     * Listeners that are called directly run while this manager's lock is held.
     */
    private void _makeCallBacks(RequestInfo req, CacheNote note, Object result) {

        // 先删除请求
        synchronized (this) {
            if (note != null)
                _makeCallBack(note, result);
            else {
                HashSet<CacheNote> set = mCacheNotes.get(req);
                if (set != null) {
                    _unregister(req, false);
                    mTasks.remove(req);
                    Iterator<CacheNote> iter = set.iterator();

                    while (iter.hasNext()) {
                        note = iter.next();
                        _makeCallBack(note, result);
                    }
                } else {
                    // When no listeners are left, for instance after an unregister without
                    // interrupt, the finished task entry is still dropped.
                    _unregister(req, false);
                    mTasks.remove(req);
                }
            }

        }
    }

    /**
     * A null listener gets nothing. mResult is stored on the note so the handler can read it later
     * through msg.obj.
     */
    private void _makeCallBack(CacheNote note, Object result) {
        if (note.mCacheListener != null) {
            int what;
            if (result == null) {
                note.mResult = new CacheException(-5, "unable parse response", null);
                what = MSG_CACHE_FAILED;
            } else if (result instanceof CacheException) {
                note.mResult = result;
                what = MSG_CACHE_FAILED;
            } else {
                note.mResult = result;
                what = MSG_CACHE_FETCHED;
            }

            // The Message targets sCallbackHandler even on the inline path; there it only carries
            // the note and is recycled right after handling.
            final Message msg = Message.obtain(sCallbackHandler, what, note);
            // Posting needs both a registration from a Looper thread and an existing handler;
            // otherwise the listener runs synchronously on the current thread.
            if (note.mInUIThread && sCallbackHandler != null) {
                msg.sendToTarget();
            } else {
                handleCallBackMsg(msg);
                msg.recycle();
            }

        }
    }

    private void handleCallBackMsg(Message msg) {
        CacheNote note = (CacheNote) msg.obj;
        switch (msg.what) {
            case MSG_CACHE_FAILED:
                // The cast holds because MSG_CACHE_FAILED is chosen only when the result was null
                // (and replaced by a CacheException) or was itself a CacheException.
                note.mCacheListener.onCacheFailed(note.mNotifyID, note.mInfo,
                        (CacheException) note.mResult);
                break;
            case MSG_CACHE_FETCHED:
                note.mCacheListener.onCacheSuccess(note.mNotifyID, note.mInfo, note.mResult);
                break;
        }
    }

    /**
     * Without interrupt, the download keeps running and stays in mTasks although its listeners are
     * gone; the note set is removed either way.
     */
    private void _cleanTask(RequestInfo req, boolean interrupt) {
        DownloadTask task = mTasks.get(req);
        if (task != null && interrupt) {
            task.cancel();
            mTasks.remove(req);
        }
        mCacheNotes.remove(req);
    }

    /**
     * 取消资源的接受方法，如果资源没有下载或者下载结束，此方法无效。 <br>
     * 在Activity或者Fragment的onDetach方法中，最好调用此方法，以免出现NPE异常。
     * 
     * @param notifyID
     *            资源标识ID
     * @param req
     *            资源
     * @param handler
     *            回调接口
     * @param interrupt
     *            是否中断下载,不推荐在主UI线程中调用
     */
    public void unregister(int notifyID, RequestInfo req, OnCacheListener handler, boolean interrupt) {
        // Unregistration is queued rather than done here, so it runs on MainThread in the queue's
        // priority order alongside pending registrations.
        Task task = new Task(false);
        task.notifyID = notifyID;
        task.taskInfo = req;
        task.cacheHandler = handler;
        task.interupt = interrupt;
        mTaskQueue.add(task);
        doHandleTask();
    }

    /**
     * 取消资源的接受方法，如果资源没有下载或者下载结束，此方法无效。 <br>
     * 注意的是，会取消此回调对所有资源的监听，慎用
     * <ul>
     * NPE防范指导：
     * <li>在Activity或者Fragment的onDetach方法中，最好调用此方法，以免出现NPE异常。</li>
     * <li>在Activity或者Fragment的onDetach方法中，最好调用此方法，以免出现NPE异常。</li>
     * <li>在Activity或者Fragment的onDetach方法中，最好调用此方法，以免出现NPE异常。</li>
     * </ul>
     * 
     * @param handler
     *            回调接口
     */
    public void unregister(OnCacheListener handler) {
        // REQUEST_ID_IMPOSSIBLE acts as a wildcard in _unregister: it matches this listener under
        // every notifyID, and downloads are not interrupted.
        this.unregister(REQUEST_ID_IMPOSSIBLE, handler, false);
    }

    /**
     * 取消资源的接受方法，如果资源没有下载或者下载结束，此方法无效。 <br>
     * 注意的是，会取消此回调对所有资源的监听，慎用
     * <ul>
     * NPE防范指导：
     * <li>在Activity或者Fragment的onDetach方法中，最好调用此方法，以免出现NPE异常。</li>
     * <li>在Activity或者Fragment的onDetach方法中，最好调用此方法，以免出现NPE异常。</li>
     * <li>在Activity或者Fragment的onDetach方法中，最好调用此方法，以免出现NPE异常。</li>
     * </ul>
     * 
     * @param notifyID
     *            资源标识ID
     * @param handler
     *            回调接口
     * @param interrupt
     *            是否中断下载,不推荐在主UI线程中调用
     */
    public void unregister(int notifyID, OnCacheListener handler, boolean interrupt) {
        Task task = new Task(false);
        task.notifyID = notifyID;
        // taskInfo stays null, which is how MainThread picks the all-requests _unregister.
        task.cacheHandler = handler;
        task.interupt = interrupt;
        mTaskQueue.add(task);
        doHandleTask();
    }

    /**
     * Removes notes that match both notifyID and listener (by equals). The request's download
     * state is dropped only when no note remains, which includes the case where none was ever
     * registered.
     */
    private void _unregister(int notifyID, RequestInfo req, OnCacheListener handler, boolean interrupt) {
        if ((req == null) || (handler == null))
            throw new IllegalArgumentException();
        synchronized (this) {
            HashSet<CacheNote> hs = mCacheNotes.get(req);
            if ((hs != null) && (hs.size() > 0)) {
                Iterator<CacheNote> iter = hs.iterator();

                while (iter.hasNext()) {
                    CacheNote note = iter.next();
                    if (note.mNotifyID == notifyID && note.mCacheListener.equals(handler)) {
                        iter.remove();
                    }
                }
            }
            // 只有没有其他回调时才清除请求
            if ((hs == null) || hs.isEmpty())
                _cleanTask(req, interrupt);
        }
    }

    /**
     * Walks every request; ConcurrentHashMap's iterator tolerates _cleanTask removing the current
     * entry. Requests whose set was already empty are left untouched.
     */
    private void _unregister(int notifyID, OnCacheListener handler, boolean interrupt) {

        if (handler == null)
            throw new IllegalArgumentException();
        synchronized (this) {
            Set<Map.Entry<RequestInfo, HashSet<CacheNote>>> keys = mCacheNotes.entrySet();
            Iterator<Map.Entry<RequestInfo, HashSet<CacheNote>>> iter = keys.iterator();

            while (iter.hasNext()) {
                Map.Entry<RequestInfo, HashSet<CacheNote>> entry = iter.next();
                RequestInfo key = entry.getKey();
                HashSet<CacheNote> hs = mCacheNotes.get(key);
                if ((hs != null) && (hs.size() > 0)) {
                    Iterator<CacheNote> noteIter = hs.iterator();

                    while (noteIter.hasNext()) {
                        CacheNote note = noteIter.next();
                        // Example: unregister(listener) passes REQUEST_ID_IMPOSSIBLE, so notes for
                        // this listener under notifyID 7 and under 9 are both removed; an explicit
                        // notifyID of 7 removes only the first.
                        if ((notifyID == REQUEST_ID_IMPOSSIBLE || note.mNotifyID == notifyID)
                                && note.mCacheListener.equals(handler)) {
                            // 通过迭代器删除，避免遍历中修改集合
                            noteIter.remove();
                        }
                    }
                    if (hs.isEmpty())
                        _cleanTask(key, interrupt);
                }
            }
        }
    }

    /**
     * Called from _makeCallBacks with interrupt false, where it only drops the note set.
     */
    private void _unregister(RequestInfo req, boolean interrupt) {

        if (interrupt) {
            DownloadTask task = mTasks.get(req);
            if (task != null) {
                task.cancel();
                mTasks.remove(req);
            }
        }
        mCacheNotes.remove(req);
    }

    /**
     * Runs on MainThread for queued registrations. The HashSet collapses a note equal to one
     * already present (same request, notifyID, thread flag and listener), so that listener is
     * called once. An existing DownloadTask for an equal request is reused, and start() is called
     * on it for every note.
     */
    void makeDownloadTask(final CacheNote note) {
        RequestInfo req = note.mInfo;
        synchronized (this) {
            HashSet<CacheNote> set = mCacheNotes.get(req);
            if (set == null) {
                set = new HashSet<CacheNote>();
                mCacheNotes.put(req, set);
            }
            set.add(note);

            DownloadTask task = mTasks.get(req);
            if (task == null) {
                task = new DownloadTask(mContext, this, req);
                mTasks.put(req, task);
            }

            task.start();
        }
    }

    /**
     * Bound to the main looper, so for posted messages handleCallBackMsg and the listener run on
     * the UI thread.
     */
    final class CallbackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            handleCallBackMsg(msg);
        }

        private CallbackHandler() {
            super(Looper.getMainLooper());
        }
    }

    class MainThread extends Thread {

        @Override
        public void run() {
            // Background priority ranks queue work below the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            for (;;) {
                Task task;
                synchronized (CacheManager.this) {
                    // A thread that is no longer the stored mMainThread stops by throwing.
                    if (mMainThread != this) {
                        throw new IllegalStateException("multiple MainThreads in CacheManager");
                    }
                }

                // Checks the queue every 100 ms instead of blocking on take(); an interrupt just
                // restarts the loop.
                if (mTaskQueue.isEmpty()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        continue;
                    }
                } else {
                    // poll cannot return null here, because this loop is the only consumer of
                    // mTaskQueue in this class.
                    task = mTaskQueue.poll();
                    if (task.addDownloadTask) {
                        RequestInfo req = task.note.mInfo;
                        // With mUseCache set, an existing cache file is delivered to this one note
                        // without any download; a missing file falls back to a download.
                        if (req.mUseCache) {
                            File targetFile = CacheFiles.getCacheFile(mContext, CacheManager.this, req);
                            if (targetFile == null || !targetFile.exists())
                                makeDownloadTask(task.note);
                            else
                                makeCallBack(task.note, Uri.fromFile(targetFile));
                        } else {
                            makeDownloadTask(task.note);
                        }
                    } else {
                        // A null taskInfo means the all-requests unregister.
                        if (task.taskInfo == null)
                            CacheManager.this._unregister(task.notifyID, task.cacheHandler, task.interupt);
                        else
                            CacheManager.this._unregister(task.notifyID, task.taskInfo, task.cacheHandler,
                                    task.interupt);
                    }
                }
            }
        }
    }

    /**
     * One queue entry: a register task carries note, and an unregister task carries notifyID,
     * taskInfo, cacheHandler and interupt. The final addDownloadTask flag picks the branch in
     * MainThread.
     */
    class Task {
        private Task(boolean add) {
            addDownloadTask = add;
        }

        // 添加注册相关信息，用于注册
        CacheNote note;
        // 删除注册相关信息，用于注销
        int notifyID;
        RequestInfo taskInfo;
        OnCacheListener cacheHandler;
        boolean interupt;

        final boolean addDownloadTask;
    }

    /**
     * 获取资源缓存管理器实例，该方法需要Context以获取管理器 本方法在UI主线程中执行。
     * 
     * @param context
     *            获取管理器需要上下文信息
     * @return 资源管理器
     */
    public static CacheManager getInstance(Context context) {
        // A new manager, with its own queue and worker, replaces the shared one whenever the
        // caller's application context differs from the stored one. The instance keeps the context
        // passed in, not its application context.
        synchronized (CacheManager.class) {
            if (INSTANCE == null || INSTANCE.mContext.getApplicationContext() != context.getApplicationContext())
                INSTANCE = new CacheManager(context);
        }
        return INSTANCE;
    }

    /**
     * 下载文件失败后触发回调
     * 
     * @param req
     */
    void onDownloadFailed(RequestInfo req) {
        // A null file yields a null result, which every note of req receives as failure -5.
        this.makeCallBacks(req, null, null);
    }

    /**
     * 下载文件失败后触发回调
     * 
     * @param req
     */
    void onDownloadFailed(RequestInfo req, final CacheException ex) {
        // Skips translation and caching; every note of req receives ex.
        this._makeCallBacks(req, null, ex);
    }

    /**
     * 下载文件后触发回调
     * 
     * @param req
     */
    void onDownloadSuccess(RequestInfo req, File file) {
        // The file is translated, cached if translation succeeds, and then delivered to every note
        // for req.
        this.makeCallBacks(req, file, null);
    }
    /**
     * 清除各种缓存
     * 
     * @param where
     * @param args
     */
    public void cleanCache(String where, String[] args) {
        // Removes cache records matching where and args, then deletes the whole app cache
        // directory and the default download subdirectory.
        CacheFiles.removeCache(mContext, where, args);
        FileUtil.deleteFile(mContext.getCacheDir());
        FileUtil.deleteFile(new File(CacheConstants.DEFAULT_DL_SUBDIR));
    }
    /** 清除过期的缓存信息 */
    void cleanExpiredCache() {
        CacheFiles.removeExpiredEntries(mContext);
    }

    /**
     * 设置数据转换器，此转换器作用于缓存的读取和存储。
     * 
     * @param dataTranslator
     */
    public void setDataTranslator(IDataTranslator dataTranslator) {
        this.mDataTranslator = dataTranslator;
    }

    public void setUrlTranslator(IUrlTranslator urlTranslator) {
        mUrlTranslator = urlTranslator;
    }

    /**
     * The only accessor for the URL translator, since this class never applies it itself.
     */
    IUrlTranslator getUrlTranslator() {
        return mUrlTranslator;
    }

}
