/*
 * Shows a banner of ads in a RelativeLayout: it takes its site ID, channel ID and test flag from
 * manifest metadata or constructor arguments, fetches ads on a background thread and swaps each
 * new ad in with a randomly chosen animation. Every constructor ends in initAd, which posts a
 * delayed refresh, tries a first fetch, and once per process starts SDK setup and an uploader. A
 * fetch starts only while showRich is set, the view is marked shown and visible, and adInProgress
 * is clear. AdFetchThread requests the ad off the UI thread and posts listener callbacks and the
 * view swap to the Handler made on the constructing thread. A Timer, started on window focus and
 * cancelled on focus loss or detach, drives later refreshes.
 */
package cn.evranex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;

import org.json.JSONObject;

import cn.evranex.update.PackageNameUploader;

/**
 * Class of ad banner view.
 * 
 */
public class CaseeAdView extends RelativeLayout {

	/**
	 * Current ad content. setVisibility and setTextColor forward to it when set; while it is null,
	 * setVisibility clears the background and starts a fetch on becoming VISIBLE.
	 */
	AdContentView contentView;

	/**
	 * Last result of AdRequester.requestAd, written by the fetch thread; null after a failed
	 * fetch.
	 */
	AdInfo adInfo;
	/**
	 * Static, so isFirst and setFirst share one flag across all instances.
	 */
	private static boolean first = false;

	Handler handler;

	/**
	 * Picks the swap animation family and the row of the offset or scale table it uses.
	 */
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Static: the most recently constructed view's site ID is the one every instance and the
	 * sample-ID check see.
	 */
	private static String appId;

	private static boolean isTesting;

	/**
	 * Gate for showAd and swapAd. It is false after construction, so the showAd call made from
	 * initView returns early until startShowing or onShown sets it.
	 */
	private boolean viewShown;

	private boolean skipped;

	/**
	 * Selects the banner thickness in onMeasure.
	 */
	private float density;

	/**
	 * Recomputed on every onMeasure, so values from setAdViewWidth and setAdViewHeight last only
	 * until the next measure pass.
	 */
	int adWidth = 0;
	int adHeight = 0;
	private int backgroundColor = 0xff000000;
	private int textColor = 0xffffffff;
	private float textSize = DEFAULT_TEXT_SIZE;
	private boolean vertical;
	/**
	 * Milliseconds between timer refreshes. A fetched ad with a positive interval can replace it
	 * until an ad reports -1.
	 */
	private int refreshInterval = 30000;

	/**
	 * The configured interval, restored when an ad reports -1. The constructors reassign it after
	 * validating their interval.
	 */
	private int defaultInterval = refreshInterval;

	private Context context;
	private static volatile boolean hasRad = false;
	private Timer refreshTimer;
	/**
	 * Null before any fetch result, true after the last success, false after the last failure; it
	 * picks which AdListener callback fires.
	 */
	private Boolean receiveState;
	/**
	 * Ensures AdSdkManager is set up once per process, and only when not testing.
	 */
	private static volatile boolean sdkInited = false;
	private static AdSdkManager configLoader;
	private static String cid;

	private static String defaultCid = "adkit";
	/**
	 * Ensures the package-name uploader starts once per process.
	 */
	private static volatile boolean updateChecked = false;

	private final static float DEFAULT_TEXT_SIZE = 18;
	/**
	 * Set true by initView; startShowing and showAd do nothing while it is false.
	 */
	private boolean showRich;

	private final boolean enabledFlag = true;
	private final boolean debugFlag = false;

	private AdListener adListener;
	/**
	 * Blocks overlapping fetches. showAd sets it before starting the thread; a failed fetch, a
	 * skipped swap, slideAd, showWithFade, showWithFlip and showWithScale clear it.
	 */
	private boolean adInProgress;
	/**
	 * Static, so the first startShowing in the process creates and starts the only AdInitThread.
	 */
	public static AdInitThread loader;

	public CaseeAdView(Context context) {
		this(context, null);
	}

