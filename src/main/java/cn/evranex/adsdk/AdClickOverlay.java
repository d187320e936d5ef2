/*
 * Opens an ad's click target, either as a system intent (call, SMS, mail, map) or as a full-screen
 * translucent dialog. The dialog holds a WebView, a six-button bottom bar and a swipeable list of
 * apps fetched from the ad server, whose entries can be downloaded and installed. onAdClick picks
 * the action by ad type, optionally after a confirm/cancel step, and reports the click on a
 * background thread; launchIntentUrl sends non-intent URLs to showOverlay, which builds the
 * dialog, slides it in and then fetches the app list. The bottom-bar icons have no listeners of
 * their own; AdDialog.onTouchEvent hit-tests touches against HitRegion rectangles computed once in
 * the constructor from the screen size. Worker threads (app list, page load, downloads, click
 * report) come back to the UI through ClickOverlayHandler, while static flags on AdContentView and
 * the static downloadedUrls list are shared by every overlay in the process.
 */
package cn.evranex.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.evranex.update.DebugLog;
import cn.evranex.update.UpdateDownloader;

class AdClickOverlay implements View.OnClickListener {

	/**
	 * Name of the private SharedPreferences file that initPrefs reads to decide when the web cache
	 * was last cleared.
	 */
	private final String prefsName = "AdClickListenerShaPreF";

	/**
	 * What values ClickOverlayHandler switches on; each is sent either directly or delayed through
	 * handler.
	 */
	private static final int MSG_CLOSE = 1, MSG_FADE_IN_LOGO = 2, MSG_TOAST = 3, MSG_UNREGISTER_RECEIVER = 4;

	private static final int MSG_HIDE_CONFIRM = 5;

	/**
	 * Base URL for the app-list request in AppListLoader; the query string is appended after it.
	 */
	private final String serverUrl = "http://adserver.example/sdkapi.php";

	ImageView loadingIcon;
	ImageView logoView;

	private ImageView backIcon, forwardIcon, refreshIcon, openWebIcon,
			exitIcon;

	AdDialog dialog;

	private SharedPreferences prefs;

	Handler handler;

	private CaseeAdView adView;

	Context context;

	private ImageView backgroundImage;

	/**
	 * Set true by showOverlay and slideInPanel. Inside AdDialog the name ready refers to the
	 * dialog's own field, which shadows this one, so the menu check in onTouchEvent does not read
	 * it.
	 */
	boolean ready = true;

	private RelativeLayout confirmLayout;
	private RelativeLayout cancelLayout;

	String clickUrl;

	AdInfo adData;

	/**
	 * Registered lazily by installApk and unregistered by MSG_UNREGISTER_RECEIVER;
	 * receiverRegistered keeps the two in step so the receiver is never registered twice or
	 * unregistered while absent.
	 */
	protected PackageAddedReceiver packageReceiver = null;
	private boolean receiverRegistered = false;

	/**
	 * Static, so it is shared by every overlay in the process: once a URL is added, downloadFile
	 * refuses it for the rest of the process's life.
	 */
	static ArrayList downloadedUrls = new ArrayList();

	/**
	 * Thirty density-independent pixels in physical pixels; every size and margin in the layout is
	 * a fraction or multiple of it, e.g. density 2.0 gives 60, so the bottom bar (dpUnit * 6 / 4)
	 * is 90 pixels tall.
	 */
	private int dpUnit;

	/**
	 * Listens for newly installed packages so the receiver can clear the matching download
	 * notification and launch the app.
	 */
	protected void registerInstallReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: data URI, and an IntentFilter that names no data
		// scheme does not match intents that carry data, so this line is what makes the receiver
		// fire.
		intentFilter.addDataScheme("package");
		packageReceiver = new PackageAddedReceiver();
		context.registerReceiver(packageReceiver, intentFilter);
		receiverRegistered = true;

