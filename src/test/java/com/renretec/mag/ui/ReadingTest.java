package com.renretec.mag.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renretec.mag.LehoApplication;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Comment;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostWrapper;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.ui.PostContentActivity.CommentMore;
import com.renretec.mag.ui.adapter.PostContentAdapter;
import com.renretec.mag.ui.dialog.LoadingDialogFragment;
import com.renretec.mag.ui.guide.PostContentGuideActivity;
import com.renretec.mag.ui.guide.PostImageGuideActivity;
import com.renretec.mag.ui.guide.PostListGuideActivity;
import com.renretec.mag.ui.util.GuideHelper;
import com.renretec.mag.ui.view.PostImageView;
import com.renretec.mag.ui.view.ScalableImageView;
import com.renretec.mag.ui.view.ScaleImageView;
import com.renretec.mag.ui.view.TagScrollView;
import com.renretec.mag.util.DeviceUtil;
import com.renretec.mag.util.IOUtils;
import com.renretec.mag.util.PreferenceManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The reading path, driven through the screens against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private static final String TAG_ID = "eeeeb752100deb13bddec7fa"; // 保湿: 30 posts
	private static final String POST_ID = "6a1b3c000000000000000001"; // its newest, 12 comments
	private static final String[] GUIDES = { "guide_post_list", "guide_post_content", "guide_post_image" };

	private StubServer mServer;
	private LehoApplication mApp;

	@Before
	public void setUp() {
		mServer = StubServer.start();
		ShadowChoreographer.setPaused(true); // frames (layout, animations) run as the clock advances
		mApp = (LehoApplication) RuntimeEnvironment.getApplication();
		for (String guide : GUIDES) {
			GuideHelper.setAcceptedGuide(guide, mApp);
		}
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			frame();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private Intent intent(Class<?> cls) {
		return new Intent(mApp, cls);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		frame();
		return activity;
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View findText(View v, String text) {
		View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = findText(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	private static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
	}

	@SuppressWarnings("unchecked")
	private List<Post> listedPosts() {
		return ((List<PostWrapper>) mApp.getData("post_list")).stream().flatMap(pw -> pw.mPostList.stream())
				.collect(Collectors.toList());
	}

	private Post listed(String id) {
		return listedPosts().stream().filter(p -> p.mId.equals(id)).findFirst().get();
	}

	private static Set<String> tagIds(SubscriptionDao dao) {
		return dao.getAllSubscriptions().stream().map(s -> s.mId).collect(Collectors.toCollection(TreeSet::new));
	}

	/** The post list of 保湿, as home opens a subscribed tag, with its first page loaded. */
	private PostListActivity openPostList() throws Exception {
		PostListActivity list = start(intent(PostListActivity.class).putExtra("com.renretec.mag.extra.type", 436207621)
				.putExtra("com.renretec.mag.extra.title", "保湿").putExtra("com.renretec.mag.extra.tag_id_array",
						new String[] { TAG_ID }));
		idleUntil(() -> listedPosts().size() > 0);
		return list;
	}

	/** The post POST_ID of the list, opened from its tile. */
	private PostContentActivity openPost(PostListActivity list) throws Exception {
		int index = listedPosts().indexOf(listed(POST_ID));
		list.findViewById(R.id.content_viewpager).findViewWithTag("page0").findViewById(R.id.post_image_view0 + index)
				.performClick();
		Intent intent = next(list, PostContentActivity.class);
		assertEquals(index, intent.getIntExtra("com.renretec.mag.extra.item_index", -1));
		PostContentActivity post = start(intent);
		idleUntil(() -> ((ListView) post.findViewById(android.R.id.list)).getAdapter() instanceof HeaderViewListAdapter);
		return post;
	}

	private static PostContentAdapter adapter(PostContentActivity post) {
		return (PostContentAdapter) ((HeaderViewListAdapter) ((ListView) post.findViewById(android.R.id.list))
				.getAdapter()).getWrappedAdapter();
	}

	/** The positions of the post screen's items of a kind. */
	private static List<Integer> at(PostContentAdapter adapter, Class<?> cls) {
		return IntStream.range(0, adapter.getCount()).filter(i -> cls.isInstance(adapter.getItem(i))).boxed()
				.collect(Collectors.toList());
	}

	private static View itemView(PostContentAdapter adapter, Class<?> cls) {
		return adapter.getView(at(adapter, cls).get(0), null, null);
	}

	@Test
	public void welcomeStoresSubscriptionsAndOpensHome() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = start(intent(WelcomeActivity.class));
		idleUntil(() -> getTextOfLatestToast() != null);
		assertEquals(mApp.getString(R.string.toast_not_network), getTextOfLatestToast());
		next(welcome, MainActivity.class);

		shadowOf(cm).setActiveNetworkInfo(online);
		WelcomeActivity first = start(intent(WelcomeActivity.class));
		idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		next(first, MainActivity.class);
		SubscriptionDao dao = new SubscriptionDao(mApp);
		Set<String> served = tagIds(dao);
		assertEquals(6, served.size()); // every tag of 美丽's classes, once
		assertTrue(served.contains(TAG_ID));

		// a later start updates the stored tags and drops the one the server no longer has
		PreferenceManager.getInstance(mApp).putSharedBoolean("key_is_first_start", false);
		dao.addSubscription(new Subscription("1b3888ebc0eac5dbbde000fa", "gone", "0000000000000000000000fa", "旧", "旧"));
		WelcomeActivity later = start(intent(WelcomeActivity.class));
		idleUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
		assertEquals(served, tagIds(dao));
	}

	@Test
	public void homeShowsTagsAndOpensListsAndScreens() throws Exception {
		PreferenceManager.getInstance(mApp).putSharedBoolean("key_is_first_start", false);
		List<Subscription> subs = new ArrayList<Subscription>();
		for (String tag : ("eeeeb752100deb13bddec7fa 8ce5b86ac6333710a13de2fa 1b3888ebc0eac5dbbde011fa "
				+ "396c723f05ddf536a31feafa fa0fb33ba8e20d475ae4e5fa 1b3888ebc0eac5dbbde021fa a37572e0683988ebb5eb11fa").split(" ")) {
			subs.add(new Subscription("1b3888ebc0eac5dbbde000fa", "p", tag, "p", subs.isEmpty() ? "保湿" : tag));
		}
		new SubscriptionDao(mApp).addSubscriptions(subs);
		ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = homeScreen.get();
		frame();
		assertEquals("1/2", ((TextView) home.findViewById(R.id.page_tip)).getText().toString()); // 6 tags, then 1
		ViewPager tilePager = (ViewPager) home.findViewById(R.id.subscription_pager);
		View tile = (View) findText(tilePager, "保湿").getParent().getParent().getParent();
		ImageView latest = (ImageView) tile.findViewById(R.id.sub_item_img);
		idleUntil(() -> latest.getDrawable() instanceof BitmapDrawable); // its latest post's image
		View last = (View) findText(tilePager, "a37572e0683988ebb5eb11fa").getParent().getParent().getParent();
		idleUntil(() -> ((ImageView) last.findViewById(R.id.sub_item_img)).getDrawable() instanceof BitmapDrawable);
		tilePager.setCurrentItem(1); // its tiles turn after a moment, also when home has closed by then

		home.findViewById(R.id.button_title_setting).performClick();
		next(home, SettingsActivity.class);
		home.findViewById(R.id.button_title_download).performClick();
		next(home, OfflineActivity.class);
		home.findViewById(R.id.button_title_add).performClick();
		next(home, SubsManagementActivity.class);
		home.findViewById(R.id.button_title_like).performClick();
		assertEquals(436207619, next(home, PostListActivity.class).getIntExtra("com.renretec.mag.extra.type", 0));

		tile.performClick(); // the list takes the home pane's place
		frame();
		PostListFragment list = (PostListFragment) home.getSupportFragmentManager().findFragmentByTag(PostListFragment.TAG);
		assertEquals("保湿", ((TextView) list.getView().findViewById(R.id.title)).getText().toString());

		home.onBackPressed(); // back to home
		frame();
		home.onBackPressed(); // asks whether to exit
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.dialog_exit_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frame();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		homeScreen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void postListPagesAndOpensPostsAndLikes() throws Exception {
		PostListActivity list = openPostList();
		PostListFragment fragment = (PostListFragment) list.getSupportFragmentManager().findFragmentById(R.id.root_container);
		assertEquals(20, listedPosts().size());
		ViewPager pager = (ViewPager) list.findViewById(R.id.content_viewpager);
		View page = pager.findViewWithTag("page0");
		for (int i = 0; i < 6; i++) { // the first page is full: every item layout holds 6 or 8
			assertEquals(View.VISIBLE, page.findViewById(R.id.post_image_view0 + i).getVisibility());
		}
		swipe(pager, 500);
		assertEquals(mApp.getString(R.string.toast_first_page), getTextOfLatestToast());
		View grid = LayoutInflater.from(list).inflate(R.layout.item_post1, null); // a grid fills the room it may take
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
		assertEquals(480, grid.getMeasuredWidth());
		assertEquals(600, grid.getMeasuredHeight());
		PostImageView tileView = (PostImageView) page.findViewById(R.id.post_image_view0);
		tileView.setShowLabel(true);
		tileView.setShowLabel(false); // the label hides again
		assertFalse(tileView.findViewById(R.id.view_post_label).isShown());
		FragmentManager fm = list.getSupportFragmentManager(); // a loading dialog takes the shown one's place
		LoadingDialogFragment.show(list, fm, "1");
		frame();
		LoadingDialogFragment.show(list, fm, "2");
		frame();
		LoadingDialogFragment.dismiss(fm);
		frame();
		assertNull(fm.findFragmentByTag(LoadingDialogFragment.DIALOG_TAG));

		pager.setCurrentItem(fragment.getPageCount() - 1); // the last page loads the next
		idleUntil(() -> listedPosts().size() == 30);
		pager.setCurrentItem(fragment.getPageCount() - 1);
		idleUntil(() -> fragment.getAdapter().isFinished());
		pager.setCurrentItem(0);
		pager.setCurrentItem(fragment.getPageCount() - 1);
		assertEquals(mApp.getString(R.string.toast_last_page), getTextOfLatestToast());

		page.findViewById(R.id.post_image_view0).performClick();
		next(list, PostContentActivity.class);

		LikeDao likes = new LikeDao(mApp); // the like list shows the liked posts
		likes.addLikeOr(listedPosts().get(3));
		likes.addLikeOr(listedPosts().get(7));
		Set<String> liked = Set.of(listedPosts().get(3).mId, listedPosts().get(7).mId);
		list.finish();
		ActivityController<PostListActivity> likeList = Robolectric.buildActivity(PostListActivity.class,
				intent(PostListActivity.class).putExtra("com.renretec.mag.extra.type", 436207619)).setup();
		idleUntil(() -> listedPosts().size() == 2);
		assertEquals(liked, listedPosts().stream().map(p -> p.mId).collect(Collectors.toSet()));
		likeList.pause(); // a post unliked on its screen leaves the list on return, as the main thread updates it
		Post unliked = listedPosts().get(0);
		likes.addLikeOr(unliked);
		unliked.mIsLike = false;
		likeList.resume();
		for (int i = 0; i < 50 && listedPosts().size() == 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, listedPosts().size());
		idleUntil(() -> listedPosts().size() == 1);

		// 美白 has 3 posts, less than a page: the next, empty load ends the list and its part page shows
		PostListActivity few = start(intent(PostListActivity.class).putExtra("com.renretec.mag.extra.type", 436207621)
				.putExtra("com.renretec.mag.extra.tag_id_array", new String[] { "8ce5b86ac6333710a13de2fa" }));
		View pager3 = few.findViewById(R.id.content_viewpager);
		idleUntil(() -> pager3.findViewWithTag("page0") != null);
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3, pager3.findViewWithTag("page0").findViewById(R.id.post_image_view0 + i).isShown());
		}
		pager3.findViewWithTag("page0").findViewById(R.id.post_image_view0 + 2).performClick();
		assertEquals(2, next(few, PostContentActivity.class).getIntExtra("com.renretec.mag.extra.item_index", -1));

		PostListActivity tagged = start(intent(PostListActivity.class).putExtra("com.renretec.mag.extra.type", 436207620)
				.putExtra("com.renretec.mag.extra.category_id", "1b3888ebc0eac5dbbde000fa")
				.putExtra("com.renretec.mag.extra.tag_id_array", new String[] { TAG_ID }));
		TagScrollView tags = (TagScrollView) tagged.findViewById(R.id.post_tag_root);
		ViewGroup row = (ViewGroup) ((ViewGroup) tags.findViewById(R.id.tag_scroll_root)).getChildAt(0);
		idleUntil(() -> row.getChildCount() > 0 && listedPosts().size() > 0);
		int shown = row.getChildCount();
		tags.setData(tags.getData().get(0)); // the banner's tags set again show once
		frame();
		assertEquals(shown, row.getChildCount());
	}

	@Test
	public void postShowsTextImagesCommentsAndOpensImageAndLink() throws Exception {
		PostContentActivity post = openPost(openPostList());
		PostContentAdapter adapter = adapter(post);
		Post shown = listed(POST_ID);
		assertEquals(shown.mImageArray.length, at(adapter, Post.PostImage.class).size());
		String text = ((PostContentActivity.Content) adapter.getItem(at(adapter, PostContentActivity.Content.class).get(0))).mText;
		assertTrue(text, text.startsWith("保湿心得第1期") && !text.contains("<br"));
		assertEquals(10, at(adapter, Comment.class).size());

		int port = mServer.getPort(); // loading more fails: the comments shown stay, with their more button
		mServer.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		boolean[] changed = { false };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		itemView(adapter, CommentMore.class).findViewById(R.id.button_more).performClick();
		idleUntil(() -> changed[0] || adapter(post) != adapter);
		assertSame(adapter, adapter(post));
		assertEquals(10, at(adapter, Comment.class).size());
		assertEquals(1, at(adapter, CommentMore.class).size());
		mServer = StubServer.start();

		itemView(adapter, CommentMore.class).findViewById(R.id.button_more).performClick();
		idleUntil(() -> at(adapter, Comment.class).size() == 12);
		itemView(adapter, CommentMore.class).findViewById(R.id.button_more).performClick();
		idleUntil(() -> at(adapter, CommentMore.class).isEmpty());

		itemView(adapter, Post.PostImage.class).findViewById(R.id.post_image).performClick();
		assertEquals(shown.mImageArray[0].mId, ((Post.PostImage) next(post, PostImageActivity.class)
				.getSerializableExtra("com.renretec.mag.extra.post_image")).mId);
		itemView(adapter, PostContentActivity.Extra.class).findViewById(R.id.url).performClick();
		assertEquals(shown.mRefUrl, next(post, WebActivity.class).getDataString());

		swipe(post.findViewById(android.R.id.list), -500); // the next post of the list
		assertNotEquals(-1, next(post, PostContentActivity.class).getIntExtra("com.renretec.mag.extra.item_index", -1));
		assertTrue(post.isFinishing());
	}

	@Test
	public void imageViewerShowsZoomsAndSaves() throws Exception {
		PostContentActivity post = openPost(openPostList());
		itemView(adapter(post), Post.PostImage.class).findViewById(R.id.post_image).performClick();
		PostImageActivity viewer = start(next(post, PostImageActivity.class));
		Gallery gallery = (Gallery) viewer.findViewById(R.id.gallery_viewer);
		assertEquals(2, gallery.getCount());
		assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.thumb_layout)).getChildCount());
		idleUntil(() -> gallery.getSelectedView() != null && ((BitmapDrawable) ((ImageView) gallery.getSelectedView())
				.getDrawable()).getBitmap().getWidth() == mApp.getContentImageWidth()); // the image the server sized

		long t = SystemClock.uptimeMillis(); // pinch out
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = 200 - 80 * i;
			pc[1].x = 220 + 80 * i;
			pc[0].y = pc[1].y = 300;
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], i == 0 ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		assertTrue(((ScaleImageView) gallery.getSelectedView()).getScale() > 1f);

		ScalableImageView scalable = new ScalableImageView(viewer, null); // a tall image, zoomed and panned a little
		scalable.setImageDrawable(null);
		scalable.setImageDrawable(new BitmapDrawable(viewer.getResources(), Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)));
		scalable.scaleTo(2);
		assertEquals(2f, scalable.getCurrScale(), 0.01f);
		scalable.transportTo(0, -10);
		float[] m = new float[9];
		scalable.draw(new Canvas() {
			@Override
			public void setMatrix(Matrix matrix) {
				matrix.getValues(m);
			}
		});
		assertEquals(-DeviceUtil.getScreenRect(viewer).height() / 2f - 10, m[Matrix.MTRANS_Y], 1);
		boolean[] tapped = { false };
		scalable.setScrollListener(new ScalableImageView.onScrollToEdgeListener() {
			public void toShowNext() {
			}

			public void toShowPrevious() {
			}

			public void onClick() {
				tapped[0] = true;
			}
		});
		FrameLayout holder = new FrameLayout(viewer);
		holder.addView(scalable);
		holder.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		holder.layout(0, 0, 300, 300);
		t = SystemClock.uptimeMillis(); // a tap
		holder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		assertTrue(tapped[0]);
		assertTrue(start(intent(PostImageActivity.class)).isFinishing()); // no post to show: the screen closes

		ShadowToast.reset(); // saves the shown image on the storage card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viewer.findViewById(R.id.button_download).performClick();
		idleUntil(() -> getTextOfLatestToast() != null);
		assertEquals(mApp.getString(R.string.success_to_download_img), getTextOfLatestToast());
		assertTrue(new File(IOUtils.getExternalDirForPictures(), listed(POST_ID).mImageArray[0].mId + ".jpg").length() > 0);
	}

	@Test
	public void webLoadsUrlAndAboutShowsVersion() throws Exception {
		String url = "http://www.example.com/article?id=1";
		WebActivity web = start(intent(WebActivity.class).setData(Uri.parse(url)));
		frame();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		SettingsActivity settings = start(intent(SettingsActivity.class));
		findText(settings.getWindow().getDecorView(), mApp.getString(R.string.about_us)).performClick();
		AboutUsActivity about = start(next(settings, AboutUsActivity.class));
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
		String site = mApp.getString(R.string.official_website);
		findText(about.getWindow().getDecorView(), site).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(site, view.getDataString());
	}

	@Test
	public void guidesShowOnceUntilTapped() throws Exception {
		for (String guide : GUIDES) {
			PreferenceManager.getInstance(mApp).putSharedBoolean(guide, false);
		}
		new SubscriptionDao(mApp).addSubscription(new Subscription("1b3888ebc0eac5dbbde000fa", "p", TAG_ID, "p", "保湿"));
		MainActivity home = start(intent(MainActivity.class)); // home: a mark on the add tile until it is tapped
		View add = home.findViewById(R.id.subscription_pager).findViewWithTag("to_add_subs");
		assertEquals(View.VISIBLE, add.findViewById(R.id.subscription_subview_img_guide).getVisibility());
		add.performClick();
		next(home, SubsManagementActivity.class);
		assertEquals(View.GONE, start(intent(MainActivity.class)).findViewById(R.id.subscription_pager)
				.findViewWithTag("to_add_subs").findViewById(R.id.subscription_subview_img_guide).getVisibility());

		Post post = new Post(); // post list, post and image viewer: a guide screen until it is tapped
		post.mId = POST_ID;
		post.mImageArray = new Post.PostImage[0];
		Intent[] screens = { intent(PostListActivity.class), intent(PostContentActivity.class),
				intent(PostImageActivity.class).putExtra("com.renretec.mag.extra.post", post) };
		Class<?>[] guides = { PostListGuideActivity.class, PostContentGuideActivity.class, PostImageGuideActivity.class };
		for (int i = 0; i < screens.length; i++) {
			Activity guide = start(next(start(screens[i]), guides[i]));
			guide.findViewById(R.id.guide_root).performClick();
			assertTrue(guide.isFinishing());
			Activity again = start(screens[i]);
			Intent started = shadowOf(again).getNextStartedActivity();
			assertTrue(started == null || !started.getComponent().getClassName().equals(guides[i].getName()));
		}
	}
}
