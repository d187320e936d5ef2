package cn.evranex.adsdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import cn.evranex.adsdk.common.ScreenInfo;
import cn.evranex.update.DebugLog;

/**
 * The ad, the listener and the config reach this activity through static fields, because launch
 * sends an Intent with no extras.
 */
public final class InterstitialActivity extends Activity{
	static AdData adData;
	private static InterstitialAdListener listener;
	Context appContext;
	private static AdConfig config;
	protected long lastShowTime;
	
	WebView webView;
	RelativeLayout rootLayout;
	private Activity activity;
	ImageView closeButton;
	RectF closeArea;
	private Button testButton;
	
	/**
	 * Returns the text after the last '/' and before the last '?', so ".../a/b.apk?x=1" gives
	 * "b.apk". If the substring throws, the url is returned unchanged.
	 */
	String getFileName(String url){
		try {
			if(url.indexOf("?") != -1){
				url = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("?")) + "";
			}else{
				url = url.substring(url.lastIndexOf("/") + 1) + "";
			}
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * The static fields are set after startActivity. They must be in place before onCreate reads
	 * them, and this relies on the activity being created after this call returns.
	 */
	public static void launch(Activity activity, AdData adData,InterstitialAdListener listener){
		config = new AdConfig(activity);
		Intent intent = new Intent(activity, InterstitialActivity.class);
		activity.startActivity(intent);
		InterstitialActivity.adData = adData;
		InterstitialActivity.listener = listener;
	}
	
	static void clearWebCache(WebView webView){
		WebIconDatabase.getInstance().removeAllIcons();
		if(webView != null){
			webView.clearCache(true);
		}
	}
	
	private void addCloseButton(){
		closeButton = new ImageView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		InputStream ins = InterstitialActivity.class.getResourceAsStream("close_interstitial.png");
		Bitmap closeIcon = BitmapFactory.decodeStream(ins);
		closeButton.setImageBitmap(closeIcon);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Hidden until ShowCloseButtonTask runs once the ad time has passed.
		closeButton.setVisibility(View.GONE);
		rootLayout.addView(closeButton, params);
		
		/* 关闭按钮的区域 */
		int width = ScreenInfo.getScreenWidth(activity);
		// The touch area is the icon plus 20 px at the top-right corner; for a width of 480 and a
		// 40x40 icon it is (420, 0, 480, 60).
		closeArea = new RectF(
				width - (closeIcon.getWidth() + 20),
				0,
				width,
				closeIcon.getHeight() + 20
				);
	}
	
	private void addTestButton(){
		testButton = new Button(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		testButton.setText("测试模式");
		rootLayout.addView(testButton, params);
	}
	
	final RelativeLayout buildLayout() {
		   
		this.rootLayout = new RelativeLayout(activity);
		this.webView = new WebView(activity);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		// The alpha byte of 0x333333 is 0, so this background is fully transparent.
		webView.setBackgroundColor(0x333333);
		clearWebCache(webView);
		webView.setOnKeyListener(new BackKeyListener(this));
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.setDownloadListener(new DownloadStartListener(this));
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		rootLayout.addView(webView, lp);

		this.setContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		webView.setOnTouchListener(new CloseTouchListener(this));
		return rootLayout;
	   }
	
	protected void downloadFile(String siteUrl,String fileName){
		if(siteUrl != null && siteUrl.trim() != ""){
			new Thread(new DownloadTask(this,fileName,siteUrl)).start();
		}
	}
	
	/**
	 * Returns null when external storage is not mounted.
	 */
	public String getStoragePath() {
        String path = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		
		 // Marks the ad as used, so isReady is false until another ad is received.
		 listener.setLoaded(false);
		 
		 if(adData.isTesting()){
		            
		 }
		 
		 // Orientation, fullscreen and the no-title feature are set before buildLayout calls
		 // setContentView; requestWindowFeature must come before content is added.
		 if(config.isPortrait()){
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }else{
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 }
		 
	     if (config.isFullscreen()) {
	            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                                  WindowManager.LayoutParams.FLAG_FULLSCREEN );
	      }
	      String title = config.getTitle();
	      if (title == null || "".equals(title)) {
	          requestWindowFeature(Window.FEATURE_NO_TITLE);
	      } else {
	            setTitle(title);
	      }
	      
	      // Must be assigned before buildLayout and addCloseButton, which create their views with
	      // it.
	      activity = this;
	      appContext = activity.getApplicationContext();
	      buildLayout();
	      // Needs rootLayout, so it must follow buildLayout.
	      addCloseButton();
	      listener.onPresentScreen();
	      
	      Handler handler = new Handler();
	      handler.postDelayed(new LoadUrlTask(this), 100);
	      // The close button appears only after the ad time.
	      handler.postDelayed(new ShowCloseButtonTask(this), adData.getAdTimeMillis());
	      if(CaseeInterstitialAd.isTesting()){
	    	  addTestButton();
	      }
	      DebugLog.error("--", "--", "oncreate insterstitial");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long nowTime = System.currentTimeMillis();
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is swallowed until the ad time has passed since lastShowTime.
			if(nowTime - lastShowTime < adData.getAdTimeMillis()){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		WebView.enablePlatformNotifications();
	}

	/**
	 * Leaving this screen for any reason dismisses the ad, notifies the listener and finishes the
	 * activity, so it is never resumed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		WebView.disablePlatformNotifications();
		listener.onDismissScreen();
		
		InputStream ins = InterstitialActivity.class.getResourceAsStream("bg_translucent.png");
		Bitmap translucent = BitmapFactory.decodeStream(ins);
		closeButton.setImageBitmap(translucent);
		this.finish();
	}
}
