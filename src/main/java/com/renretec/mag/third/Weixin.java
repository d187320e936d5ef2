/*
 * Shares a post to WeChat as a web-page message and builds plain share text for other channels.
 * Every WeChat share first calls registerToWX. That call rebuilds the static api handle and
 * registers the app only when the client is installed and supports the API. Otherwise it shows a
 * download dialog, clears api and returns false. A successful share fills in a title, a
 * description taken from the post's plain text and a 120-pixel JPEG thumbnail of the first image,
 * then sends the request; on success it sets RESULT_OK and finishes the activity, and a refused
 * send shows a toast.
 */
package com.renretec.mag.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.renretec.mag.Account;
import com.renretec.mag.api.parser.PostElementParser;
import com.renretec.mag.lady.R;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostElement;
import com.renretec.mag.ui.BaseActivity;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.ImageCache;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信的SDK接口
 */
public class Weixin implements Third{
	
	public final static String APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Shared by all calls: it is replaced by each register call, set to null when the client is
	 * unusable, and created again on demand by canBeSharetoFriend.
	 */
	private static IWXAPI api;
	private final static String PREFIXURL = "http://i.magazine.example/post/";
	private final static String SUBFIXURL = "?type=wap&startapp=startliren://start_leho_mag&androidlink=http://static.magazine.example/resource/wl/leho_mag_lady.apk&ioslink=tunes.apple.com/us/app/le-huo-li-ren-gong-e/id574360895?ls=1&mt=8&hmsr=乐活丽人攻略安卓&hmmd=&hmpl=&hmkw=&hmci=";
	/**
	 * Edge length in pixels of the square thumbnail; every image is scaled to 120 by 120 whatever
	 * its aspect ratio.
	 */
	private final static int SHARE_IMG_SIZE = 120;
	
	/**
	 * 验证已经安装的客户端是否支持与认证平台沟通
	 * @param context
	 * @return
	 */
	private static boolean isWXAppSupportAPI(Context context) {
		// Uses api without a null check, so the caller must assign it first; both register methods
		// do so on the line before.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}
	
	/**
	 * 注册微信，客户端不可用时不做提示
	 * @param context
	 */
	public static void simpleRegisterToWX(Activity context) {
		api = WXAPIFactory.createWXAPI(context, Weixin.APP_ID, false);
		// Unlike registerToWX, an unusable client is ignored silently here and api keeps the new
		// handle.
		if(isWXAppSupportAPI(context))	api.registerApp(Weixin.APP_ID);
	}
	
	/**
	 * 判断已安装的微信版本是否支持分享给朋友
	 * @param context
	 * @return
	 */
	public static boolean canBeSharetoFriend(Activity context) {
		// Creates a handle without registering it when no register call has run yet or the last
		// one cleared api.
		if(api == null) {
			api = WXAPIFactory.createWXAPI(context, Weixin.APP_ID, false);
		}
		// 支持该分享方式的最低微信API版本
		return api.getWXAppSupportAPI() >= 553779201;
	}
	
	/**
	 * 检查微信客户端，若没有安装或版本不支持，则提示下载安装
	 * @param context
	 * @return 返回真表示调用成功，否则失败
	 */
	public static boolean registerToWX(final Activity context) {
		api = WXAPIFactory.createWXAPI(context, Weixin.APP_ID, false);
		boolean flg = false;
		if(isWXAppSupportAPI(context)) {
			api.registerApp(Weixin.APP_ID);
			flg = true;
		} else {
			
			// 提示用户没有安装微信
			new AlertDialog.Builder(context).setMessage(R.string.download_wx_tip).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 提供微信下载链接
					Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://weixin.qq.com/m"));
					// Opens the download page and then finishes the calling activity, so the share
					// screen closes; Cancel only dismisses the dialog and leaves the screen open.
					context.startActivity(i);
					dialog.dismiss();
					context.finish();
				}
			}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			// The method returns false at once while the dialog is still showing; clearing api
			// makes canBeSharetoFriend build a fresh handle next time.
			api= null;
		} 
		
