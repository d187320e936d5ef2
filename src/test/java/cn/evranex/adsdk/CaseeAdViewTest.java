package cn.evranex.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

		waitFor(() -> view.contentView != first && view.getChildCount() == 1);
		String next = ((TextView) view.contentView.findViewById(2)).getText().toString();
		assertTrue(Integer.parseInt(next.substring(8)) > Integer.parseInt(text.substring(8)));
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
	}
}
