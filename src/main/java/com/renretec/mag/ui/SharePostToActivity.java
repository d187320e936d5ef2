package com.renretec.mag.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renretec.mag.api.ApiRequest;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Post;
import com.renretec.mag.third.RenRen;
import com.renretec.mag.third.Sina;
import com.renretec.mag.third.SinaAuthListener;
import com.renretec.mag.third.Tencent;
import com.renretec.mag.third.Third;
import com.renretec.mag.third.Weixin;
import com.renretec.mag.util.GlobalUtil;

/**
 * 分享帖子：新浪微博、人人、QQ空间、微信、短信，或在乐活内转发
 */
public class SharePostToActivity extends BaseActivity {

	private static final int REQUEST_ID_TRANSPOND = 1;

	private Post mPost;
	private Tencent mTencent;

	private final Third.ThirdAdapter mShareAdapter = new Third.ThirdAdapter() {
		@Override
		public void onSuccess(Object... result) {
			GlobalUtil.shortToastYes(SharePostToActivity.this, R.string.success_to_share);
			finish();
		}

		@Override
		public void onFail(Object... fail) {
			GlobalUtil.shortToast(SharePostToActivity.this, R.string.fail_to_share);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share_post_to);
		super.onCreate(savedInstanceState);
		mPost = (Post) getIntent().getSerializableExtra("com.renretec.mag.extra.post");
		mTencent = new Tencent(this);
	}

	@Override
	protected void onDestroy() {
		mTencent.destroy();
		super.onDestroy();
	}

	/**
	 * 新浪微博、人人、QQ空间：未绑定账号时先询问绑定
	 */
	public void toShareThird(View view) {
		final int id = view.getId();
		boolean bound = id == R.id.share_to_sina ? Sina.isBind(this)
				: id == R.id.share_to_renren ? RenRen.getInstance(this).isBind() : Tencent.isBind(this);
		if (bound) {
			shareToThird(id);
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.fail_to_share_for_auth)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Third.ThirdAdapter bindAdapter = new Third.ThirdAdapter() {
							@Override
							public void onSuccess(Object... result) {
								shareToThird(id);
							}
						};
						if (id == R.id.share_to_sina) {
							Sina.authBySina(SharePostToActivity.this, new SinaAuthListener(SharePostToActivity.this, bindAdapter));
						} else if (id == R.id.share_to_renren) {
							RenRen.getInstance(SharePostToActivity.this).authByRenren(bindAdapter);
						} else {
							mTencent.authByTencent(bindAdapter);
						}
					}
				}).setNegativeButton(R.string.label_cancel, null).show();
	}

	private void shareToThird(int id) {
		String text = Weixin.getShareText(mPost);
		if (id == R.id.share_to_sina) {
			Sina.share(this, text, mShareAdapter);
		} else if (id == R.id.share_to_renren) {
			RenRen.getInstance(this).share(text, mShareAdapter);
		} else {
			Tencent.share(this, text, mShareAdapter);
		}
	}

	public void toShareWeixin(View view) {
		if (Weixin.canBeSharetoFriend(this)) {
			Weixin.shareToFriend(this, mPost);
		} else {
			Weixin.ShareToWX(this, mPost, false);
		}
	}

	public void toShareSms(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", Weixin.getShareText(mPost));
		try {
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			GlobalUtil.shortToast(this, R.string.fail_share_to_sms);
		}
	}

	/**
	 * 在乐活内转发，未登录时先登录
	 */
	public void toForward(View view) {
		if (!getAccount().isLogin()) {
			startLoginActivity(true);
			return;
		}
		GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "forward");
		getCacheManager().register(REQUEST_ID_TRANSPOND,
				ApiRequest.getTranspondRequest(this, mPost.mId, getString(R.string.forward_text)), this);
	}

	public void toCancel(View view) {
		finish();
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
		GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
		GlobalUtil.shortToastYes(this, R.string.success_to_share);
		finish();
	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
		GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
		GlobalUtil.shortToast(this, R.string.fail_to_share);
	}
}