		return flg;
	}
	
	public static void ShareToWX(BaseActivity context,Post post,boolean isToFriend) {
		if(registerToWX(context)) {
			WXWebpageObject webpage = new WXWebpageObject();
			// The shared link carries the full query suffix, while getShareText appends only the
			// post id.
			webpage.webpageUrl = PREFIXURL + post.mId + SUBFIXURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getShareTitle(context);
			
			String content = "";
			// 从富文本中提取纯文本作为描述
			if(post.mContent != null && !TextUtils.isEmpty(post.mContent.mContent)) {
				content = formatPostContent(post.mContent.mContent,100).replace("\n", "").trim();
			}
			// formatPostContent can return up to 103 characters. Anything over 97 after trimming
			// is cut to 97 characters plus three dots, so the description never exceeds 100; for
			// example, 103 characters in gives 100 out.
			if(!TextUtils.isEmpty(content) && content.length() > 97) {
				msg.description = content.substring(0, 97)+"...";
			} else {
				msg.description = content;
			}
			
			// Only the first image becomes the thumbnail; a post without images is sent without
			// one.
			if(post.mImageArray != null && post.mImageArray.length > 0) {
				msg.thumbData = getThumbDataByteArray(context, post.mImageArray[0]);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			if(isToFriend) {
				// Only the friend case sets scene; otherwise the request keeps its default scene.
				req.scene = 1;
			}
			// The timestamp makes the transaction id differ from one call to the next.
			req.transaction = "webpage"+System.currentTimeMillis();
			req.message = msg;
			
			// api is non-null here because registerToWX returns true only after assigning the
			// handle and registering it.
			boolean flg = api.sendReq(req);
			if(flg) {
				context.setResult(Activity.RESULT_OK);
				context.finish();
			} else {
				GlobalUtil.shortToast(context, R.string.fail_to_share);
			}
		}
	}
	
	/**
	 * 微信分享的标题：带上当前用户的昵称，没有昵称时去掉"您的好友%1$s"
	 */
	private static String getShareTitle(Context context) {
		String tstr=context.getString(R.string.sns_share_title, Account.getInstance(context).getNikeName());
		// A missing nickname is formatted as the text null; in that case the first eight
		// characters of the title are dropped.
		if(tstr.lastIndexOf("null")!=-1){
			tstr = tstr.substring(8);
		}
		return tstr;
	}
	
	/**
	 * 分享到其他平台（新浪、人人、QQ空间、短信）的文字：帖子的纯文本和链接
	 */
	public static String getShareText(Post post) {
		String content = "";
		if(post.mContent != null && !TextUtils.isEmpty(post.mContent.mContent)) {
			content = formatPostContent(post.mContent.mContent,100).replace("\n", "").trim();
		}
		// No 97-character cut is applied here, and a post with no text yields a leading space
		// before the link.
		return content + " " + PREFIXURL + post.mId;
	}
	
	private static String formatPostContent(String content,int length) {
		
		final StringBuffer buffer = new StringBuffer();
		final PostElementParser parser = PostElementParser.getParser();
		// Keeps only text elements, in order; other element types add nothing, and a null or empty
		// parse result gives an empty string.
		PostElement[] elementArray = parser.parser(content.toCharArray());
		if(elementArray != null && elementArray.length > 0) {
			for(int i = 0; i < elementArray.length; i++) {
				if(elementArray[i].mType == PostElement.ELEMENT_TEXT) {
					buffer.append(elementArray[i].mText);
				}
			}
		}
		// Example: 150 text characters with length 100 give the first 100 characters plus three
		// dots, 103 in all.
		return buffer.length() > length
				? buffer.substring(0, length) + "..."
				: buffer.toString();
	}
	
	/**
	 * Same steps as ShareToWX with isToFriend set to true.
	 */
	public static void shareToFriend(final BaseActivity context, Post post) {
		if(registerToWX(context)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = PREFIXURL + post.mId + SUBFIXURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getShareTitle(context);
			
			String content = "";
			// 从富文本中提取纯文本作为描述
			if(post.mContent != null && !TextUtils.isEmpty(post.mContent.mContent)) {
				content = formatPostContent(post.mContent.mContent,100).replace("\n", "").trim();
			}
			if(!TextUtils.isEmpty(content) && content.length() > 97) {
				msg.description = content.substring(0, 97)+"...";
			} else {
				msg.description = content;
			}
			if(post.mImageArray != null && post.mImageArray.length > 0) {
				msg.thumbData = getThumbDataByteArray(context, post.mImageArray[0]);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// 指定分享给朋友
			req.scene = 1;
			req.transaction = "webpage"+System.currentTimeMillis();
			req.message = msg;
			
			boolean flg = api.sendReq(req);
			if(flg) {
				context.setResult(Activity.RESULT_OK);
				context.finish();
			} else {
				GlobalUtil.shortToast(context, R.string.fail_to_share);
			}
		}
	}
	
	/**
	 * 将图片转换为微信可用的缩略图字节数组
	 * 
	 * @param context
	 * @param img
	 * @return
	 */
	private static byte[] getThumbDataByteArray(BaseActivity context, Post.PostImage img) {
		// Looks up the cached image file at the content image size reported by the application.
		final File image = ImageCache.getImageFile(
				context, img.mId, 
				context.getLehoApplication().getContentImageWidth(), 
				context.getLehoApplication().getContentImageHeight());
		Bitmap bmp = null;
		if(image != null) {
			bmp = BitmapFactory.decodeFile(image.getAbsolutePath());
		}
		// Falls back to the launcher icon when the file is absent or cannot be decoded, so the
		// scaling step always has a bitmap.
		if(bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}
		final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, SHARE_IMG_SIZE, SHARE_IMG_SIZE, true);
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
		final byte[] result = output.toByteArray();
		// Both bitmaps are recycled only after the JPEG bytes have been copied into result.
		thumbBmp.recycle();
		bmp.recycle();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
