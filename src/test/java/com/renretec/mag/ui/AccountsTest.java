package com.renretec.mag.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renretec.mag.Account;
import com.renretec.mag.LehoApplication;
import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.api.ApiResult;
import com.renretec.mag.cache.CacheManager;
import com.renretec.mag.cache.OnCacheListener;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.db.LikeDao;
import com.renretec.mag.lady.R;
import com.renretec.mag.lady.wxapi.WXEntryActivity;
import com.renretec.mag.model.Comment;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostWrapper;
import com.renretec.mag.service.SyncService;
import com.renretec.mag.util.PreferenceManager;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import stub.sns.SnsService;

/** Accounts and sharing, driven through the screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private static final String LINK = "http://i.magazine.example/post/";

	private StubServer mServer;
	private Application mApp;

	@Before
	public void setUp() {
		mServer = StubServer.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		assertTrue(idleUntil(done));
	}

	/** Clicks the view and waits for the toast. */
	private void click(Activity a, int id, int toast) throws InterruptedException {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		idleUntil(() -> mApp.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(mApp.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String load(RequestInfo request) throws InterruptedException {
		final Object[] result = new Object[1];
		CacheManager.getInstance(mApp).register(1, request, new OnCacheListener() {
			public void onCacheSuccess(int id, RequestInfo info, Object response) {
				result[0] = response;
			}

			public void onCacheFailed(int id, RequestInfo info, CacheException error) {
				result[0] = error;
			}
		});
		waitFor(() -> result[0] != null);
		return (String) result[0];
	}

	private void login(String name, String password) throws InterruptedException {
		Account.getInstance(mApp).login(ApiResult.getLoginResult(load(ApiRequest.getLoginRequest(name, password))));
	}

	private Post post() throws InterruptedException {
		return ApiResult.getPostList(load(ApiRequest.getPostRequest(new String[] { "eeeeb752100deb13bddec7fa" }, 0, 1))).get(0);
	}

	private PostContentActivity openPost(Post post) {
		PostWrapper page = new PostWrapper();
		page.mPostList = new ArrayList<Post>(Arrays.asList(post));
		((LehoApplication) mApp).putData("post_list", new ArrayList<PostWrapper>(Arrays.asList(page)));
		return Robolectric.buildActivity(PostContentActivity.class, new Intent(mApp, PostContentActivity.class)
				.putExtra("com.renretec.mag.extra.page_index", 0).putExtra("com.renretec.mag.extra.item_index", 0)).setup().get();
	}

	private LoginActivity openAccountScreen() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent(mApp, LoginActivity.class)
				.putExtra("com.renretec.mag.extra.login_complete_finish", false)).setup().get();
	}

	private void loginOnScreen(LoginActivity a, String name, String password) throws InterruptedException {
		type(a, R.id.user_name, name);
		type(a, R.id.pass_word, password);
		type(a, R.id.user_nick, "");
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> a.findViewById(R.id.account_layout).getVisibility() == View.VISIBLE
				&& ((TextView) a.findViewById(R.id.user_nick)).length() > 0);
	}

	@Test
	public void loginShowsTheAccountAndStartsSync() throws Exception {
		Post post = post();
		new LikeDao(mApp).addLikeOr(post);
		LoginActivity a = openAccountScreen();
		click(a, R.id.btn_login, R.string.disallow_empty);
		assertEquals(0, mServer.count("_apilogin"));

		type(a, R.id.user_name, "lady");
		type(a, R.id.pass_word, "wrong1");
		click(a, R.id.btn_login, R.string.login_error);
		assertFalse(Account.getInstance(mApp).isLogin());

		loginOnScreen(a, "lady", "lady123");
		assertEquals("小美", ((TextView) a.findViewById(R.id.user_nick)).getText().toString());
		waitFor(() -> mServer.count("_getimage") > 0);
		assertEquals(View.GONE, a.findViewById(R.id.login_layout).getVisibility());
		assertTrue(Account.getInstance(mApp).isLogin());
		assertEquals(SyncService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheAccount() throws Exception {
		LoginActivity a = openAccountScreen();
		loginOnScreen(a, "editor", "editor123");
		a.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> a.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
		assertFalse(Account.getInstance(mApp).isLogin());
		assertNull(Account.getInstance(mApp).getUserId());
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		LoginActivity login = openAccountScreen();
		login.findViewById(R.id.btn_register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(a, R.id.user_name, "13912345678");
		click(a, R.id.get_validation_code_btn, R.string.get_valid_code_successfully);
		type(a, R.id.regist_nickname, "新人");
		type(a, R.id.password, "secret");
		type(a, R.id.confirm_password, "secreT");
		type(a, R.id.mobile_validation_code, "5678"); // the stand-in's SMS: the number's last four digits
		click(a, R.id.regist, R.string.pass_differences);
		assertEquals(0, mServer.count("_mobilereg"));

		type(a, R.id.confirm_password, "secret");
		type(a, R.id.mobile_validation_code, "0000");
		click(a, R.id.regist, R.string.vcode_error);
		assertFalse(a.isFinishing());

		type(a, R.id.mobile_validation_code, "5678");
		click(a, R.id.regist, R.string.register_successfully);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> "新人".equals(((TextView) login.findViewById(R.id.user_nick)).getText().toString()));

		login.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> login.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
		loginOnScreen(login, "13912345678", "secret");
		assertEquals("新人", ((TextView) login.findViewById(R.id.user_nick)).getText().toString());
	}

	@Test
	public void bindAndUnbindSurviveARestart() throws Exception {
		int[] toggles = { R.id.toggle_sina, R.id.toggle_renren, R.id.toggle_qq };
		for (boolean bind : new boolean[] { true, false }) {
			LoginActivity a = openAccountScreen();
			for (int id : toggles) {
				ToggleButton toggle = (ToggleButton) a.findViewById(id);
				assertEquals(!bind, toggle.isChecked());
				((View) toggle.getParent()).performClick();
				waitFor(() -> toggle.isChecked() == bind);
			}
			a.finish();
		}
		LoginActivity a = openAccountScreen();
		for (int id : toggles) {
			assertFalse(((ToggleButton) a.findViewById(id)).isChecked());
		}
	}

	@Test
	public void settingsEntries() throws Exception {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.findViewById(R.id.account_manage).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("com.renretec.mag.extra.login_complete_finish", true));
		a.findViewById(R.id.about_us).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ToggleButton autoSync = (ToggleButton) a.findViewById(R.id.toggle_auto_sync);
		assertTrue(autoSync.isChecked());
		autoSync.performClick();
		assertFalse(PreferenceManager.getInstance(mApp).getSharedBoolean(SyncService.KEY_AUTO_SYNC, true));

		load(ApiRequest.getCategoryAndTagByCategoryRequest("1b3888ebc0eac5dbbde000fa"));
		load(ApiRequest.getCategoryAndTagByCategoryRequest("1b3888ebc0eac5dbbde000fa"));
		assertEquals(1, mServer.count("jt:tag.getClassesAndTagsForFirstClassWireless")); // cached
		click(a, R.id.clear_cache, R.string.toast_clear_cache_success);
		load(ApiRequest.getCategoryAndTagByCategoryRequest("1b3888ebc0eac5dbbde000fa"));
		assertEquals(2, mServer.count("jt:tag.getClassesAndTagsForFirstClassWireless"));
	}

	@Test
	public void likesAreKeptLocallyThenSynced() throws Exception {
		Post post = post();
		PostContentActivity a = openPost(post);
		click(a, R.id.button_like, R.string.success_to_like);
		click(a, R.id.button_like, R.string.success_to_unlike);
		assertFalse(new LikeDao(mApp).isLike(post.mId));
		click(a, R.id.button_like, R.string.success_to_like);
		assertTrue(new LikeDao(mApp).isLike(post.mId));

		login("chef", "chef123");
		String uid = Account.getInstance(mApp).getUserId();
		Intent sync = new Intent("leho.intent.action.SYNC_LIKE", null, mApp, SyncService.class);
		PreferenceManager.getInstance(mApp).putSharedBoolean(SyncService.KEY_AUTO_SYNC, false);
		// as Android runs it: onStartCommand hands the intent to the service's worker thread
		SyncService service = Robolectric.buildIntentService(SyncService.class).create().get();
		service.onStartCommand(sync, 0, 1);
		Thread.sleep(300);
		assertEquals(0, mServer.count("jt:msg.addBatchLike"));

		PreferenceManager.getInstance(mApp).putSharedBoolean(SyncService.KEY_AUTO_SYNC, true);
		service.onStartCommand(sync, 0, 2);
		waitFor(() -> mServer.count("jt:msg.addBatchLike") == 1);
		assertTrue(ApiResult.getPostLikeList(load(ApiRequest.getLikeRequest(uid, 0, 20))).contains(post));
	}

	@Test
	public void commentWhenLoggedInOtherwiseLogIn() throws Exception {
		Post post = post();
		PostContentActivity a = openPost(post);
		type(a, R.id.comment_edit, "真好看");
		a.findViewById(R.id.button_comment_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login("lady", "lady123");
		click(a, R.id.button_comment_send, R.string.toast_send_comment_success);
		Adapter list = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
		boolean shown = false;
		for (int i = 0; i < list.getCount(); i++) {
			shown |= list.getItem(i) instanceof Comment && "真好看".equals(((Comment) list.getItem(i)).mContent);
		}
		assertTrue(shown);
		assertEquals("真好看", ApiResult.getCommentList(load(ApiRequest.getCommentByPostRequest(post.mId, null, 10))).get(0).mContent);
	}

	private SharePostToActivity openShare(Activity from) {
		return Robolectric.buildActivity(SharePostToActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private SharePostToActivity openShare(Post post) {
		return Robolectric.buildActivity(SharePostToActivity.class, new Intent(mApp, SharePostToActivity.class)
				.putExtra("com.renretec.mag.extra.post", post)).setup().get();
	}

	@Test
	public void shareToWeixinFromThePostScreen() throws Exception {
		Post post = post();
		login("lady", "lady123");
		PostContentActivity p = openPost(post);
		p.findViewById(R.id.button_forward).performClick();
		SharePostToActivity a = openShare(p);
		a.findViewById(R.id.share_to_weixin).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sSentReqs.get(WXAPIFactory.sSentReqs.size() - 1);
		assertEquals(mApp.getString(R.string.sns_share_title, "lady"), req.message.title);
		assertTrue(req.message.mediaObject.webpageUrl.startsWith(LINK + post.mId + "?"));
		assertTrue(req.message.description.length() > 10 && post.mContent.mContent.contains(req.message.description.substring(0, 10)));
		assertTrue(a.isFinishing());

		Intent answer = shadowOf(a).getNextStartedActivity();
		ShadowToast.reset();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
		assertEquals(mApp.getString(R.string.success_to_share), ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());

		// a post without its text shares with no description
		post.mContent = null;
		openShare(post).findViewById(R.id.share_to_weixin).performClick();
		assertEquals("", ((SendMessageToWX.Req) WXAPIFactory.sSentReqs.get(WXAPIFactory.sSentReqs.size() - 1)).message.description);
	}

	@Test
	public void shareToSinaRenRenQQAsksToBindFirst() throws Exception {
		Post post = post();
		int[] ids = { R.id.share_to_sina, R.id.share_to_renren, R.id.share_to_qqZone };
		SnsService[] services = { SnsService.SINA, SnsService.RENREN, SnsService.TENCENT };
		for (int i = 0; i < ids.length; i++) {
			SharePostToActivity a = openShare(post);
			a.findViewById(ids[i]).performClick();
			AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(ask.isShowing());
			assertEquals(0, services[i].mPosts.size());
			ShadowToast.reset();
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> mApp.getString(R.string.success_to_share).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(services[i].mPosts.get(0).endsWith(LINK + post.mId));

			a = openShare(post);
			click(a, ids[i], R.string.success_to_share);
			assertSame(ask, ShadowAlertDialog.getLatestDialog());
			assertEquals(2, services[i].mPosts.size());
		}
	}

	@Test
	public void shareBySms() throws Exception {
		Post post = post();
		SharePostToActivity a = openShare(post);
		a.findViewById(R.id.share_to_mms).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertTrue(sms.getStringExtra("sms_body").endsWith(LINK + post.mId));
	}

	@Test
	public void forwardInsideTheApp() throws Exception {
		Post post = post();
		SharePostToActivity a = openShare(post);
		a.findViewById(R.id.share_to_ileho).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, mServer.count("jt:msg.transmitOnePost"));

		login("lady", "lady123");
		click(a, R.id.share_to_ileho, R.string.success_to_share);
		assertTrue(a.isFinishing());
		assertEquals(1, mServer.count("jt:msg.transmitOnePost"));
	}

	@Test
	public void startlirenLinkStartsTheApp() {
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("startliren://start_leho_mag"))).create().get();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
