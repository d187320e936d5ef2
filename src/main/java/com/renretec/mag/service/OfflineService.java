/*
 * Downloads content for offline reading in the background: for each queued Offline item it fetches
 * two pages of posts, then every image those posts reference, and reports progress. It is driven
 * by broadcasts with a "command" extra received by mReceiver, and it answers with broadcasts to
 * the activity's action, while a status-bar notification shows completed and total items. Items
 * are handled one at a time. startDownloadApi picks the first waiting item, downloadApi registers
 * its page requests, and mOnCacheListener collects image ids until both pages have arrived.
 * MultiImageLoader's completion then calls back into startDownloadApi for the next item. When no
 * waiting item is left, the service posts a completion notification, broadcasts CMD_COMPLETE and
 * stops itself.
 */
package com.renretec.mag.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.OnCacheListener;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Offline;
import com.renretec.mag.model.Post;
import com.renretec.mag.ui.OfflineActivity;
import com.renretec.mag.ui.UIConstants;
import com.renretec.mag.ui.util.OfflineHelpers;
import com.renretec.mag.util.ImageCache;
import com.renretec.mag.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Commands can only arrive after onCreate has registered mReceiver, so the service must be running
 * before a CMD_START broadcast is sent.
 */
public class OfflineService extends Service {

    private static final String TAG = OfflineService.class.getSimpleName();
    
    /**
     * Values of the "command" extra: start, stop, return_list and change_status are received here,
     * while sync, complete and return_list are sent back.
     */
    public static final String CMD_START = "start";
    public static final String CMD_STOP = "stop";
    public static final String CMD_SYNC = "sync";
    public static final String CMD_COMPLETE = "complete";
    public static final String CMD_RETURN_LIST = "return_list";
    public static final String CMD_CHANGE_STATUS = "change_status";

    /**
     * EXTRA_ITEMS carries an ArrayList of Offline items in both directions; EXTRA_ITEM carries one
     * Offline whose status is copied by CMD_CHANGE_STATUS.
     */
    public static final String EXTRA_ITEMS = "com.renretec.mag.extra.items";
    public static final String EXTRA_ITEM = "com.renretec.mag.extra.item";
    
    /**
     * Separate ids let the progress notification and the completion notification be shown and
     * cancelled independently.
     */
    private final int NOTIFICATION_ID_DOWNLOAD = 2561;
    private final int NOTIFICATION_ID_COMPLETE = 2562;

    private NotificationManager mNotificationManager;

    /**
     * Passed to CacheManager.register, but the listeners here ignore the id, so pages are told
     * apart only by counting answers.
     */
    private final int REQUEST_ID_API_PAGE1 = 1;
    private final int REQUEST_ID_API_PAGE2 = 2;
    private final int REQUEST_ID_IMAGE     = 3;

    private CacheManager mCacheManager;
    /**
     * Items in download order; their mStatus fields are the shared progress state drawn in the
     * notification and broadcast to the activity.
     */
    private ArrayList<Offline> mList;
    private ArrayList<Image> mImageList;

    /**
     * Set by CMD_STOP and cleared only by CMD_START; while true, startDownloadApi does nothing and
     * sendCommand sends nothing.
     */
    private boolean mIsStop = false;
    /**
     * Pages of the current item answered so far.
     */
    private int mCurrentPageCount = 0;

    private Offline mCurrentItem = null;
    /**
     * Requests issued for the current item only; emptied when the next item starts, so answers
     * still arriving for an earlier item are ignored.
     */
    private final ArrayList<RequestInfo> mCurrentRequests = new ArrayList<RequestInfo>();

