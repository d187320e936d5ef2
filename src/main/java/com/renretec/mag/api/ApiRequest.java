/*
 * Builds RequestInfo descriptions for calls to the remote service; nothing is sent here. Each POST
 * builder fills a list of form pairs whose first entry, under "method", names the remote
 * procedure. Most of them put the procedure's positional arguments into "rpcinput" as one JSON
 * array. Builders for user actions read the current user id from Account when called and pass it
 * as the first argument. Options such as expiry, auth level and compression are chained onto the
 * RequestInfo only where a call needs them, so the other builders keep its defaults.
 */
package com.renretec.mag.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.renretec.mag.Account;
import com.renretec.mag.Constants;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.ResMethod;
import com.renretec.mag.cache.ResType;
import com.renretec.mag.util.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ApiRequest implements Constants {

	/**
	 * Private, so the class is used only through its static builders.
	 */
	private ApiRequest() {

	}

	/**
	 * Form key for the procedure name. Every POST builder adds it first, while the GET for
	 * original images sends no parameters at all.
	 */
	private static final String PARAM_METHOD = "method";

	/**
	 * The procedure takes no arguments, so the list holds only the procedure name, and no expiry
	 * is set.
	 */
	public static RequestInfo getAllCategoryRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD,
				"jt:tag.getVisibleClassesForWireless"));

		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setParams(params);
	}
	
	public static RequestInfo getPostRequest(String classId, String lastId, int direction, int count) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD,
				"jt:tag.getPostsArrForFrontWireless"));
		// All four arguments go in as strings, numbers included, in the order classId, lastId,
		// direction, count. For example, direction 1 and count 20 give the array {classId, lastId,
		// "1", "20"}.
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[] { classId, lastId,
				String.valueOf(direction), String.valueOf(count) })));

		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setParams(params);
	}
	
	public static RequestInfo getPostRequest(String[] tagId, int direction, int count) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD,
				"jt:tag.getPostsArrForFrontMultiTagWireless"));
		List<Object> p = new ArrayList<Object>();
		// The tag id array is added as a single element. The first argument therefore stays an
		// array nested inside the outer one, instead of its ids being spread out beside direction
		// and count.
		p.add(tagId);
		p.add(String.valueOf(direction));
		p.add(String.valueOf(count));
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(p)));

		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setParams(params);
	}
	
	public static RequestInfo getLoginRequest(String accout, String passwords) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "_apilogin"));
		// The account name and password go in as their own form fields rather than through
		// rpcinput, and the request is marked EXPIRES_NO_CACHE.
		params.add(new BasicNameValuePair("uname", accout));
		params.add(new BasicNameValuePair("password", passwords));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setParams(params);
	}
	
	public static RequestInfo getValidationCodeRequest(String phoneNumber) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "passport.genVcodeBySMS"));		
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[] { phoneNumber })));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setParams(params);
	}
	
	public static RequestInfo getRegisterRequest(Map<String, String> param) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "_mobilereg"));
		
		// Every map entry becomes its own form field after the method entry, in the map's
		// iteration order. An empty map yields a request with only the method field, and a null
		// map throws at keySet.
		Set<String> paramKey = param.keySet();
		if(paramKey != null && !paramKey.isEmpty()) {
			String key = null;
			Iterator<String> it = paramKey.iterator();
			while(it.hasNext()) {
				key = it.next();
				params.add(new BasicNameValuePair(key, param.get(key))); 
			}
		}
		
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setParams(params);
	}
	
	/**
	 * 获取用户信息
	 */
	public static RequestInfo getUserInfoRequest(Context context) {
		// The user id is taken when the request is built, so the request carries whichever account
		// Account reports at that moment.
		String loginUserId = Account.getInstance(context).getUserId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "jt:profile.getProfile"));
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{loginUserId})));

		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setParams(params);
	}
	
	/**
	 * 查询帖子是否赞
	 * @param pid 帖子id
	 */
	public static RequestInfo getIsLikeRequest(Context context, String pid) {
		String loginUserId = Account.getInstance(context).getUserId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "jt:msg.isLikedOnePost"));
		// Arguments are the current user id, then the post id. AUTHLEVEL_USER is set here and on
		// the like, forward and comment builders below.
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{loginUserId, pid})));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setAuthLevel(RequestInfo.AUTHLEVEL_USER).setParams(params);
	}
	
	public static RequestInfo getLikeRequest(Context context, String pid, boolean isLike) {
		String loginUserId = Account.getInstance(context).getUserId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// isLike only switches the procedure name between adding and removing the like; the
		// argument array is the same in both cases.
		params.add(new BasicNameValuePair(PARAM_METHOD, isLike ? "jt:msg.addLike" : "jt:msg.delLike"));
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{loginUserId, pid})));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setAuthLevel(RequestInfo.AUTHLEVEL_USER).setParams(params);
	}
	
	public static RequestInfo getTranspondRequest(Context context, String originPostId, String commentContent) {
		String loginUserId = Account.getInstance(context).getUserId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "jt:msg.transmitOnePost"));
		// The options travel as a JSON object in fourth place of the argument array, after the
		// user id, the original post id and the comment text, so the array mixes strings and an
		// object.
		JsonObject obj = new JsonObject();
		obj.addProperty("from_where", 1);
		obj.addProperty("is_visiable_in_profile", 1);
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new Object[]{loginUserId, 
				originPostId, commentContent, obj})));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setAuthLevel(RequestInfo.AUTHLEVEL_USER).setParams(params);
	}
	
	public static RequestInfo getCommentRequest(Context context, String pid, String content) {
		String loginUserId = Account.getInstance(context).getUserId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "jt:msg.commentWl"));
		// Positions matter here: user id first, content second, post id fourth. The remaining
		// literals are sent unchanged on every call.
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new Object[]{loginUserId, 
				content, 1, pid, 0, false, 1})));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setAuthLevel(RequestInfo.AUTHLEVEL_USER).setParams(params);
	}
	
	public static RequestInfo getCommentByPostRequest(String postId, String commentId, int pageSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "jt:msg.getCmtByPostidWl"));
		// A null commentId is replaced by the string "-1", so callers may pass null instead of an
		// id. pageSize is sent as a string.
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{
				postId, commentId == null ? "-1" : commentId, String.valueOf(pageSize)})));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setParams(params);
	}
	
	/**
	 * 获取图片
	 */
	public static RequestInfo getImageRequest(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Uses ResType.image and the imname field instead of rpcinput, against the same endpoint
		// as the API calls.
		params.add(new BasicNameValuePair(PARAM_METHOD, "_getimage"));
		params.add(new BasicNameValuePair("imname", id));

		return new RequestInfo(ResType.image, "http://api.example/sns/api").setMethod(
				ResMethod.post).setParams(params);
	}
	
	/**
	 * 获取原始图片
	 */
	public static RequestInfo getImageOriginalRequest(String id) {
		// Unlike every other builder, this is a GET with no parameters. The id is appended
		// straight to the image path, and the request is public and not cached.
		return new RequestInfo(ResType.image, "http://img.example/img_src/" + id)
		.setMethod(ResMethod.get).setAuthLevel(RequestInfo.AUTHLEVEL_PUBLIC).setExpires(RequestInfo.EXPIRES_NO_CACHE);
	}
	
	public static RequestInfo getLikeRequest(String uid, int pageIndex, int pageSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "jt:msg.getUserLikesForWireless"));
		// pageIndex counts from zero here but is sent one higher, so pageIndex 0 with pageSize 20
		// sends {uid, "1", "20"}.
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[] { String.valueOf(uid),
				String.valueOf(pageIndex + 1), String.valueOf(pageSize) })));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(
				ResMethod.post).setExpires(RequestInfo.EXPIRES_NO_CACHE).setAuthLevel(RequestInfo.AUTHLEVEL_USER).setParams(params);
	}
	
	public static RequestInfo getSyncLikeRequest(Context context, ArrayList<String> pIds, boolean isLike) {
		String loginUserId = Account.getInstance(context).getUserId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, isLike ? "jt:msg.addBatchLike" : "jt:msg.delBatchLike"));
		// The id list is the second array element, nested as a JSON array after the user id.
		// isLike picks the batch add or the batch delete procedure.
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new Object[]{loginUserId, pIds})));
		return new RequestInfo(ResType.api, "http://api.example/sns/api").setAuthLevel(RequestInfo.AUTHLEVEL_USER)
				.setExpires(RequestInfo.EXPIRES_NO_CACHE)
				.setMethod(ResMethod.post)
				.setParams(params);
	}
	
	public static RequestInfo getCategoryAndTagByCategoryRequest(String categoryId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_METHOD, "jt:tag.getClassesAndTagsForFirstClassWireless"));
		params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{categoryId})));

		// This is the only builder that sets AUTHLEVEL_CLIENT and turns compression off; it leaves
		// expiry at the default.
		return new RequestInfo(ResType.api, "http://api.example/sns/api")
				.setAuthLevel(RequestInfo.AUTHLEVEL_CLIENT)
				.setCompress(false)
				.setMethod(ResMethod.post)
				.setParams(params);
	}
}
