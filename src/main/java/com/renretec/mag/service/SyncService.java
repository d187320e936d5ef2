/*
 * Runs a background sync of the locally stored like ids. Each intent reads every id through
 * LikeDao and, when there are any, registers a sync-like request with the shared CacheManager
 * under a fixed request id. An optional ResultReceiver passed in the intent gets STATUS_RUNNING
 * first, then STATUS_ERROR with the exception text on failure, then STATUS_FINISHED. Without a
 * receiver, the work is skipped when the auto-sync preference is off.
 */
package com.renretec.mag.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.OnCacheListener;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.util.PreferenceManager;

import java.util.ArrayList;

public class SyncService extends IntentService {

    private static final String TAG = "SyncService";

    public final static String EXTRA_STATUS_RECEIVER = "com.renretec.mag.extra.STATUS_RECEIVER";

    public static final int STATUS_RUNNING = 0x1;
    public static final int STATUS_ERROR = 0x2;
    public static final int STATUS_FINISHED = 0x3;

    /** 设置中的自动同步：关闭时只在有人等待结果（STATUS_RECEIVER）时同步 */
    public static final String KEY_AUTO_SYNC = "auto_sync";

    /**
     * Fixed id under which the like sync is registered with CacheManager.
     */
    private final int REQUEST_ID_SYNC_LIKES = 1;

    private CacheManager mCacheManager;

    public SyncService() {
        super("SyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The manager is fetched in onCreate so it is set before onHandleIntent runs.
        mCacheManager = CacheManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        // A missing preference counts as enabled (default true), so a call without a receiver
        // still syncs unless auto sync was turned off.
        if (receiver == null && !PreferenceManager.getInstance(this).getSharedBoolean(KEY_AUTO_SYNC, true)) {
            return;
        }
        if (receiver != null) {
            receiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }

        try {
            // get all like ids
            LikeDao likeDao = new LikeDao(getApplicationContext());
            ArrayList<String> likeIds = likeDao.getAllLikeIdsAsList();

            // With null or empty ids nothing is registered, but a receiver still gets
            // STATUS_FINISHED.
            if (likeIds != null && (!likeIds.isEmpty())) {
                // prepare sync
                OnCacheListener cacheListener = new OnCacheListener() {
                    @Override
                    public void onCacheSuccess(int reqId, RequestInfo requestInfo, Object result) {
                    }

                    @Override
                    public void onCacheFailed(int reqId, RequestInfo requestInfo,
                            CacheException exception) {
                        // Cache failures are reported only to a caller that supplied a receiver,
                        // and success sends nothing.
                        if (receiver == null) {
                            return;
                        }
                        Bundle resultData = new Bundle();
                        resultData.putString(Intent.EXTRA_TEXT, exception.toString());

                        receiver.send(STATUS_ERROR, resultData);
                    }
                };

                // register sync
                mCacheManager.registerSync(REQUEST_ID_SYNC_LIKES,
                        ApiRequest.getSyncLikeRequest(this, likeIds, true), cacheListener);
            }
        } catch (Exception e) {
            // Any exception from reading ids or registering ends up here, so a receiver gets
            // STATUS_ERROR followed by STATUS_FINISHED.
            Log.e(TAG, "Problem while syncing", e);
            if (receiver != null) {
                Bundle resultData = new Bundle();
                resultData.putString(Intent.EXTRA_TEXT, e.toString());

                receiver.send(STATUS_ERROR, resultData);
            }
        }

        if (receiver != null) {
            receiver.send(STATUS_FINISHED, Bundle.EMPTY);
        }
    }
}