    private OnCacheListener mOnCacheListener = new OnCacheListener() {
        @Override
        public void onCacheSuccess(int reqId, RequestInfo requestInfo, Object result) {
            // a late answer for an item that was already left
            if (!mCurrentRequests.contains(requestInfo)) {
                return;
            }
            Offline item = getCurrentDownloadItem();
            // The result is parsed as post-list text; a null list is treated like a failed
            // request.
            List<Post> posts = ApiResult.getPostList((String) result);
            
            // an empty page (a tag with fewer posts than a page) is fetched too
            if (posts != null) {
                for (Post p : posts) {
                    // list image
                    if (p.mImageArray != null && p.mImageArray.length > 0) {
                        // A post with images adds its first image at list size plus every image at
                        // content size; images a and b give three entries: list a, content a,
                        // content b. Posts without images add nothing.
                        mImageList.add(new Image(Image.TYPE_LIST, p.mImageArray[0].mId));    
                    
                        // content image
                        for (Post.PostImage image : p.mImageArray) {
                            mImageList.add(new Image(Image.TYPE_CONTENT, image.mId));
                        }
                    }
                }
    
                mCurrentPageCount++;
    
                // double page count
                if (mCurrentPageCount == (Integer) requestInfo.mObject) {
                    // mObject is 2 for every page request built here, so whichever page succeeds
                    // second starts the image download for the whole item.
                    startDownloadImage(mImageList);
                }
    
            } else {
                // The item fails and the queue moves on; the other page's answer is dropped later
                // because startDownloadApi clears mCurrentRequests.
                item.mStatus = Offline.STATUS_DOWNLOAD_ERROR;
                sendSyncCommand();
                startDownloadApi();
            }
        }

        @Override
        public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException exception) {
            if (!mCurrentRequests.contains(requestInfo)) {
                return;
            }
            Offline item = getCurrentDownloadItem();
            // A failure of either page fails the whole item.
            item.mStatus = Offline.STATUS_DOWNLOAD_ERROR;
            sendSyncCommand();
            startDownloadApi();
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no command or a blank one are ignored.
            String cmd = intent.getStringExtra("command");
            if (StringUtil.isEmptyOrWhitespace(cmd)) {
                return;
            }

            if (cmd.equals(CMD_START)) {
                mIsStop = false;

                // get intent items
                @SuppressWarnings("unchecked")
                ArrayList<Offline> list = (ArrayList<Offline>) intent.getSerializableExtra(EXTRA_ITEMS);
                mList.clear();
                // The sent items replace the queue's contents; only those in STATUS_DOWNLOAD_WAIT
                // will be fetched.
                mList.addAll(list);
                
                // start download
                startDownloadApi();

            } else if (cmd.equals(CMD_STOP)) {
                // Set first, so a completion callback arriving later cannot start another item or
                // broadcast.
                mIsStop = true;
                cancelDownNotification();
                mCacheManager.unregister(mOnCacheListener);
                stopSelf();
                
            } else if (cmd.equals(CMD_RETURN_LIST)) {
                // Answers with the current list under the same command name.
                sendCommand(CMD_RETURN_LIST, getItemsExtras());

            } else if (cmd.equals(CMD_CHANGE_STATUS)) {
                Offline item = (Offline) intent.getSerializableExtra(EXTRA_ITEM);
                // Matches by mId and copies only the status; an unknown id changes nothing, though
                // the notification is still redrawn.
                for (Offline o : mList) {
                    if (o.mId.equals(item.mId)) {
                        o.mStatus = item.mStatus;
                        break;
                    }
                }

                updateDownNotification();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // register reciever
        IntentFilter filter = new IntentFilter("leho.intent.action.OfflineService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare whether other apps may send to it; here
            // only this app's broadcasts are accepted.
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        
        mCacheManager = CacheManager.getInstance(getApplicationContext());

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // create list and pool
        mList = new ArrayList<Offline>();
        mImageList = new ArrayList<Image>();
        
        // Removes a completion notice left from an earlier run.
        cancelCompleteNotification();
    }

    @Override
    public void onDestroy() {
        // unregister
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
        // Only a hint to the runtime to collect garbage.
        System.gc();
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through broadcasts.
        throw new UnsupportedOperationException("Cannot bind to Offline Download Service");
    }

    /**
     * Redraws the progress notification from the statuses in mList; runs when each item starts and
     * when the activity changes a status.
     */
    private void updateDownNotification() {
        Notification n = new Notification();
        n.icon = android.R.drawable.stat_sys_download;
        n.flags |= Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews("com.renretec.mag.lady", R.layout.status_bar_ongoing_event_progress_bar);
        contentView.setTextViewText(R.id.description, "");
        contentView.setTextViewText(R.id.title, getString(R.string.notification_downloading));

        // Counts items whose status enables download, and the completed ones among them. With four
        // enabled and one complete, the bar shows 1 of 4 and the text "1/4"; an empty list gives
        // "0/0".
        int total = 0, complete = 0;
        for (Offline item : mList) {
            if (OfflineHelpers.isDownloadEnable(item.mStatus)) {
                total++;
                if (OfflineHelpers.isDownloadComplete(item.mStatus)) {
                    complete++;
                }
            }
        }

        contentView.setProgressBar(R.id.progress_bar, total, complete, false);
        contentView.setTextViewText(R.id.progress_text, complete + "/" + total);

        contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_notification);
        n.contentView = contentView;

        Intent notificationIntent = new Intent(this, OfflineActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed because the activity is started from a service context.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        n.contentIntent = contentIntent;

        n.when = System.currentTimeMillis();
        mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, n);
    }

    private void updateCompleteNotification() {
        Notification n = new Notification();

        n.icon = android.R.drawable.stat_sys_download_done;
        // Dismissed when tapped.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView = new RemoteViews("com.renretec.mag.lady", R.layout.status_bar_latest_event_content);
        contentView.setTextViewText(R.id.description, getString(R.string.notification_download_success));
        contentView.setTextViewText(R.id.title, getString(R.string.app_name));
        contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_notification);
        n.contentView = contentView;

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        n.contentIntent = contentIntent;

        n.when = System.currentTimeMillis();
        mNotificationManager.notify(NOTIFICATION_ID_COMPLETE, n);
    }

