/*
 * Shows the offline-download list and drives a download service through broadcasts. On creation it
 * builds the list from the subscription database, then either starts the service and sends it the
 * list or asks a running service for its own list. The service replies on this activity's action
 * with "return_list" or "sync", which replace or merge into mList. The activity sends "start",
 * "stop", "return_list" and "change_status" back. mList is shared by the adapter, the receiver,
 * the toggle listener and the start command, and each change to it is followed by
 * notifyDataSetChanged because the adapter does not notify itself.
 */
package com.renretec.mag.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Offline;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.service.OfflineService;
import com.renretec.mag.ui.util.OfflineHelpers;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.NetworkUtil;
import com.renretec.mag.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OfflineActivity extends BaseActivity {

    /**
     * Wraps mList itself, so the receiver and button handlers change rows by editing mList and
     * then notifying this adapter.
     */
    private OfflineDownloadAdapter mAdapter;

    private ArrayList<Offline> mList;
    /**
     * Created on the main thread; the service polling in startDownload runs its checks on it.
     */
    private Handler mHandler = new Handler();
    /**
     * False while downloads should run; the operate button flips it and sets its own label to the
     * opposite action.
     */
    private boolean mIsStop;

    private ListView mListView;

    /**
     * Registered only between onStart and onStop, so replies sent while the activity is stopped
     * are not received.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra("command");
            if (!StringUtil.isEmptyOrWhitespace(cmd)) {
                // An empty or missing list from the service means it holds no job, so the list is
                // rebuilt from the database and sent as a new start command.
                if (cmd.equals("return_list")) {
                    GlobalUtil.safeDismissDialog(OfflineActivity.this, DIALOG_WAIT);

                    ArrayList<Offline> list = (ArrayList<Offline>) intent
                            .getSerializableExtra("com.renretec.mag.extra.items");
                    if (list == null || list.size() == 0) {
                        initDownListData();
                        sendStartCommand();
                    } else {
                        // Contents are replaced in place rather than reassigning mList, because
                        // the adapter holds this same list object.
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (cmd.equals("sync")) {
                    ArrayList<Offline> list = (ArrayList<Offline>) intent
                            .getSerializableExtra("com.renretec.mag.extra.items");
                    // The received list and mList both go to OfflineHelpers.sync, and the rows are
                    // then redrawn.
                    OfflineHelpers.sync(list, mList);
                    mAdapter.notifyDataSetChanged();
                } else if (cmd.equals("complete")) {

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        setupViews();
        setupData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The action must match the one the service broadcasts on; from API 33 the receiver is
        // registered as not exported.
        IntentFilter filter = new IntentFilter("leho.intent.action.OfflineActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        findViewById(R.id.button_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When stopped, items whose status passes isDownloadCancel go back to WAIT and the
        // download restarts. When running, a stop command is sent and items whose status passes
        // isDownloadEnable become CANCEL.
        findViewById(R.id.button_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                if (mIsStop) {
                    button.setText(R.string.btn_stop_all);
                    for (Offline offline : mList) {
                        if (OfflineHelpers.isDownloadCancel(offline.mStatus)) {
                            offline.mStatus = Offline.STATUS_DOWNLOAD_WAIT;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    startDownload();
                } else {
                    button.setText(R.string.btn_start_all);
                    stopDownload();
                    for (Offline offline : mList) {
                        if (OfflineHelpers.isDownloadEnable(offline.mStatus)) {
                            offline.mStatus = Offline.STATUS_CANCEL;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Flipped after either branch, so the next click takes the other path.
                mIsStop = !mIsStop;
            }
        });

        // setupData reads this field, which is why onCreate calls setupViews first.
        mListView = (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void setupData() {
        mList = new ArrayList<Offline>();
        mAdapter = new OfflineDownloadAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        initDownListData();

        // Without a network the list is built locally but no service is started or contacted.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            GlobalUtil.shortToast(this, R.string.toast_not_network);
        } else {
            startDownload();
        }
    }

    private void receiveListData() {
        sendCommand("return_list");
    }

    /**
     * The wait dialog stays up until the receiver gets "return_list", or until the polling below
     * finds the service running.
     */
    private void startDownload() {
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT);
        if (OfflineHelpers.isOfflineServiceRunning(this)) {
            receiveListData();
        } else {
            startService(new Intent(this, OfflineService.class));
            // Poll every second until the service is up, then hand it the list
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Repeats every 1000 ms until the check passes. For example, if the service is
                    // up after about 2.5 s, the third check sends the start command and closes the
                    // dialog.
                    if (OfflineHelpers.isOfflineServiceRunning(OfflineActivity.this)) {
                        sendStartCommand();
                        GlobalUtil.safeDismissDialog(OfflineActivity.this,
                                DIALOG_WAIT);
                    } else {
                        mHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    }

    private void stopDownload() {
        sendCommand("stop");
    }

    private void sendCommand(String cmd) {
        sendCommand(cmd, null);
    }

    private void sendCommand(String cmd, Bundle extras) {
        // setPackage limits delivery to receivers in that package.
        Intent intent = new Intent("leho.intent.action.OfflineService");
        intent.setPackage("com.renretec.mag.lady");
        intent.putExtra("command", cmd);
        // With null extras the intent carries only the command string.
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }

    private void sendStartCommand() {
        Bundle extras = new Bundle();
        // mList is an ArrayList, so it can be put as Serializable; each Offline in it must be
        // serializable too for the bundle to be sent.
        extras.putSerializable("com.renretec.mag.extra.items", mList);
        sendCommand("start", extras);
    }

    /**
     * The list always starts with one "all" entry whose id is "substitute". It then adds one WAIT
     * entry for each child found by the parent's mParentId for every middle subscription. Example:
     * two middle subscriptions with 3 and 0 children give 4 entries. Null results from the
     * database are skipped.
     */
    private void initDownListData() {
        mList.clear();
        mList.add(new Offline("substitute", getString(R.string.offline_item_all),
                Offline.STATUS_DOWNLOAD_WAIT));

        SubscriptionDao db = new SubscriptionDao(this);
        ArrayList<Subscription> parentList = db.getAllMiddleSubs();

        if (parentList != null) {
            for (Subscription parent : parentList) {
                List<Subscription> list = db.getSubscriptionByParentId(parent.mParentId);
                if (list != null) {
                    for (Subscription sub : list) {
                        mList.add(new Offline(sub.mId, sub.mName, Offline.STATUS_DOWNLOAD_WAIT));
                    }
                }
            }
        }
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {

        // 标题
        TextView nameTextView;

        TextView downloadStatusTextView;

        View downloadWaitRootView;
        TextView downloadWaitTextView;

        View downloadingRootView;

        ToggleButton openToggleButton;

    }

    @Override
    public View[] getContentViews() {
        // Returns null; no content views are supplied to the base class.
        return null;
    }

    class OfflineDownloadAdapter extends ArrayAdapter<Offline> {

        private LayoutInflater mInflater;

        public OfflineDownloadAdapter(Context context, List<Offline> items) {
            super(context, 0, items);
            // Turned off because callers change the backing list directly and call
            // notifyDataSetChanged themselves.
            setNotifyOnChange(false);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_offline_download, null);
                vHolder = new ViewHolder();
                vHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_txt);

                vHolder.downloadStatusTextView = (TextView) convertView
                        .findViewById(R.id.download_status_txt);

                vHolder.downloadWaitRootView = convertView.findViewById(R.id.download_wait_root);
                vHolder.downloadWaitTextView = (TextView) convertView
                        .findViewById(R.id.download_wait_txt);

                vHolder.downloadingRootView = convertView.findViewById(R.id.downloading_root);
                vHolder.openToggleButton = (ToggleButton) convertView
                        .findViewById(R.id.open_toggle);
                // One shared listener is attached per inflated row; it finds its item through the
                // position tag set on each bind.
                vHolder.openToggleButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            Offline item = getItem(position);

            setTextView(vHolder.nameTextView, item.mName);
            // All three status areas are hidden first because recycled rows keep the visibility of
            // the item they showed before; each case below shows only its own area.
            setViewVisibility(View.GONE, vHolder.downloadStatusTextView, vHolder.downloadWaitRootView,
                    vHolder.downloadingRootView);

            // Set before setChecked below, since setChecked can fire the listener when the state
            // changes, and the listener reads the position from this tag.
            vHolder.openToggleButton.setTag(position);
            switch (item.mStatus) {
                // CLOSE shows the wait area with its text hidden and the toggle off, while WAIT
                // shows the text and turns the toggle on.
                case Offline.STATUS_DOWNLOAD_CLOSE:
                    setViewVisibility(View.VISIBLE, vHolder.downloadWaitRootView);
                    setViewVisibility(View.GONE, vHolder.downloadWaitTextView);
                    vHolder.openToggleButton.setChecked(false);
                    break;
                case Offline.STATUS_DOWNLOAD_WAIT:
                    setViewVisibility(View.VISIBLE, vHolder.downloadWaitRootView,
                            vHolder.downloadWaitTextView);
                    vHolder.openToggleButton.setChecked(true);
                    break;
                // Only the downloading area is shown; the toggle keeps whatever checked state the
                // row had.
                case Offline.STATUS_DOWNLOADING:
                    setViewVisibility(View.VISIBLE, vHolder.downloadingRootView);
                    break;
                // Success, error and cancel share the status text, each with its own string and
                // colour; success and error add a right-side icon and cancel clears it.
                case Offline.STATUS_DOWNLOAD_SUCCESS:
                    setViewVisibility(View.VISIBLE, vHolder.downloadStatusTextView);
                    vHolder.downloadStatusTextView.setText(R.string.download_success);
                    vHolder.downloadStatusTextView.setTextColor(getContext().getResources()
                            .getColor(R.color.download_success_text));
                    vHolder.downloadStatusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.down_yes, 0);
                    break;
                case Offline.STATUS_DOWNLOAD_ERROR:
                    setViewVisibility(View.VISIBLE, vHolder.downloadStatusTextView);
                    vHolder.downloadStatusTextView.setText(R.string.download_failure);
                    vHolder.downloadStatusTextView.setTextColor(getContext().getResources()
                            .getColor(R.color.download_failure_text));
                    vHolder.downloadStatusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.down_no, 0);
                    break;
                case Offline.STATUS_CANCEL:
                    setViewVisibility(View.VISIBLE, vHolder.downloadStatusTextView);
                    vHolder.downloadStatusTextView.setText(R.string.download_cancel);
                    vHolder.downloadStatusTextView.setTextColor(getContext().getResources()
                            .getColor(R.color.download_cancel_text));
                    vHolder.downloadStatusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                // Any other status leaves all status areas hidden, so only the name shows.
                default:
                    break;
            }

            return convertView;
        }

        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag holds the row position as an Integer; it is null if the row was never
                // bound.
                Integer position = (Integer) buttonView.getTag();

                if (position != null) {
                    Offline item = getItem(position);

                    // Checked means WAIT and unchecked means CLOSE. The row is redrawn, and only
                    // this one item is sent to the service as "change_status".
                    if (isChecked) {
                        item.mStatus = Offline.STATUS_DOWNLOAD_WAIT;
                    } else {
                        item.mStatus = Offline.STATUS_DOWNLOAD_CLOSE;
                    }

                    notifyDataSetChanged();

                    Bundle extras = new Bundle();
                    extras.putSerializable("com.renretec.mag.extra.item", item);
                    sendCommand("change_status", extras);
                }

            }
        };

        /**
         * Null arrays and null entries are skipped, so views missing from a layout are ignored.
         */
        private void setViewVisibility(int visibility, View... views) {
            if (views != null) {
                for (View v : views) {
                    if (v != null) {
                        v.setVisibility(visibility);
                    }
                }
            }
        }

        /**
         * Sets the image, then clears the callback of the drawable the view now holds.
         */
        private void setImageView(ImageView imageView, int resId) {
            imageView.setImageResource(resId);

            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }

        /**
         * Also makes the view visible, since earlier binds of a recycled row may have hidden it.
         */
        private void setTextView(TextView textView, String text) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds one icon resource id.
     */
    static class Res {

        int mResIconId;

        public Res(int resIconId) {
            this.mResIconId = resIconId;
        }

    }
}