	public CaseeAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CaseeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.density = getResources().getDisplayMetrics().density;
		this.context = context;
		// All configuration is read inside this try: if the package lookup throws
		// NameNotFoundException, the site-ID check and attribute parsing are skipped and initAd
		// still runs.
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String packageName = context.getPackageName();
			String namespace = "http://schemas.android.com/apk/res/"
					+ packageName;
			if (appInfo != null) {
				appId = appInfo.metaData.getString("cn.evranex.adsdk.appid");
				String manifestCid = appInfo.metaData.getString("cn.evranex.adsdk.cid");
				// A missing or blank manifest cid falls back to the default, because setCid throws
				// on blank input.
				if (manifestCid == null || manifestCid.trim().equals("")) {
					setCid(defaultCid);
				} else {
					setCid(manifestCid);
				}
				isTesting = appInfo.metaData.getBoolean(
						"cn.evranex.adsdk.istesting", false);
			}
			// Checked after reading metadata, so a site ID that is missing or not exactly 32
			// characters fails construction.
			if (appId == null || appId.length() != 32) {
				throw new IllegalArgumentException(
						"Site ID must be a string which contains " + 32
								+ " chars.");
			}
			// Attributes are looked up in the app's own resource namespace. The interval must lie
			// in 10000..900000 ms inclusive, e.g. 5000 throws and 30000 is accepted.
			if (attrs != null) {
				refreshInterval = attrs.getAttributeIntValue(namespace,
						"refreshInterval", refreshInterval);
				if (refreshInterval < 10000 || refreshInterval > 900000) {
					throw new IllegalArgumentException(
							"Fetch interval must be between 15 secs and 15 mins.");
				}
				defaultInterval = refreshInterval;
				// Read as unsigned ints so ARGB values with the top alpha bit set, such as
				// 0xff000000, keep their alpha.
				textColor = attrs.getAttributeUnsignedIntValue(namespace,
						"textColor", textColor);
				backgroundColor = attrs.getAttributeUnsignedIntValue(namespace,
						"backgroundColor", backgroundColor);
				vertical = attrs.getAttributeBooleanValue(namespace, "vertical",
						vertical);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Runs last because initView may fetch and all fields must be set by then.
		initAd(context);
	}

	/**
	 * The text size argument is ignored.
	 */
	public CaseeAdView(Context context, AttributeSet attrs, int defStyle,
			String appid, boolean testing, int interval, int bgColor,
			int textColor, float textSize, boolean vertical) {
		// Drops textSize, so textSize stays at DEFAULT_TEXT_SIZE until onMeasure may lower it to
		// 13.
		this(context, attrs, defStyle, appid, testing, interval, bgColor,
				textColor, vertical);
	}