		// 600000 ms is ten minutes; after that MSG_UNREGISTER_RECEIVER drops the receiver, so an
		// install finished later is not noticed.
		handler.sendEmptyMessageDelayed(MSG_UNREGISTER_RECEIVER, 600000);
	}

	private final String wtaiPrefix = "wtai://wp/", wtaiCallPrefix = wtaiPrefix
			+ "mc;";

	private RelativeLayout contentLayout = null;
	RelativeLayout adListLayout;
	private ImageButton firstDownloadButton;
	private RelativeLayout flippedHandle;
	RelativeLayout handle;
	RelativeLayout handIndicator;
	/**
	 * Milliseconds between starting the slide-out and dismissing the dialog when the exit button
	 * is pressed; the slide-out animation itself lasts 500 ms.
	 */
	private int clickDelay = 700;
	ArrayList adItems;

	/**
	 * Screen rectangles in window pixels, built by initRegions; the six bar regions split the
	 * width into equal sixths, and panelRegion/outsideRegion separate the app list from the web
	 * page above it.
	 */
	private HitRegion backRegion, forwardRegion, refreshRegion, searchRegion,
			exitRegion, menuRegion, panelRegion, outsideRegion;

	/**
	 * A plain rectangle for touch hit-testing; it does not track layout, so it stays correct only
	 * while the screen size used in initRegions holds.
	 */
	class HitRegion {

		public int width, height, top, left;
		public Point topLeft;

		public HitRegion(int left, int top, int width, int height) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			topLeft = new Point(left, top);
		}

		/**
		 * All four edges are inclusive, so neighbouring regions share their border column; a touch
		 * exactly on x = w/6 matches both the menu and back regions, and onTouchEvent then takes
		 * whichever it tests first (back).
		 */
		public boolean contains(Point point) {
			if (left <= point.x && top <= point.y && point.x <= left + width
					&& point.y <= top + height) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Places a dpUnit-square view against the bottom of contentLayout; x is the left margin and y
	 * lifts it above the bottom edge.
	 */
	private void addBottomButton(View view, int x, int y) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dpUnit, dpUnit);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(x, 0, 0, y);
		contentLayout.addView(view, params);
	}

	/**
	 * The context must be an Activity: initRegions and showOverlay cast it to read screen size and
	 * window frame.
	 */
	AdClickOverlay(Context context, AdInfo adInfo, CaseeAdView adView) {
		handler = new ClickOverlayHandler(this);
		this.context = context;
		this.adData = adInfo;
		this.adView = adView;

		// Regions are computed here, once; a later rotation or resize does not recompute them.
		initRegions(context, adView);
	}

	WebView webView = null;

	/**
	 * Builds a fresh WebView for each overlay; initPrefs runs right after creation so the weekly
	 * cache clear can act on this view.
	 */
	private void initWebView(Context context) {
		webView = new WebView(context);

		// Must come after webView is assigned, because clearWebCache clears this view's cache.
		initPrefs();
		
		WebView.enablePlatformNotifications();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new OverlayWebViewClient(this));
		webView.setDownloadListener(new AdDownloadListener(this));
	}

	/**
	 * Removes all stored favicons and, with the argument true, the WebView's disk cache as well as
	 * memory cache.
	 */
	private void clearWebCache(Context context, WebView view) {
		WebIconDatabase.getInstance().removeAllIcons();
		if (view != null) {
			view.clearCache(true);
		}
	}

	private void initRegions(Context context, CaseeAdView adView) {

		// Example: density 1.5 gives dpUnit 45; the bar height dpUnit * 6 / 4 is then 67 pixels
		// (integer division).
		dpUnit = (int) (30 * adView.getResources().getDisplayMetrics().density);

		int h = getScreenHeight((Activity) context);
		int w = getScreenWidth((Activity) context);
		// Six equal columns along the bottom bar, left to right: menu, back, forward, refresh,
		// search, exit. With w = 720, h = 1280 and dpUnit 60, each is 120 pixels wide and starts
		// at y = 1280 - 90 = 1190.
		menuRegion = new HitRegion(0, h - dpUnit * 6 / 4, w / 6, dpUnit * 6 / 4);
		backRegion = new HitRegion(w / 6, h - dpUnit * 6 / 4, w / 6,
				dpUnit * 6 / 4);
		forwardRegion = new HitRegion(w * 2 / 6, h - dpUnit * 6 / 4, w / 6,
				dpUnit * 6 / 4);
		refreshRegion = new HitRegion(w * 3 / 6, h - dpUnit * 6 / 4, w / 6,
				dpUnit * 6 / 4);
		searchRegion = new HitRegion(w * 4 / 6, h - dpUnit * 6 / 4, w / 6,
				dpUnit * 6 / 4);
		exitRegion = new HitRegion(w * 5 / 6, h - dpUnit * 6 / 4, w / 6,
				dpUnit * 6 / 4);
		Rect frame = new Rect();

		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height and subtracted so
		// panelRegion lines up with where showAdList draws the list.
		int statusBarHeight = frame.top;

		// The list area: from 6.25 dpUnits above the bottom (minus the status bar) down 4.8
		// dpUnits. With dpUnit 60 and no status bar, that is y = 1280 - 375 = 905 to 905 + 288 =
		// 1193.
		panelRegion = new HitRegion(0, (h - dpUnit * 625 / 100)
				- statusBarHeight, w, dpUnit * 480 / 100);
		// Everything from below the status bar down to the top of the list; a tap here while the
		// list is open closes it.
		outsideRegion = new HitRegion(0, statusBarHeight, w, h
				- dpUnit * 625 / 100);
	}

	/**
	 * Hands the downloaded file to the system installer; FLAG_ACTIVITY_NEW_TASK lets this start
	 * from a non-activity context.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// The receiver is registered only if it is not already, so repeated installs within ten
		// minutes share one receiver and its single unregister timer.
		if (!receiverRegistered) {
			registerInstallReceiver();
		}
	}

	/**
	 * Lays out app number i as one page of width w starting at x = w * i inside adListLayout;
	 * offset is the handle width, used to keep the description clear of the side handles. Every
	 * field read from the item map must be a non-null String, and "bitmap" may be null.
	 */
	private void addAdItem(int w, int h, int i, int offset) {
		ImageView image = new ImageView(context);
		Bitmap b = (Bitmap) ((HashMap) adItems.get(i)).get("bitmap");
		image.setBackgroundDrawable(new BitmapDrawable(b));
		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
				dpUnit * 150 / 100, dpUnit * 150 / 100);
		// Icon is 1.5 dpUnits square, a third of a dpUnit in from the page's left edge.
		pp.setMargins(w * i + dpUnit / 3, dpUnit * 40 / 100, 0, 0);
		adListLayout.addView(image, pp);

		TextView nameText = new TextView(context);
		String name = (String) ((HashMap) adItems.get(i)).get("title");
		// Titles longer than 8 characters keep only their first 7, and then anything from the
		// first space on is dropped: "Super Fun Game" becomes "Super F" and then "Super".
		if (name.length() > 8) {
			name = name.substring(0, 7);
		}
		int j = name.indexOf(" ");
		if (j != -1) {
			name = name.substring(0, name.indexOf(" "));
		}

		nameText.setText(name);
		nameText.setTextSize(18);
		nameText.setTextColor(0xff000000);
		pp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pp.setMargins(w * i + dpUnit * 2, dpUnit / 4, 0, 0);
		adListLayout.addView(nameText, pp);

		TextView sizeText = new TextView(context);
		String size = (String) ((HashMap) adItems.get(i)).get("size");
		// Size, author and fee type fields longer than 10 characters are cut to their first 9.
		if (size.length() > 10) {
			size = size.substring(0, 9);
		}

		sizeText.setText(size);
		sizeText.setTextSize(15);
		sizeText.setTextColor(0xff000000);
		pp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pp.setMargins(w * (i + 1) - dpUnit * 4, dpUnit / 4, 0, 0);
		adListLayout.addView(sizeText, pp);

		ImageButton downloadButton = new ImageButton(context);

		// The first page's download button is remembered so showAdList can bounce it as a hint.
		if (i == 0) {
			firstDownloadButton = downloadButton;
		}

		b = BitmapFactory.decodeStream(AdContentView.class
				.getResourceAsStream("webview_download_icon_up.png"));
		downloadButton.setBackgroundDrawable(new BitmapDrawable(b));
		pp = new RelativeLayout.LayoutParams(dpUnit, dpUnit);
		// Right-aligned within the page: the page's right edge, minus the icon bitmap's own width,
		// minus half a dpUnit.
		pp.setMargins(w * (i + 1) - b.getWidth() - dpUnit / 2, dpUnit / 2, 0, 0);
		adListLayout.addView(downloadButton, pp);
		downloadButton.setOnClickListener(new DownloadClickListener(this));

		TextView authorText = new TextView(context);
		String authorName = (String) ((HashMap) adItems.get(i)).get("author");
		if (authorName.length() > 10) {
			authorName = authorName.substring(0, 9);
		}
		authorText.setText(authorName);
		authorText.setTextSize(15);
		authorText.setTextColor(0xff000000);
		pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pp.setMargins(w * i + dpUnit * 2, dpUnit * 120 / 100, 0, 0);
		adListLayout.addView(authorText, pp);

		TextView priceText = new TextView(context);
		String feetypeName = (String) ((HashMap) adItems.get(i))
				.get("fee_type");
		if (feetypeName.length() > 10) {
			feetypeName = feetypeName.substring(0, 9);
		}
		priceText.setText(feetypeName);
		priceText.setTextSize(15);
		priceText.setTextColor(0xff000000);
		pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pp.setMargins(w * (i + 1) - dpUnit * 4, dpUnit * 120 / 100, 0, 0);
		adListLayout.addView(priceText, pp);

		// The description limit is in characters: 120 in landscape and 70 in portrait, where the
		// page is narrower.
		int maxWords;
		if (w > h) {
			maxWords = 120;
		} else {
			maxWords = 70;
		}

		TextView desText = new TextView(context);
		String summary = (String) ((HashMap) adItems.get(i)).get("content");
		// Tags are stripped before truncating so the cut is counted on visible text and cannot
		// land inside a tag.
		summary = summary.replaceAll("<[^>]*>", "");
		if (summary.length() > maxWords) {
			summary = summary.substring(0, maxWords - 1);
		}
		// The text is parsed as HTML again so the trailing call to download shows red and
		// underlined.
		desText.setText(Html.fromHtml("    " + summary
				+ "....<font color='red' ><u>点击下载</u></font> !"));
		desText.setTextSize(15);
		desText.setTextColor(0xff000000);
		pp = new RelativeLayout.LayoutParams(w,
				dpUnit * 325 / 100);
		// The right margin w * (4 - i) + offset assumes the five-page width that showAdList gives
		// adListLayout.
		pp.setMargins(w * i + offset, dpUnit * 2, w * (4 - i) + offset, 0);
		adListLayout.addView(desText, pp);
	}

	/**
	 * Called only from the menu button once adItems holds at least one entry; it builds the list,
	 * the two side handles and the hand hint, then plays the two hint animations.
	 */
	private void showAdList() {
		int h = getScreenHeight((Activity) context);
		int w = getScreenWidth((Activity) context);
		adListLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams listLp = new RelativeLayout.LayoutParams(
				w * 5, dpUnit * 625 / 100);
		listLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		listLp.setMargins(0, 0, -w * 4, dpUnit * 145 / 100);
		adListLayout.setBackgroundColor(Color.argb(250, 77, 118, 189));
		contentLayout.addView(adListLayout, listLp);

		Bitmap handleBg = BitmapFactory.decodeStream(AdContentView.class
				.getResourceAsStream("webview_side_page.png"));

		// A copy of the handle image rotated 180 degrees serves as the left-side handle.
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		Bitmap bitmap = Bitmap.createBitmap(handleBg, 0, 0,
				handleBg.getWidth(), handleBg.getHeight(), matrix, true);

		int handleW = handleBg.getWidth(), handleH = handleBg.getHeight();

		// Pages run from 0 to maxPage, capped at 4 to match the five-page width; one item gives
		// maxPage 0, so no swipe can move the list.
		dialog.maxPage = Math.min(4, adItems.size() - 1);
		int offset = handleW;
		for (int i = 0; i < adItems.size(); i++) {
			addAdItem(w, h, i, offset);
		}

		// The right-side handle, shown while there is a page further right; flippedHandle on the
		// left starts hidden because the list opens on page 0.
		handle = new RelativeLayout(context);
		handle.setBackgroundDrawable(new BitmapDrawable(handleBg));
		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
				handleW, handleH);
		pp.setMargins(w - handleBg.getWidth(), h - dpUnit * 465 / 100, 0, 0);
		handle.setVisibility(View.VISIBLE);
		handle.setFocusable(false);
		handle.setClickable(false);
		handle.getBackground().setAlpha(100);
		contentLayout.addView(handle, pp);

		flippedHandle = new RelativeLayout(context);
		flippedHandle.setBackgroundDrawable(new BitmapDrawable(bitmap));
		pp = new RelativeLayout.LayoutParams(handleW, handleH);
		pp.setMargins(0, h - dpUnit * 465 / 100, 0, 0);
		flippedHandle.setVisibility(View.GONE);
		flippedHandle.getBackground().setAlpha(100);
		flippedHandle.setFocusable(false);
		flippedHandle.setClickable(false);
		contentLayout.addView(flippedHandle, pp);

		Bitmap handIcon = BitmapFactory.decodeStream(AdContentView.class
				.getResourceAsStream("webview_hand.png"));

		handIndicator = new RelativeLayout(context);
		handIndicator.setBackgroundDrawable(new BitmapDrawable(handIcon));
		pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		pp.setMargins(w * 3 / 4, h - dpUnit * 465 / 100, 0, 0);
		handIndicator.setVisibility(View.VISIBLE);
		handIndicator.setFocusable(false);
		handIndicator.setClickable(false);

		contentLayout.addView(handIndicator, pp);

		adListLayout.setVisibility(View.VISIBLE);
		// The list covers part of the web page, so the WebView stops taking clicks while it is
		// shown.
		webView.setClickable(false);

		// Bounces the first download button down by a quarter dpUnit; a repeat count of 3 plays it
		// four times.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dpUnit / 4);
		animation.setDuration(500);
		animation.setRepeatCount(3);
		animation.setInterpolator(new AccelerateInterpolator(0.8f));
		firstDownloadButton.startAnimation(animation);

		// Slides the hand half a screen to the left in one second to show the swipe gesture;
		// HandHintAnimationListener hides it afterwards.
		animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -w * 2 / 4, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		animation.setDuration(1000);
		animation.setInterpolator(new AccelerateInterpolator(9.8f));
		animation.setAnimationListener(new HandHintAnimationListener(this));
		handIndicator.startAnimation(animation);
	}

	/**
	 * Hosts the overlay and does all of its touch routing; pageIndex is the list page on screen,
	 * and its own ready field gates the menu button until fadeInLogo has run.
	 */
	class AdDialog extends Dialog {

		private Point lastTouch;
		private int maxPage = 4, nextPage;
		int pageIndex;

		/**
		 * moved marks a gesture that travelled more than 8 pixels, so lifting the finger does not
		 * count as a tap; swiping limits a gesture to one page turn.
		 */
		private boolean ready = false, moved, swiping = false;
		private Activity activity;

		/**
		 * Translucent and fullscreen so the web page and bar cover the whole screen, including the
		 * status bar.
		 */
		public AdDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setOwnerActivity((Activity) context);
			this.activity = (Activity) context;
		}

		/**
		 * Shows the right handle while pages remain to the right and the left handle while pages
		 * remain to the left; on a single-page list pageIndex is 0 and only the right handle
		 * shows.
		 */
		private void updatePanelVisibility() {
			if (pageIndex == 0) {
				flippedHandle.setVisibility(View.GONE);
				handle.setVisibility(View.VISIBLE);
			} else if (pageIndex == maxPage) {
				flippedHandle.setVisibility(View.VISIBLE);
				handle.setVisibility(View.GONE);
			} else {
				flippedHandle.setVisibility(View.VISIBLE);
				handle.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The translation is absolute and relative to the list's laid-out position, e.g. going
		 * from page 1 to 2 on a 720-pixel screen moves it from -720 to -1440; setFillAfter keeps
		 * it there after the animation ends.
		 */
		private void slidePanel(int fromPage, int toPage) {
			int screenWidth = getScreenWidth((Activity) context);
			TranslateAnimation animation = new TranslateAnimation(
					Animation.ABSOLUTE, -fromPage * screenWidth,
					Animation.ABSOLUTE, -toPage * screenWidth,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			animation.setDuration(500);
			animation.setInterpolator(new AccelerateInterpolator(9.8f));
			animation.setFillAfter(true);
			adListLayout.startAnimation(animation);
		}

		/**
		 * Opens or closes the list; the open path fades it in, and the close path resets to page
		 * 0, hides every handle and the hand, then fades out.
		 */
		private void togglePanel() {
			if (adListLayout.getVisibility() != View.VISIBLE) {
				adListLayout.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setInterpolator(new AccelerateInterpolator(9.8f));
				animation.setAnimationListener(new ExpandAnimationListener(this));
				adListLayout.startAnimation(animation);
			} else {
				adListLayout.clearAnimation(); // back on the first page
				// Clearing the animation also drops the translation that slidePanel left in place,
				// so the page index is reset to agree.
				pageIndex = 0;
				handIndicator.clearAnimation();
				handIndicator.setVisibility(View.GONE);
				flippedHandle.setVisibility(View.GONE);
				handle.setVisibility(View.GONE);
				AlphaAnimation animation = new AlphaAnimation(0.9f, 0.0f);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setInterpolator(new AccelerateInterpolator(9.8f));
				animation.setAnimationListener(new CollapseAnimationListener(this));
				adListLayout.startAnimation(animation);
			}
		}

		/**
		 * Back walks the web history first and only slides the overlay out when there is none;
		 * while closing is set the key goes to the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean processed = false;
			if (webView != null && !closing) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						slideOutPanel(activity);
					}
					processed = true;
				}
			}
			if (!processed) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}

		/**
		 * Runs when the dialog stops, whether by dismissal or by the activity going away; it
		 * resets the shared SDK flag and the per-overlay state so the next click builds everything
		 * anew.
		 */
		@Override
		protected void onStop() {
			super.onStop();
			// Turns off the WebView platform notifications that initWebView turned on.
			WebView.disablePlatformNotifications();
			if (dialog != null) {
				dialog.dismiss();
				if (dialog != null) {
					dialog.cancel();
				}
				dialog = null;
			}
			adListLayout = null;
			AdContentView.sdkInitialized = false;
			// This is the dialog's own ready, so the menu stays disabled until a new app list
			// fades the logo in.
			ready = false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean processed = false;
			int x = (int) event.getX(), y = (int) event.getY();

			Point point = new Point(x, y);
			switch (event.getAction()) {
			// lastTouch is the origin for both the 8-pixel tap tolerance and the 20-pixel swipe
			// threshold below.
			case MotionEvent.ACTION_DOWN:
				moved = false;
				swiping = false;
				lastTouch = point;
				if (backRegion.contains(point)) {
					if (webView.canGoBack()) {
						webView.goBack();
						updateNavButtons();
					}
					processed = true;
					break;
				}
				if (forwardRegion.contains(point)) {
					if (webView.canGoForward()) {
						webView.goForward();
						updateNavButtons();
					}
					processed = true;
					break;
				}
				if (refreshRegion.contains(point)) {
					webView.reload();
					processed = true;
					break;
				}
				// The search button first offers clickUrl to a search activity, then to any
				// viewer; if neither exists the touch is still consumed.
				if (searchRegion.contains(point)) {
					try {
						Intent intent = new Intent(Intent.ACTION_SEARCH,
								Uri.parse(clickUrl));
						intent.putExtra("query", clickUrl);
						context.startActivity(intent);
						processed = true;
						break;

					} catch (ActivityNotFoundException e) {
					}

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(clickUrl));
						context.startActivity(intent);
						processed = true;
						break;

					} catch (ActivityNotFoundException e) {
					}

					processed = true;
					break;
				}
				// Two closes are queued: the slide-out's end listener sends MSG_CLOSE after 500
				// ms, and this sends another after clickDelay.
				if (exitRegion.contains(point)) {
					slideOutPanel(activity);
					handler.sendEmptyMessageDelayed(MSG_CLOSE, clickDelay);
					processed = true;
					break;
				}
				if (menuRegion.contains(point)) {
					// The menu does nothing until fadeInLogo has set the dialog's ready, i.e.
					// until an app list has arrived.
					if (ready && logoView != null) {
						logoView.clearAnimation();
						// With no list built yet, an empty or missing adItems triggers a fresh
						// fetch and otherwise the list is built; once it exists the button just
						// opens or closes it.
						if (adListLayout == null) {
							if (adItems == null || adItems.size() <= 0) {
								adItems = null;
								fetchAds();
								processed = true;
							} else {
								showAdList();
								processed = true;
							}
						} else {
							togglePanel();
							processed = true;
						}
					}
					break;
				}
				// A tap above the list while it is open closes it; taps inside panelRegion are
				// left for ACTION_UP and ACTION_MOVE.
				if (!panelRegion.contains(point) && adListLayout != null) {
					if (adListLayout.getVisibility() == View.VISIBLE) {
						if (outsideRegion.contains(point)) {
							togglePanel();
							processed = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap that did not move more than 8 pixels, on the open list, downloads the app
				// on the page now shown.
				if (!moved && adListLayout != null) {
					if (adListLayout.getVisibility() == View.VISIBLE) {
						if (panelRegion.contains(point)) {
							downloadCurrent();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastTouch != null && point != null) {
					if (Math.abs(lastTouch.x - point.x) > 8
							|| Math.abs(lastTouch.y - point.y) > 8) {
						moved = true;
					}
				}
				if (adListLayout != null
						&& adListLayout.getVisibility() == View.VISIBLE) {
					// Only the first page turn of a gesture counts, because swiping stays true
					// until the next ACTION_DOWN.
					if (panelRegion.contains(point) && !swiping) {
						float dx = lastTouch.x - point.x;
						// Dragging left by more than 20 pixels from the touch-down point moves to
						// the next page; at the last page the break leaves the switch, so the
						// right-drag test below is skipped too.
						if (dx > 20) {
							if (pageIndex >= maxPage) {
								break;
							} else {
								nextPage = pageIndex + 1;
								slidePanel(pageIndex, nextPage);
								pageIndex++;
								updatePanelVisibility();
								swiping = true;
								processed = true;
							}
						}
						// Dragging right by more than 20 pixels moves back one page, never below
						// page 0.
						dx = point.x - lastTouch.x;
						if (dx > 20) {
							if (pageIndex > 0) {
								nextPage = pageIndex - 1;
								slidePanel(pageIndex, nextPage);
								pageIndex--;
								updatePanelVisibility();
								swiping = true;
								processed = true;
							}
						}
					}
				}
				break;
			}
			// Unhandled touches go to the default Dialog handling.
			if (!processed) {
				return super.onTouchEvent(event);
			} else {
				return true;
			}
		}
	}

	/**
	 * Adds the loading icon, the bar background and the six bar icons to contentLayout; the icon
	 * columns use the same w/6 steps as the hit regions in initRegions.
	 */
	protected void buildControls(Activity activity) {
		int h = getScreenHeight((Activity) context);
		int w = getScreenWidth((Activity) context);

		int bottomOffset;
		// bottomOffset nudges each icon right within its sixth of the bar: 0.75 dpUnits in
		// landscape, about 0.42 in portrait.
		if (h < w) {
			bottomOffset = dpUnit * 9 / 12;
		} else {
			bottomOffset = dpUnit * 5 / 12;
		}

		logoView = loadIcon("webview_introduce_logo.png");
		backIcon = loadIcon("webview_last_off.png");
		forwardIcon = loadIcon("webview_next_off.png");
		refreshIcon = loadIcon("webview_web_refresh.png");
		openWebIcon = loadIcon("webview_open_web.png");
		exitIcon = loadIcon("webview_exit.png");
		loadingIcon = loadIcon("webview_loading.png");

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(loadingIcon, lp);

		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dpUnit * 6 / 4);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bar background is 1.5 dpUnits tall, the same height as the bar hit regions.
		contentLayout.addView(backgroundImage, lp);

		addBottomButton(logoView, bottomOffset, dpUnit * 28 / 100);

		// A new dialog starts with the menu disabled until fadeInLogo runs for the new app list.
		dialog.ready = false;
		addBottomButton(backIcon, w / 6 + bottomOffset, dpUnit / 4);
		addBottomButton(forwardIcon, w * 2 / 6 + bottomOffset, dpUnit / 4);
		addBottomButton(refreshIcon, w * 3 / 6 + bottomOffset, dpUnit / 4);
		addBottomButton(openWebIcon, w * 4 / 6 + bottomOffset, dpUnit / 4);
		addBottomButton(exitIcon, w * 5 / 6 + bottomOffset, dpUnit / 4);
	}

	/**
	 * With click-twice set to "1" the first click only shows the confirm and cancel buttons;
	 * ConfirmClickListener sets it to "0" and calls back here, so the second pass falls through to
	 * the action.
	 */
	void onAdClick(String clickUrl) {

		if (adData.getClickTwice().equals("1")) {
			showConfirm(clickUrl);
			return;
		} else {

			DebugLog.error("AdViewGroup", "availableCpc",
					" ad had not set 2 clicked ");

			DebugLog.error("AdViewGroup", "availableCpc",
					"ad type " + adData.getAdType());
		}

		// The page URL, tel and market types all go through launchIntentUrl, which decides by the
		// URL's scheme; the download type starts a download and always counts as success. Any
		// other type does nothing and reports nothing.
		boolean success = false;
		if (adData.getAdType().equals("pageurl")) {
			success = launchIntentUrl(clickUrl);
		} else if (adData.getAdType().equals("tel")) {
			success = launchIntentUrl(clickUrl);
		} else if (adData.getAdType().equals("market")) {
			success = launchIntentUrl(clickUrl);
		} else if (adData.getAdType().equals("download")) {
			DebugLog.error("AdViewGroup", "availableCpc", "download start ");
			downloadFile(clickUrl, adData.getAdName() + "");
			success = true;
		}

		// Only a click that actually opened something is reported.
		if (success) {
			new ClickReportThread(adData).start();
		}
	}

	/**
	 * A null or empty package name counts as installed, so launchIntentUrl then keeps the primary
	 * URL instead of swapping in the second URL.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {

		if (packageName == null || "".equals(packageName))
			return true;
		List<ApplicationInfo> installedApplications = context
				.getPackageManager().getInstalledApplications(
						PackageManager.GET_META_DATA);
		for (int i = 0; i < installedApplications.size(); i++) {
			ApplicationInfo info = installedApplications.get(i);
			if (info != null && info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when an intent was started or an overlay was built; a null or empty URL,
	 * an unknown case with no intent, or any exception gives false.
	 */
	final boolean launchIntentUrl(String _intentUrl) {
		try {
			String intentUrl = _intentUrl;
			boolean needOpenAd = true;

			Intent intent = null;

			if (intentUrl != null && !"".equals(intentUrl)) {

				// A tel URL places the call directly when this app holds CALL_PHONE, otherwise it
				// opens the dialer with the number filled in.
				if (intentUrl.startsWith("tel")) {
					Uri uri = Uri.parse(intentUrl);

					int permission = context.getPackageManager()
							.checkPermission(
									"android.permission.CALL_PHONE",
									context.getPackageName());

					if (permission == PackageManager.PERMISSION_GRANTED) {
						intent = new Intent(Intent.ACTION_CALL, uri);
					} else {
						intent = new Intent(Intent.ACTION_DIAL, uri);
					}
				} else if (intentUrl.startsWith("smsto")) {
					Uri uri = Uri.parse(intentUrl);
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					// The ad's tag becomes the prefilled SMS text.
					intent.putExtra("sms_body", adData.getTag());
				} else if (intentUrl.startsWith("mailto")) {
					Uri uri = Uri.parse(intentUrl);
					intent = new Intent(Intent.ACTION_SENDTO, uri);
				} else if (intentUrl.startsWith("geo")) {
					Uri uri = Uri.parse(intentUrl);
					intent = new Intent(Intent.ACTION_VIEW, uri);
				} else {
					// Every other URL opens in the overlay. When the ad's app is not installed,
					// the ad's second URL is used instead.
					boolean isPackageInstalled = isPackageInstalled(context,
							adData.getPackageName());

					if (!isPackageInstalled) {
						_intentUrl = adData.getSecondUrl();
					}
					// Fills the $(ssq), $(sid), $(asq) and $(aid) placeholders from the ad data;
					// each getter must return non-null or replace throws and the method returns
					// false.
					if (_intentUrl != null && !"".equals(_intentUrl)) {
						_intentUrl = _intentUrl
								.replace("$(ssq)", adData.getSsqValue())
								.replace("$(sid)", adData.getAdSource())
								.replace("$(asq)", adData.getAsqValue())
								.replace("$(aid)", adData.getAdId());
					}
					// adLoaded is a shared guard against opening two overlays at once: a click
					// while it is set returns false at once, and ResetFlagTask clears it after
					// 3000 ms.
					if (AdContentView.adLoaded) {
						return false;
					}

					AdContentView.adLoaded = true;
					handler.postDelayed(new ResetFlagTask(this), 3000);

					RelativeLayout layout = showOverlay(context, _intentUrl);

					// A null layout means showOverlay refused the URL, lacked permissions or
					// failed to create the dialog window.
					return layout != null;
				}

				if (intent == null) {
					needOpenAd = false;
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else {
				needOpenAd = false;
			}
			return needOpenAd;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Splits the part after the first '?' into a key/value map; without a '?' indexOf gives -1, so
	 * the whole string is parsed. "x?a=1&b&a=3" gives {a=3, b=""}: a bare key maps to "", a later
	 * duplicate wins, and "a=1=2" keeps only "1".
	 */
	static HashMap parseQueryParams(String url) {
		int e = url.indexOf("?") + "?".length();
		url = url.substring(e);

		String[] items = url.split("&");

		HashMap params = new HashMap(20);
		for (int i = 0; i < items.length; i++) {
			String item = items[i];

			String[] tmp = item.split("=");
			if (tmp.length == 1) {
				params.put(tmp[0], "");
			} else {
				params.put(tmp[0], tmp[1]);
			}
		}
		return params;
	}

	void performClick() {
		onAdClick(adData.getAdUrl());
	}

	void setCancelLayout(RelativeLayout layout) {
		cancelLayout = layout;
	}

	RelativeLayout getCancelLayout() {
		return cancelLayout;
	}

	void setConfirmLayout(RelativeLayout layout) {
		confirmLayout = layout;
	}

	RelativeLayout getConfirmLayout() {
		return confirmLayout;
	}

	/**
	 * Shows the confirm and cancel layouts in place of the ad and marks the ad view skipped; both
	 * layouts must have been set first. After 10 seconds MSG_HIDE_CONFIRM hides them again.
	 */
	void showConfirm(String clickUrl) {
		adView.setSkipped(true);
		getConfirmLayout().setVisibility(View.VISIBLE);
		getCancelLayout().setVisibility(View.VISIBLE);

		getConfirmLayout().setOnClickListener(new ConfirmClickListener(this, clickUrl));
		getCancelLayout().setOnClickListener(new CancelClickListener(this));
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONFIRM, 10000);
	}

	/**
	 * Undoes showConfirm; it runs from either button or from the 10-second timeout.
	 */
	final void hideControls() {
		getConfirmLayout().setVisibility(View.INVISIBLE);
		getCancelLayout().setVisibility(View.INVISIBLE);
		adView.setSkipped(false);
	}

	/**
	 * Posts the text to the handler so a toast can be requested from worker threads and still be
	 * shown on the handler's looper thread.
	 */
	final void showToast(String msg) {
		Bundle data = new Bundle();
		data.putString("toast", msg);
		Message message = new Message();
		message.setData(data);
		message.what = MSG_TOAST;
		handler.sendMessageDelayed(message, 0);
	}

	/**
	 * Icons are class-path resources next to AdContentView, decoded on every call; no caching.
	 */
	private ImageView loadIcon(String key) {
		ImageView imageView = new ImageView(context);
		Bitmap bitmap = BitmapFactory.decodeStream(AdContentView.class
				.getResourceAsStream(key));
		imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		return imageView;
	}

	private void initPrefs() {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The stored time defaults to 0, so the very first overlay clears the cache; later it
		// clears once 604800000 ms (seven days) have passed.
		long now = System.currentTimeMillis();
		// Clear the web cache when the last clearing is more than a week old
		if (now - prefs.getLong("lastcleartime", 0) > 604800000) {
			clearWebCache(context, webView);
			prefs.edit().putLong("lastcleartime", now).commit();
		}
	}

	/**
	 * Builds and shows the overlay for url and returns its root layout, or null when nothing was
	 * shown; a wtai call URL returns a fresh, unattached layout so the caller still counts it as
	 * success.
	 */
	RelativeLayout showOverlay(Context context, String url) {

		try {

			if (url == null || url.trim().equals("")) {
				return null;
			}

			// Both network-state and external-storage write permissions must be granted or the
			// user only gets a toast asking for the full permission list.
			int permission = this.context.getPackageManager().checkPermission(
					"android.permission.ACCESS_NETWORK_STATE",
					this.context.getPackageName());

			int permissionSDCARD = this.context.getPackageManager()
					.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
							this.context.getPackageName());

			if (!(permission == PackageManager.PERMISSION_GRANTED && permissionSDCARD == PackageManager.PERMISSION_GRANTED)) {
				showToast("adkit sdk 提醒您：请您查看最新的文档添加完整的权限!");
				return null;
			}

			this.clickUrl = url;

			// WTAI "make call" links are dialed directly instead of being shown
			if (adData.getAdType().equals("tel")
					|| url.startsWith(wtaiPrefix)) {
				// Only URLs starting with the wtai call prefix dial; other wtai URLs and tel-type
				// ads without that prefix fall through to the web overlay.
				if (url.startsWith(wtaiCallPrefix)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("tel:"
									+ url.substring(wtaiCallPrefix
											.length())));
					this.context.startActivity(intent);

					handler.sendEmptyMessageDelayed(MSG_CLOSE, 0);
					return new RelativeLayout((Activity) context);
				}
			}

			// Any previous overlay is closed first, so only one dialog is held at a time.
			if (dialog != null) {
				dialog.dismiss();
				if (dialog != null) {
					dialog.cancel();
				}
				dialog = null;
			}

			dialog = new AdDialog(context);

			dialog.setOwnerActivity((Activity) context);

			Activity a = (Activity) context;

			contentLayout = new RelativeLayout(a);
			contentLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			dialog.addContentView(contentLayout, rp);
			// The WebView must exist before buildControls and before the page load below.
			initWebView(context);
			backgroundImage = new ImageView(a);
			Bitmap bitmap = BitmapFactory.decodeStream(AdContentView.class
					.getResourceAsStream("webview_background.png"));

			backgroundImage.setBackgroundDrawable(new BitmapDrawable(bitmap));

			Rect frame = new Rect();

			a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			// The web page fills the height down to the top of the 1.5-dpUnit bar, with the status
			// bar height added back because the dialog is fullscreen.
			int height = statusBarHeight + getScreenHeight(a) - dpUnit * 6 / 4;
			rp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			rp.setMargins(0, 0, 0, 0);
			contentLayout.addView(webView, rp);

			buildControls(a);

			dialog.getOwnerActivity().getWindow().isActive();

			// If the dialog has no window, the state is reset the same way onStop does and null is
			// returned.
			if (dialog.getWindow() == null) {
				if (dialog != null) {
					dialog.dismiss();
					if (dialog != null) {
						dialog.cancel();
					}
					dialog = null;
				}
				adListLayout = null;
				AdContentView.sdkInitialized = false;
				return null;
			}

			// slideInPanel starts after show so the animation plays on a visible view; its end
			// listener fetches the app list.
			dialog.show();
			slideInPanel(a);
			ready = true;

			// LoadUrlTask only posts back to the handler, so the page load itself runs on the UI
			// thread.
			new Thread(new LoadUrlTask(this, url)).start();

		} catch (Exception e) {
		}
		// Exceptions are swallowed, so this can return the layout built so far even when the
		// dialog was never shown.
		return contentLayout;
	}

	/**
	 * Starts each overlay with no app list, slides contentLayout up from one screen height below
	 * to its place over 500 ms, and fetches the list when the slide ends.
	 */
	private void slideInPanel(Activity activity) {
		adItems = null;
		ready = true;

		AdContentView.sdkInitialized = false;

		TranslateAnimation anima = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				getScreenHeight(activity), Animation.ABSOLUTE, 0);
		anima.setDuration(500);
		anima.setFillAfter(true);
		anima.setInterpolator(new AccelerateInterpolator(9.8f));
		anima.setAnimationListener(new SlideInAnimationListener(this));
		contentLayout.startAnimation(anima);
	}

	/**
	 * Sets closing so the back key is ignored until MSG_CLOSE clears it, then slides contentLayout
	 * down off screen; the end listener sends MSG_CLOSE.
	 */
	private void slideOutPanel(Activity activity) {
		closing = true;

		TranslateAnimation anima = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, getScreenHeight(activity));
		anima.setDuration(500);
		anima.setFillAfter(true);
		anima.setInterpolator(new AccelerateInterpolator(0.1f));
		anima.setAnimationListener(new HideAnimationListener(this));
		contentLayout.startAnimation(anima);

		// Clearing adLoaded here lets a new click open an overlay without waiting for
		// ResetFlagTask.
		AdContentView.sdkInitialized = false;
		AdContentView.adLoaded = false;
	}

	private boolean closing = false;

	/**
	 * Runs AppListLoader on a new thread; it posts MSG_FADE_IN_LOGO when done.
	 */
	final void fetchAds() {
		new Thread(new AppListLoader(this)).start();
	}

	/**
	 * Runs once per dialog, after the app list arrives: it swaps the logo for the first app's icon
	 * when there is one, fades it in and enables the menu button.
	 */
	final void fadeInLogo() {
		if (dialog == null) {
			return;
		}

		// dialog.ready is the once-only guard; it was set false in buildControls.
		if (dialog.ready) {
			return;
		}
		if (adItems == null) {
			return;
		}
		// An empty list still enables the menu, whose press then fetches again because adItems is
		// empty.
		Bitmap b = adItems.isEmpty() ? null : (Bitmap) ((HashMap) adItems.get(0)).get("bitmap");
		dialog.ready = true;

		if (b != null) {
			logoView.setBackgroundDrawable(new BitmapDrawable(b));
		}

		AlphaAnimation anima = new AlphaAnimation(0.0f, 1.0f);
		anima.setDuration(200);
		anima.setFillAfter(true);
		anima.setInterpolator(new AccelerateInterpolator(0.5f));
		logoView.startAnimation(anima);
	}

	/**
	 * Redraws the back and forward icons as on or off from the WebView's history; each call
	 * decodes the images anew.
	 */
	final void updateNavButtons() {
		if (webView.canGoBack()) {
			Bitmap bitmap = BitmapFactory.decodeStream(AdContentView.class
					.getResourceAsStream("webview_last_on.png"));
			backIcon.setImageBitmap(bitmap);
			backIcon.invalidate();
		} else {

			Bitmap bitmap = BitmapFactory.decodeStream(AdContentView.class
					.getResourceAsStream("webview_last_off.png"));
			backIcon.setImageBitmap(bitmap);
			backIcon.invalidate();
		}

		if (webView.canGoForward()) {
			Bitmap bitmap = BitmapFactory.decodeStream(AdContentView.class
					.getResourceAsStream("webview_next_on.png"));
			forwardIcon.setImageBitmap(bitmap);
			forwardIcon.invalidate();
		} else {
			Bitmap bitmap = BitmapFactory.decodeStream(AdContentView.class
					.getResourceAsStream("webview_next_off.png"));
			forwardIcon.setImageBitmap(bitmap);
			forwardIcon.invalidate();
		}
	}

	/**
	 * 3600 degrees over 6000 ms is ten turns every six seconds around the icon's centre; a repeat
	 * count of -1 repeats without end.
	 */
	final void startLoadingRotation() {
		RotateAnimation r = new RotateAnimation(0, 3600,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		r.setDuration(6000);
		r.setRepeatCount(-1);
		loadingIcon.startAnimation(r);
	}

	/**
	 * Each URL is downloaded at most once per process, because it is recorded before the download
	 * thread starts; a later request for the same URL only gets a toast saying it was already
	 * downloaded.
	 */
	protected void downloadFile(final String httpUrl, final String adname) {

		DebugLog.error("AdViewGroup.java",
				"downLoadFile(final String httpUrl, final String adname)",
				" httpUrl " + httpUrl + " adname " + adname);

		if (downloadedUrls.contains(httpUrl)) {
			DebugLog.error(this.getClass().getName(), "downLoadFile", "您已经下载过了"
					+ httpUrl);

			showToast("您已经下载过了。");
			return;
		} else {
			downloadedUrls.add(httpUrl);
		}

		DebugLog.error(this.getClass().getName(), "downLoadFile", httpUrl);

		// The download and notification run on their own thread; installApk is posted back through
		// the handler when a file arrives.
		new Thread(new DownloadTask(this, httpUrl, adname)).start();
	}

	/**
	 * Inner class, so it reaches the overlay's context to cancel notifications.
	 */
	class PackageAddedReceiver extends BroadcastReceiver {

		/**
		 * The package name of the latest install; it stays "" until the first broadcast.
		 */
		public String lastPackage = "";

		private PackageAddedReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// Data string has the form "package:<name>"
				lastPackage = intent.getDataString().substring(8);

				try {
					// The map from UpdateDownloader is looked up by package name for the
					// notification id to cancel; no entry means no notification is touched.
					Integer code = (Integer) (UpdateDownloader
							.getPendingInstalls().get(lastPackage));
					if (code != null) {
						NotificationManager notificationManager = (NotificationManager) AdClickOverlay.this.context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(code.intValue());
					}

					// Opens the newly installed app; any error here, such as a package without a
					// launch intent, is only printed.
					Intent i = context.getPackageManager()
							.getLaunchIntentForPackage(lastPackage);
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads the app on the list page now shown; the dialog and adItems must exist and
	 * pageIndex must be within adItems. Items with no URL are skipped.
	 */
	protected void downloadCurrent() {
		String url = (String) ((HashMap) adItems.get(dialog.pageIndex))
				.get("url");
		String title = (String) ((HashMap) adItems.get(dialog.pageIndex))
				.get("title");
		if (url != null && !url.trim().equals("")) {
			downloadFile(url, title);
		}

	}

	/**
	 * Returns the whole response body with line breaks removed, or null on any error, including a
	 * failure to close the reader or the connection.
	 */
	public String readResponse(String urlString) {
		String res = "{}";
		HttpURLConnection conn = null;
		BufferedReader br = null;

		try {
			// openConnection may return null; the call below then throws and the result is null.
			conn = openConnection(urlString);
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String temp;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			res = sb.toString();
		} catch (Exception e) {
			res = null;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
				res = null;
			}
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				res = null;
			}

		}
		return res;
	}

	/**
	 * Configures but does not connect: 5-second connect and read timeouts and POST with output
	 * enabled. Returns null for a null URL and otherwise whatever was built before any exception.
	 */
	public HttpURLConnection openConnection(String url) {

		HttpURLConnection conn = null;

		if (url == null)
			return conn;

		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

		} catch (Exception e) {

		}
		return conn;
	}

	/**
	 * Returns the external storage path only when the media is mounted; DownloadTask gives up when
	 * this is null.
	 */
	public String getSdCardPath() {
		boolean exist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (exist) {
			File path = Environment.getExternalStorageDirectory();
			return path.toString();
		} else {
			return null;
		}
	}

	/**
	 * Full display height in pixels from the activity's default display metrics.
	 */
	public int getScreenHeight(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	public int getScreenWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * Attached to the ad view; every click goes through onAdClick with the ad's own URL.
	 */
	@Override
	public void onClick(View v) {
		performClick();
	}

	/**
	 * Reports a click to the ad's target URL once per AdInfo: isReady is set on the first report
	 * so later clicks only log.
	 */
	class ClickReportThread extends Thread {
		private AdInfo adInfo;

		ClickReportThread(AdInfo a) {
			this.adInfo = a;
		}

		@Override
		public void run() {
			DebugLog.error("AdViewGroup", "ResponseClickEvent",
					"ResponseClickEvent Thread run");
			if (!adInfo.isReady()) {
				adInfo.setReady(true);
				try {
					String targetUrl = adInfo.getTargetUrl();

					String appUrl = AdRequester.buildParams(
							AdClickOverlay.this.context, adView);

					// Spaces in the query string are escaped by hand before being appended to the
					// target URL with '&'.
					appUrl = appUrl.replaceAll(" ", "%20");

					targetUrl = targetUrl + "&" + appUrl;

					HttpURLConnection conn = AdRequester.openConnection(
							AdClickOverlay.this.context, targetUrl);
					OutputStream os = null;
					BufferedWriter writer = null;
					try {

						os = conn.getOutputStream();
						writer = new BufferedWriter(
								new OutputStreamWriter(os));

						// The same parameter string, built without the ad view, is sent again as
						// the POST body.
						String content = AdRequester
								.buildParams(AdClickOverlay.this.context, null);

						writer.write(content);

						DebugLog.error("AdViewGroup", "ResponseClickEvent",
								"===============url" + targetUrl);

						DebugLog.error(
								"AdViewGroup",
								"ResponseClickEvent",
								"===============getPostString"
										+ AdRequester.buildParams(
												AdClickOverlay.this.context,
												null));

						DebugLog.error("AdViewGroup", "ResponseClickEvent",
								"a click event ocount but this ad has licked");

						writer.flush();
						int responseCode = conn.getResponseCode();

						int tryCount = 0;

						// Follow at most five redirects
						while ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP) && (tryCount < 5)) {
							// Each 302 opens a new connection to the Location header; the body is
							// not sent again on those requests.
							String newUrl = conn.getHeaderField("Location");

							conn.disconnect();
							conn = AdRequester.openConnection(
									AdClickOverlay.this.context, newUrl);
							responseCode = conn.getResponseCode();
							tryCount++;
						}
						DebugLog.error("AdViewGroup", "ResponseClickEvent",
								"===============ok");

						DebugLog.error(
								"AdViewGroup",
								"ResponseClickEvent",
								"a click event ocount but this ad has licked, and send success");
					} catch (Exception e) {
					} finally {
						// The writer is closed before the connection is dropped; any error in the
						// report is swallowed.
						if (writer != null) {
							try {
								writer.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
				} catch (Exception e) {
				}
			} else {
				DebugLog.error("AdViewGroup", "ResponseClickEvent",
						"a click event ocount but this ad has licked");
			}
		}
	}

	/** Closes the overlay, fades the app list's logo in, toasts, forgets the install receiver, hides the confirm buttons. */
	static class ClickOverlayHandler extends Handler {
		final AdClickOverlay overlay;

		ClickOverlayHandler(AdClickOverlay overlay) {
			this.overlay = overlay;
		}

		/**
		 * Runs on the looper of the thread that built the overlay, which is where every view
		 * touched here was created.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismissing triggers AdDialog.onStop; closing is cleared so back works on the next
			// overlay.
			case MSG_CLOSE:
				if (overlay.dialog != null) {
					overlay.dialog.dismiss();
				}
				overlay.closing = false;
				break;
			case MSG_FADE_IN_LOGO:
				overlay.fadeInLogo();
				break;
			case MSG_TOAST:
				Toast.makeText(overlay.context, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
				break;
			// Guarded by receiverRegistered because installApk may not have registered a receiver,
			// or it may already be gone.
			case MSG_UNREGISTER_RECEIVER:
				if (overlay.receiverRegistered) {
					overlay.context.unregisterReceiver(overlay.packageReceiver);
					overlay.receiverRegistered = false;
				}
				break;
			case MSG_HIDE_CONFIRM:
				overlay.hideControls();
				break;
			}
		}
	}

	/** Downloads what the overlay's page links to. */
	static class AdDownloadListener implements DownloadListener {
		final AdClickOverlay overlay;

		AdDownloadListener(AdClickOverlay overlay) {
			this.overlay = overlay;
		}

		/**
		 * Starts one of the overlay's own downloads under the ad's name; the URL goes through the
		 * same once-per-process check.
		 */
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			overlay.downloadFile(url, overlay.adData.getAdName() + "");
		}
	}

	/** The download button of an app in the list. */
	static class DownloadClickListener implements View.OnClickListener {
		final AdClickOverlay overlay;

		DownloadClickListener(AdClickOverlay overlay) {
			this.overlay = overlay;
		}

		public void onClick(View v) {
			overlay.downloadCurrent();
		}
	}

	/** The download button, the second click that an ad asks for: closes the buttons and acts on the ad. */
	static class ConfirmClickListener implements View.OnClickListener {
		final AdClickOverlay overlay;
		private final String clickUrl;

		ConfirmClickListener(AdClickOverlay overlay, String clickUrl) {
			this.overlay = overlay;
			this.clickUrl = clickUrl;
		}

		public void onClick(View v) {
			overlay.hideControls();
			// Setting click-twice to "0" before calling onAdClick is what stops it showing the
			// buttons again.
			overlay.adData.setClickTwice("0");
			overlay.onAdClick(clickUrl);
		}
	}

	/** A click beside the download button: closes the buttons. */
	static class CancelClickListener implements View.OnClickListener {
		final AdClickOverlay overlay;

		CancelClickListener(AdClickOverlay overlay) {
			this.overlay = overlay;
		}

		public void onClick(View v) {
			overlay.hideControls();
		}
	}

	/** The overlay has slid in: fetches the app list for its menu. */
	static class SlideInAnimationListener implements Animation.AnimationListener {
		final AdClickOverlay overlay;

		SlideInAnimationListener(AdClickOverlay overlay) {
			this.overlay = overlay;
		}

		/**
		 * The app-list fetch waits for the slide-in to finish.
		 */
		public void onAnimationEnd(Animation animation) {
			overlay.fetchAds();
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** The overlay has slid out: closes it. */
	static class HideAnimationListener extends SlideInAnimationListener {
		HideAnimationListener(AdClickOverlay overlay) {
			super(overlay);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Sent without delay, so the dialog closes as soon as the slide-out ends.
			overlay.handler.sendEmptyMessage(MSG_CLOSE);
		}
	}

	/** The hand has shown how to swipe the list: hides it. */
	static class HandHintAnimationListener extends SlideInAnimationListener {
		HandHintAnimationListener(AdClickOverlay overlay) {
			super(overlay);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			overlay.handIndicator.setVisibility(View.GONE);
		}
	}

	/** The list has opened: shows its handles. */
	class ExpandAnimationListener extends SlideInAnimationListener {
		final AdDialog d;

		ExpandAnimationListener(AdDialog d) {
			super(AdClickOverlay.this);
			this.d = d;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			d.updatePanelVisibility();
		}
	}

	/** The list has closed: hides it. */
	class CollapseAnimationListener extends SlideInAnimationListener {
		CollapseAnimationListener(AdDialog d) {
			super(AdClickOverlay.this);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			adListLayout.clearAnimation();
			adListLayout.setVisibility(View.GONE);
		}
	}

	/** Reads the app list from the ad server, with each app's icon. */
	static class AppListLoader implements Runnable {
		final AdClickOverlay overlay;

		AppListLoader(AdClickOverlay overlay) {
			this.overlay = overlay;
		}

		/**
		 * Needs a JSON object whose "list" is an array; a null response or missing list throws and
		 * leaves adItems unchanged.
		 */
		public void run() {
			try {
				// Spaces are escaped by hand before the parameters are appended to the query
				// string.
				String params = AdRequester.buildParams(overlay.context, null).replaceAll(" ", "%20");
				JSONArray list = new JSONObject(overlay.readResponse(overlay.serverUrl + "?act=applist&" + params))
						.getJSONArray("list");
				ArrayList items = new ArrayList();
				for (int i = 0; i < list.length(); i++) {
					JSONObject app = list.getJSONObject(i);
					HashMap item = new HashMap();
					// Missing fields become "" through optString, which keeps addAdItem's string
					// handling from meeting null.
					for (String key : new String[] { "title", "size", "author", "fee_type", "content", "url" }) {
						item.put(key, app.optString(key));
					}
					// An icon that is not a BitmapDrawable, or none at all, leaves "bitmap" null;
					// fadeInLogo then keeps the default logo.
					Drawable icon = AdImageCache.loadDrawable(overlay.context, app.optString("icon"));
					item.put("bitmap", icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null);
					items.add(item);
				}
				// The list is assigned from this worker thread and then read on the UI thread once
				// MSG_FADE_IN_LOGO arrives.
				overlay.adItems = items;
				overlay.handler.sendEmptyMessage(MSG_FADE_IN_LOGO);
			} catch (Exception e) {
				DebugLog.error("AdClickOverlay", "AppListLoader", "no app list: " + e);
			}
		}
	}

	/** Opens the page in the overlay's web view. */
	static class LoadUrlTask implements Runnable {
		final AdClickOverlay overlay;
		private final String url;

		LoadUrlTask(AdClickOverlay overlay, String url) {
			this.overlay = overlay;
			this.url = url;
		}

		public void run() {
			// WebView calls must run on its UI thread, so the load is posted to the handler rather
			// than called here.
			overlay.handler.post(new Runnable() {
				public void run() {
					overlay.webView.loadUrl(url);
				}
			});
		}
	}

	/** Lets a click open an overlay again. */
	static class ResetFlagTask implements Runnable {
		final AdClickOverlay overlay;

		ResetFlagTask(AdClickOverlay overlay) {
			this.overlay = overlay;
		}

		/**
		 * Lets launchIntentUrl open another overlay; it runs 3000 ms after a page overlay was
		 * requested.
		 */
		public void run() {
			AdContentView.adLoaded = false;
		}
	}

	/** Downloads an app with a notification, then asks to install it. */
	static class DownloadTask implements Runnable {
		final AdClickOverlay overlay;
		private final String url;
		private final String name;

		DownloadTask(AdClickOverlay overlay, String url, String name) {
			this.overlay = overlay;
			this.url = url;
			this.name = name;
		}

		/**
		 * Nothing happens when external storage is not mounted.
		 */
		public void run() {
			if (overlay.getSdCardPath() != null) {
				// The notification texts are the app name followed by a tab and short start,
				// in-progress and done labels.
				UpdateDownloader ud = new UpdateDownloader(overlay.context, name + "\t开始下载", name + "\t正在下载",
						"已经下载了" + "\t");
				ud.setInstallText(name);
				final File file = ud.downloadFile(url);
				// A null file from UpdateDownloader skips the install prompt.
				if (file != null) {
					overlay.handler.post(new Runnable() {
						public void run() {
							overlay.installApk(file);
						}
					});
				}
			}
		}
	}
}
