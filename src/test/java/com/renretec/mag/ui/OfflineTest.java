package com.renretec.mag.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Offline;
import com.renretec.mag.model.PostWrapper;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.service.OfflineService;
import com.renretec.mag.ui.view.FlowLayout;
import com.renretec.mag.util.ImageCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Offline download and subscription management, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineTest.RecordingNotificationManager.class)
public class OfflineTest {

	/** Keeps every notification posted, as the progress moves faster than a test can look. */
	@Implements(NotificationManager.class)
	public static class RecordingNotificationManager extends ShadowNotificationManager {
		static final List<Notification> sPosted = new ArrayList<Notification>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification notification) {
			sPosted.add(notification);
			super.notify(tag, id, notification);
		}
	}

	private static final String GRAND = "1b3888ebc0eac5dbbde000fa";
	private static final String WHITE = "8ce5b86ac6333710a13de2fa", LIPSTICK = "396c723f05ddf536a31feafa";
	private static final String POSTS = "jt:tag.getPostsArrForFrontMultiTagWireless";

	private StubServer mServer;
	private Application mApp;

	@Before
	public void setUp() {
		mServer = StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
		// frames (and home's endless tile animations) run only as the clock advances
		ShadowChoreographer.setPaused(true);
		new SubscriptionDao(mApp).addSubscriptions(Arrays.asList(
				new Subscription(GRAND, "1b3888ebc0eac5dbbde010fa", WHITE, "护肤", "美白"),
				new Subscription(GRAND, "1b3888ebc0eac5dbbde020fa", LIPSTICK, "彩妆", "口红")));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Android creates the service that the screen started, and reports it running. */
	private ServiceController<OfflineService> runService(BooleanSupplier handedOver) throws InterruptedException {
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(OfflineService.class.getName(), started.getComponent().getClassName());
		ServiceController<OfflineService> service = Robolectric.buildService(OfflineService.class, started).create();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(mApp, OfflineService.class);
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
		waitFor(handedOver); // the screen's poll sees it and hands it the list
		return service;
	}

	private void stopped(ServiceController<OfflineService> service) {
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	private static Offline item(ListView list, int i) {
		return (Offline) list.getAdapter().getItem(i);
	}

	/** The status that the screen's list shows on row i. */
	private static String rowStatus(ListView list, int i) {
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		return row == null ? null : ((TextView) row.findViewById(R.id.download_status_txt)).getText().toString();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Text of the view id in a notification's layout. */
	private String text(Notification n, int viewId) {
		View v = n.contentView.apply(mApp, new FrameLayout(mApp));
		return ((TextView) v.findViewById(viewId)).getText().toString();
	}

	@Test
	public void offlineDownloadOfPickedTagsThenReadOffline() throws Exception {
		ActivityController<OfflineActivity> controller = Robolectric.buildActivity(OfflineActivity.class).setup();
		OfflineActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// all subscriptions, then each subscribed tag, all waiting
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("substitute", item(list, 0).mId);
		assertEquals(new HashSet<String>(Arrays.asList(WHITE, LIPSTICK)),
				new HashSet<String>(Arrays.asList(item(list, 1).mId, item(list, 2).mId)));
		// the reader unpicks "all subscriptions"
		View row0 = list.getAdapter().getView(0, null, list);
		row0.findViewById(R.id.open_toggle).performClick();
		assertEquals(Offline.STATUS_DOWNLOAD_CLOSE, item(list, 0).mStatus);

		// the service starts on the first tag; stop all cancels what is left
		ServiceController<OfflineService> service = runService(() -> item(list, 1).mStatus == Offline.STATUS_DOWNLOADING);
		Button operate = (Button) activity.findViewById(R.id.button_operate);
		operate.performClick();
		assertEquals(activity.getString(R.string.btn_start_all), operate.getText().toString());
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		Thread.sleep(500);
		waitFor(() -> activity.getString(R.string.download_cancel).equals(rowStatus(list, 2)));
		assertEquals(Offline.STATUS_CANCEL, item(list, 2).mStatus);
		assertTrue(mServer.count(POSTS) <= 2); // the pages of the first tag, none of the second
		stopped(service);

		// start all again: both tags download, posts then images, with progress in the notification;
		// the screen follows the service's broadcasts
		String done = activity.getString(R.string.download_success);
		operate.performClick();
		RecordingNotificationManager.sPosted.clear();
		ServiceController<OfflineService> service2 = runService(() -> item(list, 1).mStatus >= Offline.STATUS_DOWNLOADING);
		waitFor(() -> done.equals(rowStatus(list, 1)) && done.equals(rowStatus(list, 2)));
		Set<String> progress = new HashSet<String>();
		for (Notification n : RecordingNotificationManager.sPosted) {
			if (n.contentView.getLayoutId() == R.layout.status_bar_ongoing_event_progress_bar) {
				progress.add(text(n, R.id.progress_text));
			}
		}
		assertEquals(Offline.STATUS_DOWNLOAD_SUCCESS, item(list, 2).mStatus);
		assertEquals(Offline.STATUS_DOWNLOAD_CLOSE, item(list, 0).mStatus);
		assertTrue(progress.toString(), progress.contains("1/2")); // the first tag may have finished before stop all
		assertEquals(activity.getString(R.string.notification_download_success),
				text(notification(2562), R.id.description));
		assertNull(notification(2561));
		stopped(service2);
		controller.pause().stop().destroy();

		// offline: the tag's posts and their images open from the cache
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int requests = mServer.getRequests().size();
		Intent intent = new Intent(mApp, PostListActivity.class);
		intent.putExtra("com.renretec.mag.extra.type", 436207621);
		intent.putExtra("com.renretec.mag.extra.title", "口红");
		intent.putExtra("com.renretec.mag.extra.category_id", LIPSTICK);
		intent.putExtra("com.renretec.mag.extra.tag_id_array", new String[] { LIPSTICK });
		PostListActivity offline = Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
		@SuppressWarnings("unchecked")
		ArrayList<PostWrapper> shown = (ArrayList<PostWrapper>) ((LehoApplication) mApp).getData("post_list");
		// its next, empty page comes from the cache too and ends the list: the part page shows
		waitFor(() -> offline.findViewById(R.id.content_viewpager).findViewWithTag("page0") != null);
		assertEquals(3, shown.get(0).mPostList.size());
		assertNotNull(ImageCache.getImageFile(mApp, shown.get(0).mPostList.get(0).mImageArray[0].mId,
				((LehoApplication) mApp).getListImageWidth(), ((LehoApplication) mApp).getListImageHeight()));
		assertEquals(requests, mServer.getRequests().size());
	}

	@Test
	public void failedPagesFailTheirOwnItemOnly() throws Exception {
		mServer.stop(); // every page fails
		OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		RecordingNotificationManager.sPosted.clear();
		ServiceController<OfflineService> service = runService(() -> item(list, 0).mStatus >= Offline.STATUS_DOWNLOADING);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		int ends = 0;
		for (Notification n : RecordingNotificationManager.sPosted) {
			ends += n.contentView.getLayoutId() == R.layout.status_bar_latest_event_content ? 1 : 0;
		}
		// each item is tried in its turn and the end comes once
		assertEquals(1, ends);
		for (int i = 0; i < 3; i++) {
			assertEquals(Offline.STATUS_DOWNLOAD_ERROR, item(list, i).mStatus);
		}
		stopped(service);
	}

	@Test
	public void noNetworkStartsNothing() {
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(OfflineActivity.class).setup();
		assertEquals(mApp.getString(R.string.toast_not_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	/** Views under root that are of the type, with the id (0: any). */
	private static <T extends View> List<T> find(View root, Class<T> type, int id) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && (id == 0 || root.getId() == id)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) root).getChildAt(i), type, id));
		}
		return found;
	}

	private static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		for (TextView v : find(root, TextView.class, id)) {
			if (v.getText().length() > 0) {
				texts.add(v.getText().toString());
			}
		}
		return texts;
	}

	private static Button tag(View flow, String name) {
		for (Button b : find(flow, Button.class, 0)) {
			if (b.getText().toString().equals(name)) {
				return b;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void subscriptionManagementChangesHomeTags() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		waitFor(() -> texts(root, R.id.sub_item_text).size() == 2);
		assertEquals(new HashSet<String>(Arrays.asList("美白", "口红")), new HashSet<String>(texts(root, R.id.sub_item_text)));

		home.findViewById(R.id.button_title_add).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SubsManagementActivity.class.getName(), intent.getComponent().getClassName());
		SubsManagementActivity subs = Robolectric.buildActivity(SubsManagementActivity.class, intent).setup().get();
		ViewAnimator animator = (ViewAnimator) subs.findViewById(R.id.msubs_animator);
		waitFor(() -> animator.getChildCount() == 1);
		// the category's sub-categories but the hot tags, each with its tags, marked where subscribed
		assertEquals(Arrays.asList("护肤", "彩妆"), texts(animator, R.id.msubs_right_parent_text));
		List<FlowLayout> flows = find(animator, FlowLayout.class, R.id.msubs_flow);
		assertEquals(2, flows.size());
		assertEquals(3, flows.get(0).getChildCount());
		assertFalse(tag(flows.get(0), "保湿").isSelected());
		assertTrue(tag(flows.get(0), "美白").isSelected());
		assertTrue(tag(flows.get(1), "口红").isSelected());

		tag(flows.get(0), "防晒").performClick();
		tag(flows.get(0), "美白").performClick();
		ShadowToast.reset();
		subs.findViewById(R.id.button_title_right).performClick();
		waitFor(() -> subs.isFinishing());
		assertEquals(subs.getString(R.string.success_to_subs), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(subs).getResultCode());
		SubscriptionDao dao = new SubscriptionDao(mApp);
		assertTrue(dao.hasSubscriptionByTagId("1b3888ebc0eac5dbbde011fa"));
		assertFalse(dao.hasSubscriptionByTagId(WHITE));

		// back on home, the tags follow
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> new HashSet<String>(texts(root, R.id.sub_item_text)).equals(
				new HashSet<String>(Arrays.asList("防晒", "口红"))));
	}
}