	public CaseeAdView(Context context, AttributeSet attrs, int defStyle,
			String appid, boolean testing, int interval, int bgColor,
			int textColor, boolean vertical) {
		super(context, attrs, defStyle);
		this.density = getResources().getDisplayMetrics().density;
		this.context = context;
		// Unlike the XML constructor, site ID and test flag always come from the arguments; only
		// cid still comes from the manifest.
		if (appid == null || appid.length() != 32) {
			throw new IllegalArgumentException(
					"Site ID must be a string which contains " + 32 + " chars.");
		}
		// The static site ID and test flag are replaced before the interval is checked, so a bad
		// interval throws after they have changed.
		CaseeAdView.appId = appid;
		CaseeAdView.isTesting = testing;
		if (interval < 10000 || interval > 900000) {
			throw new IllegalArgumentException(
					"Fetch interval must be between 15 secs and 15 mins.");
		}

		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo != null) {
				String manifestCid = appInfo.metaData.getString("cn.evranex.adsdk.cid");
				if (manifestCid == null || manifestCid.trim().equals("")) {
					setCid(defaultCid);
				} else {
					setCid(manifestCid);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		this.refreshInterval = interval;
		defaultInterval = refreshInterval;
		this.backgroundColor = bgColor;
		this.textColor = textColor;
		this.vertical = vertical;
		initAd(context);
	}

	public CaseeAdView(Context context, String appid, boolean testing,
			int interval, int bgColor, int textColor, boolean vertical) {
		this(context, null, 0, appid, testing, interval, bgColor, textColor,
				vertical);
	}

	public CaseeAdView(Context context, AttributeSet attrs, int defStyle,
			String appid, boolean testing, int interval, int bgColor,
			int textColor) {
		// Same as the nine-argument constructor with a horizontal layout.
		this(context, attrs, defStyle, appid, testing, interval, bgColor,
				textColor, false);
	}

	/**
	 * Return current screen width in pixels.
	 * 
	 * @param aActivity
	 *            Current activity.
	 */
	public static int getScreenWidth(final Activity aActivity) {
		// Metrics of the activity's default display at call time, so the result follows rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		aActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Return current screen height in pixels.
	 * 
	 * @param aActivity
	 *            Current activity.
	 */
	public static int getScreenHeight(final Activity aActivity) {
		DisplayMetrics metrics = new DisplayMetrics();
		aActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Returns "" for null input, input with no braces, a JSON parse error or a missing key.
	 */
	private static String extractJsonValue(String param, String key) {
		String result = "";
		try {
			if (param != null && param != "" && param.trim() != "") {
				boolean hasJson = param.indexOf("{") != -1
						&& param.indexOf("}") != -1;
				if (hasJson) {
					// Keeps only the text from the first '{' to the last '}', e.g.
					// `ok{"app_value":"7"}\n` yields "7" for key app_value.
					param = param.substring(param.indexOf("{"),
							param.lastIndexOf("}") + 1);
					JSONObject jsonobj = new JSONObject(param);
					result = jsonobj.getString(key);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	private static HttpURLConnection openConnection(Context context,
			String requestUrl) {
		HttpURLConnection conn = null;
		if (requestUrl == null) {
			return null;
		}
		try {
			// May set process-wide proxy properties before the URL is opened.
			applyProxy(context);

			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			// getResponseCode sends the request; any status but 200 yields null, as does any
			// exception, so callers only test for null.
			if (conn == null || conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				conn = null;
		} catch (Exception e) {
			Log.i("result", "e--" + e.toString());
			return null;
		}
		return conn;
	}

	void swapAd(AdContentView oldView, AdContentView newView) {
		if (!viewShown) {
			Log.i("ADKIT-AD", "View is not shown, skip swap ad.");
			adInProgress = false;
			return;
		}

		if (getVisibility() != View.VISIBLE) {
			Log.i("ADKIT-AD", "View is invisible, pass swap ad.");
			adInProgress = false;
			return;
		}

		// Restores the background that setVisibility clears while there is no content.
		super.setBackgroundColor(backgroundColor);

		// Value in 0..99: 0-29 slide (30%), 30-49 rotate or flip (20%), 50-80 scale (31%), 81-99
		// fade (19%). With no old view the show variants serve as entry animations, e.g. 42 with
		// no old view runs showWithFlip.
		int type = random.nextInt(100);
		if (type < 30) {
			slideAd(oldView, newView, random.nextInt(translateOffsets.length));
		} else if (type < 50) {
			if (oldView != null)
				rotateAd(oldView, newView);
			else
				showWithFlip(oldView, newView);
		} else if (type <= 80) {
			if (oldView != null)
				scaleOutAd(oldView, newView,
						random.nextInt(scaleFactorsIn.length));
			else
				showWithScale(oldView, newView,
						random.nextInt(scaleFactorsIn.length));
		} else {
			if (oldView != null)
				fadeOutAd(oldView, newView);
			else
				showWithFade(oldView, newView);
		}
	}

	/**
	 * Each translateOffsets row holds fromX, toX, fromY, toY for the old view, then the same four
	 * for the new one, as fractions of each view's own size.
	 */
	private void slideAd(AdContentView oldView, AdContentView newView,
			int translateIndex) {
		if (oldView != null) {
			oldView.setClickable(false);
			// Row 0, for example, moves the old view from 0 to -1 (one width left) while the new
			// one enters from 1 to 0 (from the right).
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					translateOffsets[translateIndex][0],
					Animation.RELATIVE_TO_SELF,
					translateOffsets[translateIndex][1],
					Animation.RELATIVE_TO_SELF,
					translateOffsets[translateIndex][2],
					Animation.RELATIVE_TO_SELF,
					translateOffsets[translateIndex][3]);
			anim.setDuration(800);
			// The old view is handed to RemoveAnimationListener, which receives the end of this
			// animation.
			anim.setAnimationListener(new RemoveAnimationListener(this, oldView));
			oldView.startAnimation(anim);
		}
		newView.setClickable(false);
		newView.setVisibility(View.VISIBLE);
		Animation newAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				translateOffsets[translateIndex][4], Animation.RELATIVE_TO_SELF,
				translateOffsets[translateIndex][5], Animation.RELATIVE_TO_SELF,
				translateOffsets[translateIndex][6], Animation.RELATIVE_TO_SELF,
				translateOffsets[translateIndex][7]);
		newAnim.setDuration(800);
		newView.startAnimation(newAnim);
		// Clickability is restored right after the animation starts, not when it ends.
		newView.setClickable(true);
		Log.i("ADKIT-AD", "display the ad successfully.");
		adInProgress = false;
	}

	/**
	 * Animates the whole layout, not only the new view. A first ad, with no old view, fades in
	 * over 300 ms; a replacement fades in over 600 ms.
	 */
	final void showWithFade(AdContentView oldView, AdContentView newView) {
		boolean animNewView = false;
		if (oldView != null) {
			oldView.setVisibility(View.GONE);
			removeView(oldView);
		} else {
			animNewView = true;
		}
		newView.setVisibility(View.VISIBLE);

		final AlphaAnimation anim = new AlphaAnimation(0, 1);

		if (animNewView)
			anim.setDuration(300);// 缩短一半时间
		else
			anim.setDuration(600);
		// Fill-after keeps the layout at full opacity once the animation ends.
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new FadeInListener(this));
		anim.startNow();
		startAnimation(anim);
		Log.i("ADKIT-AD", "display the ad successfully.");
		adInProgress = false;
	}

	/**
	 * Hides the new view and fades the whole layout from 1 to 0 over 800 ms; fill-after holds it
	 * transparent until SwapAnimationListener, which gets both views, takes over.
	 */
	private void fadeOutAd(AdContentView oldView, AdContentView newView) {
		newView.setVisibility(View.GONE);

		final AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(800);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.startNow();
		anim.setAnimationListener(new SwapAnimationListener(this, oldView,
				newView));
		startAnimation(anim);
	}

	/**
	 * Only called with a non-null old view. The new view stays GONE while the old one runs
	 * Rotate3dAnimation with arguments 0 and 90; SwitchAnimationListener gets both views to
	 * continue.
	 */
	private void rotateAd(AdContentView oldView, AdContentView newView) {
		newView.setVisibility(View.GONE);

		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90,
				this.getWidth() / 2, this.getWidth() / 2);
		rotation.setDuration(600);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.startNow();
		rotation.setAnimationListener(new SwitchAnimationListener(this,
				oldView, newView));
		oldView.startAnimation(rotation);
	}

	/**
	 * Drops the old view at once and runs Rotate3dAnimation from -90 to 0 on the new one, the
	 * reverse of the arguments rotateAd uses.
	 */
	final void showWithFlip(AdContentView oldView, AdContentView newView) {
		if (oldView != null) {
			oldView.setVisibility(View.GONE);
			removeView(oldView);
		}

		newView.setVisibility(View.VISIBLE);

		final Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0,
				this.getWidth() / 2, this.getWidth() / 2);
		rotation.setDuration(600);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipListener(this));
		rotation.startNow();
		newView.startAnimation(rotation);
		Log.i("ADKIT-AD", "display the ad successfully.");
		adInProgress = false;
	}

	/**
	 * scaleFactorsOut rows are fromX, toX, fromY, toY, then pivot X and Y as fractions of the
	 * view; row 4 grows from 0 to 1 around the centre.
	 */
	final void showWithScale(AdContentView oldView, AdContentView newView,
			int randomNewIndex) {

		if (oldView != null) {
			oldView.setVisibility(View.GONE);
			removeView(oldView);
		}

		newView.setVisibility(View.VISIBLE);

		// The index is drawn from scaleFactorsIn.length; both tables have five rows, so it is
		// valid here too.
		Animation newAnim = new ScaleAnimation(scaleFactorsOut[randomNewIndex][0],
				scaleFactorsOut[randomNewIndex][1],
				scaleFactorsOut[randomNewIndex][2],
				scaleFactorsOut[randomNewIndex][3], Animation.RELATIVE_TO_SELF,
				scaleFactorsOut[randomNewIndex][4],
				Animation.RELATIVE_TO_SELF,
				scaleFactorsOut[randomNewIndex][5]);
		newAnim.setDuration(600);
		newAnim.setFillAfter(true);
		newAnim.setInterpolator(new AccelerateInterpolator());
		newAnim.setAnimationListener(new ScaleInListener(this));
		newAnim.startNow();
		newView.startAnimation(newAnim);
		Log.i("ADKIT-AD", "display the ad successfully.");
		adInProgress = false;
	}

	/**
	 * Shrinks the old view from 1 to 0 about the chosen pivot while the new view stays GONE, then
	 * passes both views and the index to ReplaceAnimationListener.
	 */
	private void scaleOutAd(AdContentView oldView, AdContentView newView,
			int scaleIndex) {
		newView.setVisibility(View.GONE);

		Animation anim = new ScaleAnimation(scaleFactorsIn[scaleIndex][0],
				scaleFactorsIn[scaleIndex][1], scaleFactorsIn[scaleIndex][2],
				scaleFactorsIn[scaleIndex][3], Animation.RELATIVE_TO_SELF,
				scaleFactorsIn[scaleIndex][4], Animation.RELATIVE_TO_SELF,
				scaleFactorsIn[scaleIndex][5]);
		anim.setDuration(600);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.startNow();
		anim.setAnimationListener(new ReplaceAnimationListener(this, oldView,
				newView, scaleIndex));
		oldView.startAnimation(anim);
	}

	/**
	 * Called on window focus and after a fetched ad changes the interval. Returns before initView
	 * has set showRich.
	 */
	final void startShowing() {
		if (!isShowRich()) {
			return;
		}

		// Compares against the placeholder ID of 32 'A' characters and only logs a warning.
		if (appId != null
				&& "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equalsIgnoreCase(appId)) {
			Log.w("ADKIT-AD",
					"You are using the sample site ID. "
							+ "Before release your application, "
							+ "please use a formal site id which you get from ADKIT.");
		}
		viewShown = true;
		Log.i("ADKIT-AD", "start to show ad: appid - " + appId
				+ "; isTesting - " + isTesting + "; interval - "
				+ refreshInterval);

		if (loader == null) {
			loader = new AdInitThread(getContext());
			loader.start();
		}
		if (refreshInterval > 0) {
			// A timer is created only when none exists, so repeated focus gains do not stack
			// timers; its first run is after 1 s, then every refreshInterval ms.
			if (refreshTimer == null) {
				refreshTimer = new Timer();
				refreshTimer.schedule(new ViewRefreshTask(this), 1000,
						refreshInterval);
			}
		}
	}

	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so the field is cleared and the next
	 * startShowing builds a new one.
	 */
	private void stopTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	static boolean isTesting() {
		return isTesting;
	}

	static synchronized boolean isInitialized() {
		return sdkInited;
	}

	static synchronized void setSdkInited(boolean b) {
		sdkInited = b;
	}

	/**
	 * Sets the cid. It must not be null or blank.
	 * 
	 * @param cid
	 *            the cid to use
	 */
	static void setCid(String cid) {
		// Null, empty and whitespace-only values throw, so cid is never left blank by this method.
		if (cid == null || cid.trim().equals("")) {
			throw new IllegalArgumentException("cid must be a string which contains "
							+ " chars.");
		}
		CaseeAdView.cid = cid;
	}

	static String getCidOrDefault() {
		return (cid != null && !cid.trim().equals("")) ? cid : defaultCid;
	}

	static String getAppId() {
		return appId;
	}

	static synchronized boolean isUpdateChecked() {
		return updateChecked;
	}

	static synchronized void setUpdateChecked(boolean b) {
		updateChecked = b;
	}

	public static synchronized void setHasRAD(boolean b) {
		hasRad = b;
	}

	public static String getCaseeSDKVersion() {
		return "3.2.0";
	}

	public static String getLocalParams(final Context context, String key,
			String defaultValue) {
		// Reads a stored value with no network access.
		return PrefsStore.getInstance(context).read(key, defaultValue);
	}

	public static String getOnlineParams(Context context, String appSid,
			String key) {
		return getOnlineParams(context, appSid, key, defaultCid, null);
	}

	/**
	 * Blocks for up to the connect and read timeouts. The query carries site ID, cid, SDK version,
	 * package name, URL-encoded app version name and version code, plus key unless type is
	 * "getall".
	 */
	public static String getOnlineParams(Context context, String sid,
			String key, String cid, String type) {
		boolean getAll;

		// Only the exact string "getall" selects raw mode, which returns the whole response body
		// instead of one value.
		getAll = type != null && type.equals("getall");
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		if (sid == null) {
			throw new IllegalArgumentException("set ID == null");
		}
		// Validation throws for a null context or a site ID that is null, blank or not 32
		// characters long.
		if (sid.trim().equals("")) {
			throw new IllegalArgumentException("set ID is empty");
		}
		if (sid.length() != 32) {
			throw new IllegalArgumentException(
					"the length of set ID must be 32");
		}
		String requestUrl = "http://wap.adkit.example:88/sdkupdate/getv.php" + "?" + "sid=" + sid;
		requestUrl = requestUrl + "&cid=" + cid;
		requestUrl = requestUrl + "&sdkvs=" + getCaseeSDKVersion();
		String packName = context.getPackageName();
		requestUrl = requestUrl + "&pacname=" + packName;

		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pkg = packageManager.getPackageInfo(context.getPackageName(), 0);
			String versionName = pkg.versionName == null ? "" : URLEncoder.encode(pkg.versionName);
			int versionCode = pkg.versionCode;
			requestUrl = requestUrl + "&avn=" + versionName;
			requestUrl = requestUrl + "&avc=" + versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Outside raw mode a null or blank key returns "" before any request is made.
		if (!getAll) {
			if (key != null && !key.trim().equals("")) {
				requestUrl = requestUrl + "&key=" + key;
			} else {
				return "";
			}
		}
		HttpURLConnection conn = null;
		BufferedReader in = null;
		String result = "";
		try {
			conn = openConnection(context, requestUrl);
			if (conn != null) {
				in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder strBuilder = new StringBuilder();
				String line;
				// readLine strips line breaks, so a multi-line body is joined into one string.
				while ((line = in.readLine()) != null) {
					strBuilder.append(line);
				}
				result = strBuilder.toString();
				Log.i("result", "connect");
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		} finally {
			// Runs on every exit path, including the early return of "" when no connection opened.
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}
		}

		// Outside raw mode only the app_value field of the JSON reply is returned, or "" if it
		// cannot be read.
		if (!getAll) {
			result = extractJsonValue(result, "app_value");
		}
		return result;
	}

	/**
	 * Acts only on non-WiFi networks whose extra info names one of three WAP access points. It
	 * sets JVM-wide system properties, which then affect every later HTTP connection in the
	 * process, and never clears them.
	 */
	static void applyProxy(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			String type = networkInfo.getExtraInfo();
			Log.i("TAG", "net type:" + type);
			if ((type != null)
					&& ((type.equals("cmwap")) || (type.equals("3gwap")) || (type
							.equals("uniwap")))) {
				Properties prop = System.getProperties();
				prop.setProperty("http.proxyHost", "10.0.0.172");
				prop.setProperty("http.proxyPort", "80");
			}
		}
	}

	/**
	 * Starts a background thread that updates the local parameters.
	 * 
	 * @param context
	 * @param aSid
	 *            the site id
	 */
	public static void updateLocalParams(Context context, String aSid) {
		// Uses the default cid.
		updateLocalParams(context, aSid, defaultCid);
	}

	/**
	 * Starts a background thread that updates the local parameters.
	 * 
	 * @param context
	 * @param aSid
	 * @param cid
	 */
	public static void updateLocalParams(Context context, String aSid,
			String cid) {
		// Returns at once; the fetch and any storing run on the new thread.
		new Thread(new AdConfigFetcher(context, aSid, cid)).start();
	}

	static String fetchAllParams(Context context, String aSid,
			String cid) {
		// Raw mode: returns the whole response body with every parameter.
		return getOnlineParams(context, aSid, null, cid, "getall");
	}

	private void initAd(Context context) {
		if (this.handler == null) {
			// Handler binds to the constructing thread's looper, normally the UI thread, where all
			// fetch results are posted.
			this.handler = new Handler();
		}
		this.initView(context);
		// The flag is set before init, so later views skip setup. Test mode never initialises
		// AdSdkManager.
		if (!isTesting && !isInitialized()) {
			setSdkInited(true);
			configLoader = new AdSdkManager();
			configLoader.init(context, appId);
		}
		if (!isUpdateChecked()) {
			setUpdateChecked(true);
			// Starts an uploader given the device ID from AdRequester, once per process.
			new PackageNameUploader(context,
					AdRequester.getImei(context)).start();
		}
	}

	/** The text size of the ad. */
	public float getTextSize() {
		return textSize;
	}

	void initView(Context context) {
		// 获取新广告
		setShowrich(true);
		// Queues AdRefreshTask to run on the handler 9 s after construction.
		handler.postDelayed(new AdRefreshTask(this), 9000);
		showAd();
	}

	/** The background color of the ad. */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Marks the AdView to skip showing ads.
	 */
	void setSkipped(boolean s) {
		skipped = s;
	}

	/** The text color of the ad. */
	public int getTextColor() {
		return textColor;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	/** Return whether the ad is laid out vertically. */
	public boolean isVertical() {
		return vertical;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isShowRich() {
		return showRich;
	}

	/**
	 * Return current orientation of screen: 1 if the screen is narrower than
	 * it is high, else 2.
	 */
	public int getOrientation() {
		// Requires the view's context to be an Activity. E.g. 480x800 gives portrait (1), 800x480
		// gives landscape (2).
		return CaseeAdView.getScreenWidth((Activity) context) < CaseeAdView
				.getScreenHeight((Activity) context) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * @return System release version string.
	 */
	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return System build id.
	 */
	public static String getBuildId() {
		return Build.ID;
	}

	/**
	 * @return Mobile phone model code.
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops only the timer; a fetch thread already running still completes and posts its
		// results.
		stopTimer();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightDP;
		// Thickness in raw pixels by density: below 1 gives 24, exactly 1 gives 48, above 1 gives
		// 72.
		if (density < 1.0f) {
			heightDP = 24;
		} else if (density == 1.0f) {
			heightDP = 48;
		} else {
			heightDP = 72;
		}
		if (vertical) {
			adHeight = getMeasuredHeight();
			adWidth = heightDP;
		} else {
			adWidth = getMeasuredWidth();
			adHeight = heightDP;
			// Only a positive explicit layout height caps the banner; WRAP_CONTENT and
			// MATCH_PARENT are negative and ignored. E.g. density 1.5 and height 40 give adHeight
			// 40.
			int paramsHeight = getLayoutParams().height;
			if (paramsHeight > 0) {
				adHeight = Math.min(heightDP, paramsHeight);
			}
			// 将text字号按比例缩小
			if (adHeight < 48 && adHeight > 1) {
				this.textSize = 13;
			}
		}
		setMeasuredDimension(adWidth, adHeight);
	}

	/**
	 * Mark the AdView to show ads.
	 */
	public void onShown() {
		viewShown = true;
	}

	/**
	 * Mark the AdView to not show ads.
	 */
	public void onUnshown() {
		viewShown = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Gaining focus starts showing; losing it stops the refresh timer but leaves viewShown
		// set.
		if (hasFocus) {
			Log.i("ADKIT-AD", "Adview got focus, start ...");
			startShowing();
		} else {
			Log.i("ADKIT-AD", "Adview lost focus, cancel timer.");
			stopTimer();
		}
	}

	boolean isSkipped() {
		return skipped;
	}

	/**
	 * Sets adview height
	 */
	public void setAdViewHeight(int mAdHeight) {
		this.adHeight = mAdHeight;
	}

	/**
	 * Sets adview width
	 */
	public void setAdViewWidth(int mAdWidth) {
		this.adWidth = mAdWidth;
	}

	@Override
	public void setBackgroundColor(int color) {
		// Stored so swapAd and setVisibility can restore it after clearing the background.
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public void setFirst(boolean f) {
		// Writes the static flag, so it changes isFirst for every instance.
		first = f;
	}

	/** Sets a callback listener for ad loading event. */
	public void setListener(AdListener listener) {
		synchronized (this) {
			this.adListener = listener;
		}
	}

	public void setShowrich(boolean isShowrich) {
		this.showRich = isShowrich;
	}

	/** Set ad text color. */
	public void setTextColor(int color) {
		this.textColor = color;
		if (contentView != null) {
			contentView.setTitleColor(color);
		}
	}

	/**
	 * Set the visibility of AdView.
	 * 
	 * @param v
	 *            Target visibility.
	 */
	@Override
	public void setVisibility(final int v) {
		// Skips when unchanged, so re-setting VISIBLE does not trigger another fetch.
		if (v == super.getVisibility()) {
			return;
		}
		// GONE or a view with no content gets a transparent background; INVISIBLE with content
		// keeps the stored color.
		if (v == View.GONE || contentView == null) {
			super.setBackgroundColor(0x00000000);
		} else {
			super.setBackgroundColor(backgroundColor);
		}
		if (contentView != null) {
			contentView.setVisibility(v);
		}
		super.setVisibility(v);
		// Becoming visible with no content starts a fetch, subject to the checks in showAd.
		if (v == View.VISIBLE && contentView == null) {
			showAd();
		}
	}

	void showAd() {
		// Checks run in order: showRich and skipped, then adInProgress, then viewShown and
		// visibility. adInProgress is set before the thread starts, so a second call meanwhile
		// does nothing.
		if (!isShowRich() || isSkipped()) {
			return;
		}

		if (!adInProgress) {
			Log.d("ADKIT-AD", "==================showAd()================");
			if (this.handler == null) {
				this.handler = new Handler();
			}
			if (!viewShown) {
				Log.i("ADKIT-AD", "View is not shown, skip show ad.");
				return;
			}
			if (getVisibility() != View.VISIBLE) {
				Log.i("ADKIT-AD", "View is invisible, pass show ad.");
				return;
			}
			adInProgress = true;
			new AdFetchThread().start();
		}
	}

	/**
	 * Class of Ad fetch thread.
	 * 
	 */
	class AdFetchThread extends Thread {
		final CaseeAdView owner = CaseeAdView.this;

		@Override
		public void run() {
			// Runs the blocking request here, off the UI thread; adInfo is a field shared with the
			// posted runnables.
			adInfo = AdRequester.requestAd(getContext(), CaseeAdView.this);
			if (adInfo != null) {
				// the listener and the timer are the UI thread's
				handler.post(new Runnable() {
					public void run() {
						if (adListener != null) {
							// null gives onReceiveAd and true gives onReceiveRefreshAd; after a
							// failure (false) the next success is reported as onReceiveAd again.
							if (receiveState == null || receiveState) {
								if (receiveState == null) {
									receiveState = new Boolean(true);
									adListener.onReceiveAd(CaseeAdView.this);
								} else if (receiveState) {
									receiveState = new Boolean(true);
									adListener.onReceiveRefreshAd(CaseeAdView.this);
								}
							} else {
								receiveState = new Boolean(true);
								adListener.onReceiveAd(CaseeAdView.this);
							}
						}
						Log.i("ADKIT-AD", "fetch an ad successfully.");
						// 本次广告是动态间隔的
						// (a timer stopped meanwhile, on lost focus or detach, stays stopped)
						if (adInfo.getInterval() > 0
								&& refreshInterval != adInfo.getInterval()) {
							refreshInterval = adInfo.getInterval();
							if (refreshTimer != null) {
								stopTimer();
								startShowing();
							}
						} else if (adInfo.getInterval() == -1
								&& refreshInterval != defaultInterval) {
							// 本次广告不是动态间隔的
							refreshInterval = defaultInterval;
							if (refreshTimer != null) {
								stopTimer();
								startShowing();
							}
						}
					}
				});
				// The icon loads on this thread before the add-view runnable is posted, so it is
				// ready when the ad is placed; adInProgress stays set until a swap path clears it.
				adInfo.loadIcon();
				handler.post(new AddNewViewRunnable(this));

			} else {
				// Cleared at once so the next timer tick or visibility change can retry.
				adInProgress = false;
				handler.post(new Runnable() {
					public void run() {
						if (adListener != null) {
							// null gives onFailedToReceiveAd, true gives
							// onFailedToReceiveRefreshAd; false sends nothing, so a run of
							// failures is reported once.
							if (receiveState == null) {
								receiveState = new Boolean(false);
								adListener.onFailedToReceiveAd(CaseeAdView.this);
							} else if (receiveState) {
								receiveState = new Boolean(false);//状态变化
								adListener.onFailedToReceiveRefreshAd(CaseeAdView.this);
							}
						}
					}
				});
				Log.i("ADKIT-AD", "cannot fetch ad.");
			}
		}
	}

	/**
	 * Four directions: old leaves left and new enters from the right; old leaves right and new
	 * enters from the left; then the two vertical equivalents.
	 */
	private float[][] translateOffsets = {
			{ 0, -1, 0, 0, 1, 0, 0, 0 },
			{ 0, 1, 0, 0, -1, 0, 0, 0 },
			{ 0, 0, 0, 1, 0, 0, -1, 0 },
			{ 0, 0, 0, -1, 0, 0, 1, 0 }
	};

	/**
	 * Shrinks from 1 to 0 about one of five pivots: top-left, bottom-left, top-right,
	 * bottom-right, centre.
	 */
	private float[][] scaleFactorsIn = {
			{ 1, 0, 1, 0, 0, 0 },
			{ 1, 0, 1, 0, 0, 1 },
			{ 1, 0, 1, 0, 1, 0 },
			{ 1, 0, 1, 0, 1, 1 },
			{ 1, 0, 1, 0, 0.5f, 0.5f }
	};

	/**
	 * Mirrors scaleFactorsIn row by row, growing from 0 to 1 about the same pivots.
	 */
	private float[][] scaleFactorsOut = {
			{ 0, 1, 0, 1, 0, 0 },
			{ 0, 1, 0, 1, 0, 1 },
			{ 0, 1, 0, 1, 1, 0 },
			{ 0, 1, 0, 1, 1, 1 },
			{ 0, 1, 0, 1, 0.5f, 0.5f }
	};

	/** Listens to the animation that brings a new ad in: the ad is shown by then. */
	static class FadeInListener implements Animation.AnimationListener {
		/**
		 * Every callback is empty and the view argument is not kept, so nothing happens when the
		 * animation ends; the show methods clear adInProgress themselves.
		 */
		FadeInListener(CaseeAdView view) {
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		}
	}

	/**
	 * Inherits the empty callbacks; used as the listener for showWithFlip.
	 */
	static class FlipListener extends FadeInListener {
		FlipListener(CaseeAdView view) {
			super(view);
		}
	}

	/**
	 * Inherits the empty callbacks; used as the listener for showWithScale.
	 */
	static class ScaleInListener extends FadeInListener {
		ScaleInListener(CaseeAdView view) {
			super(view);
		}
	}

	public static interface DownloadThreadListener {

	}

	/**
	 * Listener for ad loading events.
	 */
	public static interface AdListener {

		/**
		 * Fired on the UI thread for the first success, or the first success after a failure.
		 */
		public void onReceiveAd(CaseeAdView adView);

		/**
		 * Fired when the first fetch fails.
		 */
		public void onFailedToReceiveAd(CaseeAdView adView);

		/**
		 * Fired for each success that follows another success.
		 */
		public void onReceiveRefreshAd(CaseeAdView mAdView);

		/**
		 * Fired once when a fetch fails after a success.
		 */
		public void onFailedToReceiveRefreshAd(CaseeAdView mAdView);

	}

}
