package cn.evranex.adsdk.interstitial;

import static cn.evranex.adsdk.CaseeAdViewTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import cn.evranex.adsdk.ShadowWebIconDatabase;
import cn.evranex.adsdk.common.ErrorCode;
import stub.AdServer;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class CaseeInterstitialAdTest {

	static class Listener extends InterstitialAdListener {
		volatile boolean received, presented;
		volatile ErrorCode error;

		public void onReceiveAd() {
			received = true;
		}

		public void onFailedToReceiveAd(ErrorCode errorCode) {
			error = errorCode;
		}

		public void onPresentScreen() {
			presented = true;
		}

		public void onDismissScreen() {
		}

		public void onLeaveApplication() {
		}
	}

	private StubServer server;
	private Activity host;

	@Before
	public void setUp() {
		server = StubServer.start();
		AdServer.noAd = false;
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Loads an ad, shows it and returns its screen. */
	private InterstitialActivity show(Listener listener) throws Exception {
		CaseeInterstitialAd ad = new CaseeInterstitialAd(host);
		ad.registInterstitialAdListener(listener);
		ad.loadAd();
		waitFor(() -> listener.received);
		assertTrue(ad.isReady());
		ad.show();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheAdUntilItsCloseButtonIsTouched() throws Exception {
		Listener listener = new Listener();
		InterstitialActivity screen = show(listener);
		assertTrue(listener.presented);
		assertTrue(new AdRequest().buildParams(host).contains("&cid=lady&")); // the manifest's channel
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("http://adserver.example/page/interstitial", shadowOf(screen.webView).getLastLoadedUrl());
		assertEquals(View.GONE, screen.closeButton.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, screen.closeButton.getVisibility());
		screen.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				screen.closeArea.centerX(), screen.closeArea.centerY(), 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failsWithoutAnAdOrServer() throws Exception {
		AdServer.noAd = true;
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				System.setProperty("http.proxyPort", "1");
			}
			CaseeInterstitialAd ad = new CaseeInterstitialAd(host);
			Listener listener = new Listener();
			ad.registInterstitialAdListener(listener);
			ad.loadAd();
			waitFor(() -> listener.error != null);
			assertEquals("There's no ad in the server side temporarily!", listener.error.toString());
			assertFalse(ad.isReady());
			ad.show();
			assertNull(shadowOf(host).getNextStartedActivity());
			try {
				ad.registInterstitialAdListener(new Listener());
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			new CaseeInterstitialAd(host).registInterstitialAdListener(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void downloadsTheAdvertisedApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InterstitialActivity screen = show(new Listener());
		String url = "http://adserver.example/app/lady_reader.apk?from=interstitial";
		shadowOf(screen.webView).getDownloadListener().onDownloadStart(url, "", "", "", 0);

		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1 && "下载已完成".equals(String
				.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras.get(Notification.EXTRA_TEXT))));
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("点击安装\t\tlady_reader.apk", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		File file = new File(Environment.getExternalStorageDirectory(), "download/lady_reader.apk");
		assertArrayEquals(AdServer.app("lady_reader.apk"), Files.readAllBytes(file.toPath()));
	}
}
