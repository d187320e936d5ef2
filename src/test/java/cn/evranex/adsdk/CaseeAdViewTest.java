package cn.evranex.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretec.mag.lady.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import cn.evranex.update.PackageNameUploader;
import stub.AdServer;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class CaseeAdViewTest {

	/** A screen that includes the library's example banner. */
	public static class AdActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.include_ad);
		}
	}

	private StubServer server;
	private CaseeAdView shown;

	@Before
	public void setUp() {
		server = StubServer.start();
		AdServer.noAd = false;
		AdServer.bannerAdType = "pageurl";
		AdServer.updateApp = null;
		AdServer.apps = 5;
		AdContentView.adLoaded = false;
	}

	@After
	public void tearDown() {
		if (shown != null) {
			shown.setShowrich(false);
			shown.onWindowFocusChanged(false);
		}
		server.stop();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The banner of an AdActivity once its first ad is shown. */
	private CaseeAdView banner() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(AdActivity.class).setup().windowFocusChanged(true).get();
		CaseeAdView view = (CaseeAdView) ((ViewGroup) activity.findViewById(R.id.ad_root)).getChildAt(0);
		waitFor(() -> view.contentView != null);
		return shown = view;
	}

	@Test
	public void showsAnAdAndSwapsInTheNext() throws Exception {
		CaseeAdView view = banner();
		AdContentView first = view.contentView;
		String text = ((TextView) first.findViewById(2)).getText().toString();
		assertTrue(text.matches("Lady ad \\d+"));
		assertEquals(48, ((ImageView) first.findViewById(1)).getDrawable().getIntrinsicWidth());
		File saved = new File(view.getContext().getCacheDir(), "ad" + text.substring(8) + "_48_48.png");
		assertTrue(saved.exists());
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(saved.getCanonicalPath(), fd.getCanonicalPath()); // the saved image is closed
		}
		// a full cache loses its oldest files when the next icon is saved
		File old = new File(saved.getParentFile(), "old.png");
		for (int i = 0; i < 40; i++) {
			new File(saved.getParentFile(), i + ".png").createNewFile();
		}
		old.createNewFile();
		old.setLastModified(System.currentTimeMillis() - Duration.ofDays(30).toMillis());

		waitFor(() -> view.contentView != first && view.getChildCount() == 1);
		String next = ((TextView) view.contentView.findViewById(2)).getText().toString();
		assertTrue(Integer.parseInt(next.substring(8)) > Integer.parseInt(text.substring(8)));
		assertFalse(old.exists());
	}

	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void bannerWithoutFocusReportsItsAdOnTheMainThreadAndStartsNoTimer() throws Exception {
		long timers = timerThreads();
		Activity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
		CaseeAdView view = shown = (CaseeAdView) ((ViewGroup) activity.findViewById(R.id.ad_root)).getChildAt(0);
		boolean[] onMainThread = new boolean[1];
		view.setListener(new CaseeAdView.AdListener() {
			public void onReceiveAd(CaseeAdView adView) {
				onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
			}

			public void onFailedToReceiveAd(CaseeAdView adView) {
			}

			public void onReceiveRefreshAd(CaseeAdView adView) {
			}

			public void onFailedToReceiveRefreshAd(CaseeAdView adView) {
			}
		});
		view.onShown();
		view.showAd();
		waitFor(() -> view.contentView != null);
		assertTrue(onMainThread[0]);
		assertTrue(timerThreads() <= timers); // the ad's own refresh interval starts no timer while unfocused
	}

	/** Touches the overlay at (x, y) once its work so far is done. */
	private static void touch(AdClickOverlay o, int action, int x, int y) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		o.dialog.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void appListDownloadsTheAppOfTheShownPage() throws Exception {
		AdServer.apps = 0; // the first list is empty, the next one has three apps
		AdContentView ad = banner().contentView;
		shown.setShowrich(false); // no more ads
		AdClickOverlay o = ad.clickHandler;
		ad.performClick();
		waitFor(() -> o.adItems != null && AdServer.getClicks().contains(o.adData.getAdId()));
		AdServer.apps = 3;
		int w = o.getScreenWidth((Activity) o.context), h = o.getScreenHeight((Activity) o.context);
		touch(o, MotionEvent.ACTION_DOWN, 10, h - 10); // the menu fetches the list again
		waitFor(() -> o.adItems != null);
		touch(o, MotionEvent.ACTION_DOWN, 10, h - 10); // opens the list
		for (int i = 0; i < 4; i++) { // swipes on past the last app
			touch(o, MotionEvent.ACTION_DOWN, w / 2, h - 120);
			touch(o, MotionEvent.ACTION_MOVE, w / 2 - 30, h - 120);
		}
		String[] expected = { "list_app_3", "list_app_1" };
		for (String app : expected) {
			touch(o, MotionEvent.ACTION_DOWN, w / 2, h - 120);
			touch(o, MotionEvent.ACTION_UP, w / 2, h - 120);
			assertEquals("http://adserver.example/app/" + app + ".apk?from=list",
					AdClickOverlay.downloadedUrls.get(AdClickOverlay.downloadedUrls.size() - 1));
			touch(o, MotionEvent.ACTION_DOWN, 10, h - 10); // closes the list and opens it again on its first page
			touch(o, MotionEvent.ACTION_DOWN, 10, h - 10);
		}
	}

	@Test
	public void refusesABadSiteIdOrInterval() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String id = "0123456789abcdef0123456789abcdef";
		for (Object[] bad : new Object[][] { { id.substring(1), 30000, "Site ID" }, { id, 9999, "interval" },
				{ id, 900001, "interval" } }) {
			try {
				new CaseeAdView(activity, (String) bad[0], false, (Integer) bad[1], 0, 0, false);
				fail();
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage().contains((String) bad[2]));
			}
		}
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("cn.evranex.adsdk.appid");
		try {
			activity.getLayoutInflater().inflate(R.layout.include_ad, null);
			fail();
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertTrue(cause.getMessage().contains("Site ID"));
		}
	}

	@Test
	public void clickOpensTheLinkAndReportsTheClick() throws Exception {
		AdContentView ad = banner().contentView;
		String adId = ad.clickHandler.adData.getAdId();
		ad.performClick();
		waitFor(() -> AdServer.getClicks().contains(adId));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowWebView web = shadowOf(ad.clickHandler.webView);
		waitFor(() -> ("http://adserver.example/page/" + adId).equals(web.getLastLoadedUrl()));
	}

	@Test
	public void clickOnAnAppAdDownloadsItWithNotification() throws Exception {
		AdServer.bannerAdType = "download";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AdContentView ad = banner().contentView;
		Activity activity = (Activity) ad.getContext();
		String adId = ad.clickHandler.adData.getAdId();
		ad.performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = install[0] != null ? install[0] : shadowOf(activity).getNextStartedActivity()) != null
				&& AdServer.getClicks().contains(adId));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File file = new File(install[0].getData().getPath());
		assertEquals("lady_game_" + adId + ".apk", file.getName());
		assertArrayEquals(AdServer.app(file.getName()), Files.readAllBytes(file.toPath()));
		Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("下载已完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void updateCheckDownloadsTheOfferedAppWithNotification() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File downloads = new File(Environment.getExternalStorageDirectory(), "download");
		for (String offered : new String[] { null, "lady_update.apk" }) {
			AdServer.updateApp = offered;
			CaseeAdView.setUpdateChecked(false); // the check runs once a process
			Activity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
			((CaseeAdView) ((ViewGroup) activity.findViewById(R.id.ad_root)).getChildAt(0)).setShowrich(false); // no ads
			ShadowNotificationManager notifications = shadowOf(
					(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
			if (offered == null) {
				waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PackageNameUploader));
				assertEquals(0, notifications.size());
				assertTrue(downloads.list() == null || downloads.list().length == 0);
			} else {
				waitFor(() -> notifications.size() == 1 && "下载已完成".equals(String.valueOf(
						notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
				assertArrayEquals(AdServer.app(offered), Files.readAllBytes(new File(downloads, offered).toPath()));
			}
		}
	}

	@Test
	public void storesTheOnlineParams() throws Exception {
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		String sid = "0123456789abcdef0123456789abcdef";
		CaseeAdView.updateLocalParams(context, sid, "lady");
		waitFor(() -> "bottom".equals(CaseeAdView.getLocalParams(context, "ad_position", null)));
		assertEquals("1", CaseeAdView.getLocalParams(context, "show_ad", null));
		assertEquals("1", CaseeAdView.getOnlineParams(context, sid, "show_ad"));
		assertEquals("", CaseeAdView.getOnlineParams(context, sid, "no_such_key"));
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = null;
		assertEquals("1", CaseeAdView.getOnlineParams(context, sid, "show_ad"));
	}
}
