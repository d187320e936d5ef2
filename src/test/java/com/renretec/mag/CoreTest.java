package com.renretec.mag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.api.LoginResult;
import com.renretec.mag.api.UserInfoResult;
import com.renretec.mag.api.parser.PostElementParser;
import com.renretec.mag.cache.CacheFiles;
import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.OnCacheListener;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.db.SubscriptionDao;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostElement;
import com.renretec.mag.model.Subscription;
import com.renretec.mag.util.PreferenceManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** What the core layer (API, cache, database) does against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private static final String BEAUTY = "1b3888ebc0eac5dbbde000fa";

	private static final String MOISTURE = "eeeeb752100deb13bddec7fa";

	private static final String LIPSTICK = "396c723f05ddf536a31feafa";

	private StubServer mServer;

	private Context mApp;

	private boolean mOnMainThread;

	@Before
	public void setUp() {
		mServer = StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Registers the request and idles the main looper until the listener gets the result or the error. */
	private Object load(RequestInfo request) throws InterruptedException {
		final Object[] result = new Object[1];
		CacheManager.getInstance(mApp).register(1, request, new OnCacheListener() {
			public void onCacheSuccess(int id, RequestInfo info, Object response) {
				mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
				result[0] = response;
			}

			public void onCacheFailed(int id, RequestInfo info, CacheException error) {
				mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
				result[0] = error;
			}
		});
		for (int i = 0; i < 500 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no answer for " + request.mParams, result[0]);
		assertTrue(mOnMainThread);
		return result[0];
	}

	@Test
	public void categoriesAndTagsAreFetchedOnceThenServedFromTheCache() throws Exception {
		String json = (String) load(ApiRequest.getCategoryAndTagByCategoryRequest(BEAUTY));
		Category beauty = ApiResult.getCategoryAndTag(json);
		assertEquals("美丽", beauty.mName);
		assertEquals(2, beauty.mChildren.size()); // "热门标签" is dropped
		assertEquals("护肤", beauty.mChildren.get(0).mName);
		assertEquals(MOISTURE, beauty.mChildren.get(0).mTagList.get(0).mId);
		assertEquals("口红", beauty.mChildren.get(1).mTagList.get(0).mName);

		assertEquals(json, load(ApiRequest.getCategoryAndTagByCategoryRequest(BEAUTY)));
		assertEquals(1, mServer.count("jt:tag.getClassesAndTagsForFirstClassWireless"));
	}

	@Test
	public void postsOfOneTagAndOfSeveralTagsArePaged() throws Exception {
		List<Post> page0 = ApiResult.getPostList((String) load(ApiRequest.getPostRequest(new String[] { MOISTURE }, 0, 20)));
		List<Post> page1 = ApiResult.getPostList((String) load(ApiRequest.getPostRequest(new String[] { MOISTURE }, 1, 20)));
		assertEquals(20, page0.size());
		assertEquals(10, page1.size());
		assertFalse(page0.contains(page1.get(0)));
		Post first = page0.get(0);
		assertNotNull(first.mUser.mNikename);
		assertTrue(first.mImageArray.length > 0);
		assertFalse(first.mShortContent.contains("<br/>"));
		Set<Integer> types = new HashSet<Integer>();
		for (PostElement e : PostElementParser.getParser().parser(first.mContent.mContent.toCharArray())) {
			types.add(e.mType);
		}
		assertTrue(types.contains(PostElement.ELEMENT_TOPIC) && types.contains(PostElement.ELEMENT_AT));

		List<Post> older = ApiResult.getPostList((String) load(ApiRequest.getPostRequest(BEAUTY, page0.get(19).mId, 1, 5)));
		assertEquals(page1.subList(0, 5), older);

		List<Post> both = ApiResult.getPostList((String) load(ApiRequest.getPostRequest(new String[] { MOISTURE, LIPSTICK }, 0, 40)));
		assertEquals(33, both.size());
	}

	@Test
	public void subscriptionsAndLikesAreKeptByTagAndPostId() {
		SubscriptionDao dao = new SubscriptionDao(mApp);
		assertTrue(dao.addSubscriptions(Arrays.asList(new Subscription(BEAUTY, "skin", MOISTURE, "护肤", "保湿"),
				new Subscription(BEAUTY, "makeup", LIPSTICK, "彩妆", "口红"))));
		List<Subscription> subs = dao.getAllSubscriptions();
		assertEquals(2, subs.size());
		assertTrue(dao.isTagIdEqual(new Subscription(BEAUTY, "makeup", LIPSTICK, "唇膏"), subs));
		assertTrue(dao.updateSubscription(new Subscription(BEAUTY, "makeup", LIPSTICK, "彩妆", "唇膏")));
		assertEquals("唇膏", dao.getSubscriptionById(LIPSTICK).mName);
		assertTrue(dao.deleteSubscriptionsByTagId(MOISTURE));
		assertEquals(Arrays.asList(LIPSTICK), dao.getAllSubscriptionIds());

		LikeDao likes = new LikeDao(mApp);
		Post post = new Post();
		post.mId = "6a1b3c000000000000000004";
		assertFalse(likes.hasLike());
		assertEquals(1, likes.addLikeOr(post));
		assertTrue(likes.isLike(post.mId) && likes.hasLike());
		assertEquals(2, likes.addLikeOr(post)); // a second time takes the like back
		assertFalse(likes.isLike(post.mId));
		likes.addLikeOr(post);
		assertTrue(likes.deleteLikes(post.mId));
		assertFalse(likes.hasLike());

		// 25 likes: a page of 20, newest first, then the 5 left; one post is one post in a set
		for (int i = 10; i < 35; i++) {
			post = new Post();
			post.mId = "6a1b3c0000000000000000" + i;
			likes.addLikeOr(post);
		}
		List<Post> page0 = likes.getLikesByPage(0, 20), page1 = likes.getLikesByPage(1, 20);
		assertEquals(20, page0.size());
		assertEquals("6a1b3c000000000000000034", page0.get(0).mId);
		assertEquals(Arrays.asList("6a1b3c000000000000000014", "6a1b3c000000000000000010"),
				Arrays.asList(page1.get(0).mId, page1.get(4).mId));
		assertEquals(5, page1.size());
		assertEquals(1, new HashSet<Post>(Arrays.asList(page0.get(0), likes.getLikesByPage(0, 20).get(0))).size());
		// several ids at once
		assertTrue(likes.deleteLikes(page1.get(0).mId + "," + page1.get(1).mId));
		assertEquals(3, likes.getLikesByPage(1, 20).size());
	}

	@Test
	public void loginKeepsTheSessionThatLaterRequestsSend() throws Exception {
		LoginResult failed = ApiResult.getLoginResult((String) load(ApiRequest.getLoginRequest("lady", "wrong")));
		assertNull(failed.data);
		assertNotEquals(LoginResult.RESULT_OK, failed.err);
		assertFalse(Account.getInstance(mApp).isLogin());

		LoginResult result = ApiResult.getLoginResult((String) load(ApiRequest.getLoginRequest("lady", "lady123")));
		Account.getInstance(mApp).login(result);
		// a restart: the singletons are built anew from the preferences
		for (Class<?> c : new Class<?>[] { Account.class, PreferenceManager.class }) {
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Account account = Account.getInstance(mApp);
		assertTrue(account.isLogin());
		assertEquals("5f1e0a3c7d2b4e6f8a9c01aa", account.getUserId());
		assertEquals(result.data.youasession, account.getSession());
		UserInfoResult info = ApiResult.getUserIfnoResult((String) load(ApiRequest.getUserInfoRequest(mApp)));
		assertEquals("北京", info.data.rpcret.province);
		assertTrue(ApiResult.getUserIfnoResult("{\"err\":\"mcphp.fail\"}").toString().contains("data=null"));
		// the stand-in refuses a request whose youasession is not the user's
		Object liked = load(ApiRequest.getIsLikeRequest(mApp, "6a1b3c000000000000000004"));
		assertTrue(liked.toString(), ApiResult.getIsLikeResult((String) liked).data.rpcret.equals(Boolean.TRUE));

		account.logout();
		assertFalse(account.isLogin());
		assertNull(account.getSession());
	}

	@Test
	public void noNetworkFailsWithItsErrorCode() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Object error = load(ApiRequest.getPostRequest(new String[] { LIPSTICK }, 0, 20));
		assertEquals(-8, ((CacheException) error).getErrorCode());
		// a sync request from a worker thread gets the same answer
		final Object[] sync = new Object[1];
		Thread worker = new Thread(() -> CacheManager.getInstance(mApp).registerSync(1,
				ApiRequest.getPostRequest(new String[] { LIPSTICK }, 0, 20), new OnCacheListener() {
					public void onCacheSuccess(int id, RequestInfo info, Object response) {
						sync[0] = response;
					}

					public void onCacheFailed(int id, RequestInfo info, CacheException e) {
						sync[0] = e;
					}
				}));
		worker.start();
		worker.join(10000);
		assertEquals(-8, ((CacheException) sync[0]).getErrorCode());
		assertTrue(mServer.getRequests().isEmpty());
	}

	@Test
	public void cacheAnswersEachListenerOfARequestAndReadsQuietly() throws Exception {
		// two listeners of one request that a slow server holds: the one that leaves does not take the other's answer away
		final Object[] answer = new Object[1];
		OnCacheListener listener = new OnCacheListener() {
			public void onCacheSuccess(int id, RequestInfo info, Object response) {
				answer[0] = response;
			}

			public void onCacheFailed(int id, RequestInfo info, CacheException error) {
				answer[0] = error;
			}
		};
		RequestInfo request = ApiRequest.getCategoryAndTagByCategoryRequest(BEAUTY);
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			CacheManager.getInstance(mApp).register(2, request, listener);
			CacheManager.getInstance(mApp).register(1, request, listener);
			Socket held = slow.accept(); // the download waits for an answer
			Thread.sleep(300);
			CacheManager.getInstance(mApp).unregister(2, request, listener, false);
			Thread.sleep(300);
			held.close();
		}
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(String.valueOf(answer[0]), answer[0] instanceof CacheException);
		System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
		request = ApiRequest.getCategoryAndTagByCategoryRequest(BEAUTY);
		assertTrue(load(request) instanceof String);

		// reading the cache tells no observer of a change
		ContentResolver resolver = mApp.getContentResolver();
		int changes = shadowOf(resolver).getNotifiedUris().size();
		assertNotNull(CacheFiles.getCacheFile(mApp, CacheManager.getInstance(mApp), request));
		assertEquals(changes, shadowOf(resolver).getNotifiedUris().size());
	}
}