    private void cancelDownNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
    }

    private void cancelCompleteNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID_COMPLETE);
    }

    private void sendCommand(String cmd) {
        sendCommand(cmd, null);
    }
    
    private void sendCommand(String cmd, Bundle extras) {
        // Nothing is sent once stopped, so the activity gets no sync or complete after CMD_STOP.
        if (!mIsStop) {
            Intent intent = new Intent("leho.intent.action.OfflineActivity");
            // setPackage limits delivery to receivers in that package.
            intent.setPackage("com.renretec.mag.lady");
            intent.putExtra("command", cmd);
            if (extras != null) {
                intent.putExtras(extras);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Sends the whole list so the activity can refresh every item's status.
     */
    private void sendSyncCommand() {
        sendCommand(CMD_SYNC, getItemsExtras());
    }
    
    private Bundle getItemsExtras() {
        Bundle extras = new Bundle();
        // Every Offline in the list must be serializable for the broadcast extras to be written.
        extras.putSerializable(EXTRA_ITEMS, mList);
        return extras;
    }
    
    /**
     * The item chosen by startDownloadApi; null until the first start.
     */
    private Offline getCurrentDownloadItem() {
        return mCurrentItem;
    }

    /**
     * Called on start and after every item ends, whether it succeeded, failed or had nothing to
     * fetch, so items run strictly one after another.
     */
    private void startDownloadApi() {
        if (mIsStop) {
            return;
        }

        // Without this reset, late answers for the previous item would count toward the new one.
        resetForImageRequest();

        updateDownNotification();

        final int size = mList.size();
        for (int i=0; i<size; ++i) {
            Offline item = mList.get(i);
            // Scans from the front each time; the chosen item is set to STATUS_DOWNLOADING at
            // once, so it is never picked twice.
            if (item.mStatus == Offline.STATUS_DOWNLOAD_WAIT) {
                mCurrentItem = item;
                downloadApi(item);
                return;
            }
        }

        // No waiting item is left, which happens at once if CMD_START sent none: the progress
        // notice is swapped for the completion one, the activity is told, and the service stops.
        cancelDownNotification();
        updateCompleteNotification();
        sendCommand(CMD_COMPLETE);
        stopSelf();
    }

    private void resetForImageRequest() {
        mCurrentPageCount = 0;
        mImageList.clear();
        mCurrentRequests.clear();
    }

    /**
     * Each request builder adds its request to mCurrentRequests while the argument is evaluated,
     * before register runs, so the listener already accepts the answer.
     */
    private void downloadApi(Offline item) {
        item.mStatus = Offline.STATUS_DOWNLOADING;
        sendSyncCommand();

        // Two ids get their own requests; any other id is used as a single tag id.
        if (item.mId.equals("findlife")) {
            mCacheManager.register(REQUEST_ID_API_PAGE1, getApiFindLifeRequestInfo(item, 0), mOnCacheListener);
            mCacheManager.register(REQUEST_ID_API_PAGE2, getApiFindLifeRequestInfo(item, 1), mOnCacheListener);

        } else if (item.mId.equals("substitute")) {
            SubscriptionDao dao = new SubscriptionDao(this);
            String[] ids = dao.getAllSubsIdsAsStringArray();

            if (ids != null && ids.length != 0) {
                mCacheManager.register(REQUEST_ID_API_PAGE1, getApiSubstituteRequestInfo(item, ids, 0), mOnCacheListener);
                mCacheManager.register(REQUEST_ID_API_PAGE2, getApiSubstituteRequestInfo(item, ids, 1), mOnCacheListener);
            } else {
                // there's no items for going through, thus, a quick success
                item.mStatus = Offline.STATUS_DOWNLOAD_SUCCESS;
                sendSyncCommand();
                // The next item starts before this call returns.
                startDownloadApi();
            }

        } else {
            mCacheManager.register(REQUEST_ID_API_PAGE1, getApiTagRequestInfo(item, 0), mOnCacheListener);
            mCacheManager.register(REQUEST_ID_API_PAGE1, getApiTagRequestInfo(item, 1), mOnCacheListener);
        }
    }

    /**
     * The service's own mImageList is handed to the loader; once every image has answered, the
     * item is marked successful and the next one starts.
     */
    private void startDownloadImage(ArrayList<Image> imageList) {
        MultiImageLoader loader = new MultiImageLoader(this, imageList, new OnImageLoadCompleteListener() {
            @Override
            public void onComplete() {
                Offline item = getCurrentDownloadItem();
                item.mStatus = Offline.STATUS_DOWNLOAD_SUCCESS;
                sendSyncCommand();
                startDownloadApi();
                
                // gc
                System.gc();
            }
        });

        loader.start();
    }

    /**
     * Builds an uncached request for one page of posts with the given tag ids and PAGE_SIZE posts,
     * and records it as belonging to the current item.
     */
    private RequestInfo getApiSubstituteRequestInfo(Offline item, String[] tagIds, int page) {
        RequestInfo requestInfo = ApiRequest.getPostRequest(tagIds, page, UIConstants.PAGE_SIZE);
        requestInfo.setUseCache(false);
        requestInfo.mObject = 2; // total page count
        mCurrentRequests.add(requestInfo);
        return requestInfo;
    }

    private RequestInfo getApiFindLifeRequestInfo(Offline item, int page) {
        // Fixed arguments instead of tag ids; otherwise built and recorded like the other page
        // requests.
        RequestInfo requestInfo = ApiRequest.getPostRequest("0", "0", page, UIConstants.PAGE_SIZE);
        requestInfo.setUseCache(false);
        requestInfo.mObject = 2; // total page count
        mCurrentRequests.add(requestInfo);
        return requestInfo;
    }

    private RequestInfo getApiTagRequestInfo(Offline item, int page) {
        // The item's own id is the only tag id.
        RequestInfo requestInfo = ApiRequest.getPostRequest(new String[] {item.mId}, page, UIConstants.PAGE_SIZE);
        requestInfo.setUseCache(false);
        requestInfo.mObject = 2; // total page count
        mCurrentRequests.add(requestInfo);
        return requestInfo;
    }

    /**
     * One image to fetch; its type selects which of the two sizes it is requested at.
     */
    static class Image {
        static final int TYPE_LIST    = 1;
        static final int TYPE_CONTENT = 2;
        String mImageId;
        int mType;

        public Image(int type, String id) {
            mType = type;
            mImageId = id;
        }
    }

    /**
     * Fetches a batch of images through CacheManager and calls the listener once it has counted an
     * answer, success or failure, for each one.
     */
    private class MultiImageLoader implements OnCacheListener {
        private Context mContext;
        private ArrayList<Image> mImageList;
        private int mCurrentCount;
        private int mTotalCount;

        private int mListImageWidth;
        private int mListImageHeight;
        private int mContentImageWidth;
        private int mContentImageHeight;

        private OnImageLoadCompleteListener mListener;

        MultiImageLoader(Context context, ArrayList<Image> imageList, OnImageLoadCompleteListener listener) {
            mContext = context;
            mImageList = imageList;
            mListener = listener;
            // The total is fixed here; images added to the list later are not counted.
            mTotalCount  = imageList.size();

            mListImageWidth = ((LehoApplication) mContext.getApplicationContext()).getListImageWidth();
            mListImageHeight = ((LehoApplication) mContext.getApplicationContext()).getListImageHeight();

            mContentImageWidth = ((LehoApplication) mContext.getApplicationContext()).getContentImageWidth();
            mContentImageHeight = ((LehoApplication) mContext.getApplicationContext()).getContentImageHeight();
        }

        public void start() {
            Iterator<Image> iterator = mImageList.iterator();
            while (iterator.hasNext()) {
                final Image image = iterator.next();

                RequestInfo requestInfo;
                if (image.mType == Image.TYPE_LIST) {
                    // The request is named by genImageFileName from the image id and the size for
                    // its type.
                    requestInfo = ApiRequest.getImageRequest(ImageCache.genImageFileName(image.mImageId, mListImageWidth, mListImageHeight));
                } else {
                    requestInfo = ApiRequest.getImageRequest(ImageCache.genImageFileName(image.mImageId, mContentImageWidth, mContentImageHeight));
                }

                mCacheManager.register(REQUEST_ID_IMAGE, requestInfo, this);
            }
            // An empty list produces no callbacks, so completion is reported here directly.
            if (mTotalCount == 0 && mListener != null) {
                mListener.onComplete();
            }
        }

        @Override
        public void onCacheSuccess(int reqId, RequestInfo requestInfo, Object obj) {
            onImageLoad();
        }

        @Override
        public void onCacheFailed(int reqId, RequestInfo requestInfo, CacheException exception) {
            // A failed image still counts, so one missing image does not hold up the item, which
            // is marked successful anyway.
            onImageLoad();
        }


        /**
         * synchronized keeps the count consistent if answers come from different threads; with
         * three images, the listener fires on the third answer.
         */
        private synchronized void onImageLoad() {
            mCurrentCount++;
            if (mCurrentCount >= mTotalCount && mListener != null) {
                mListener.onComplete();
            }
        }
    }

    /**
     * Called when every image of a batch has been answered.
     */
    public interface OnImageLoadCompleteListener {
        void onComplete();
    }
}
