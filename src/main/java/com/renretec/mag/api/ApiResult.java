/*
 * Turns response bodies into model objects and result wrappers. The list and category parsers
 * unwrap an envelope whose payload sits under data.rpcret, while getPost and the result wrappers
 * map the whole text directly. Posts then pass through processPost, which derives the short text
 * and unescapes the reference URL. Comments have their content rewritten from parsed elements. No
 * method throws: any failure is logged, and the caller gets null or a list built before the
 * failure.
 */
package com.renretec.mag.api;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renretec.mag.api.parser.PostElementParser;
import com.renretec.mag.model.Category;
import com.renretec.mag.model.Comment;
import com.renretec.mag.model.Post;
import com.renretec.mag.model.PostElement;
import com.renretec.mag.model.Tag;
import com.renretec.mag.model.User;
import com.renretec.mag.util.GlobalUtil;
import com.renretec.mag.util.JsonUtil;
import com.renretec.mag.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ApiResult {
	private ApiResult(){
		
	}
	public static List<Category> getCategoryList(String jsonResult) {
		JsonArray jsonArray;
		try {
			JsonParser parser = new JsonParser();
			// A missing "data" key, or an rpcret that is not an array, throws inside the try and
			// ends in the logged null return.
			jsonArray = parser.parse(jsonResult).getAsJsonObject()
					.getAsJsonObject("data").getAsJsonArray("rpcret");

			return JsonUtil.fromJsonToList(jsonArray, Category.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;		
	}
	
	public static Category getCategoryAndTag(String jsonResult) {
		JsonObject jsonObject;
		try {
			JsonParser parser = new JsonParser();
			jsonObject = parser.parse(jsonResult).getAsJsonObject()
					.getAsJsonObject("data").getAsJsonObject("rpcret");
			Category category = JsonUtil.fromJson(jsonObject, Category.class);
			if(category != null && category.mChildren != null) {		
				// Children are removed through the iterator, because removing from the list while
				// a for-each walks it would throw ConcurrentModificationException. Any child whose
				// name equals the fixed label is dropped, and the rest keep their order.
				Iterator<Category> iter = category.mChildren.iterator();
				while(iter.hasNext()) {
					Category c = iter.next();
					if(StringUtil.equals(c.mName, "热门标签")) {
						iter.remove();
					}
				}
			}
			return category;
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;		
	}
	
	public static List<Tag> getTagList(String jsonResult) {
		JsonArray jsonArray;
		try {
			JsonParser parser = new JsonParser();
			jsonArray = parser.parse(jsonResult).getAsJsonObject()
					.getAsJsonObject("data").getAsJsonArray("rpcret");

			return JsonUtil.fromJsonToList(jsonArray, Tag.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;
	}
	
	public static List<Post> getPostList(String jsonResult) {
		List<Post> posts = null;
		try {
			JsonParser parser = new JsonParser();
			JsonArray jsonArray = parser.parse(jsonResult).getAsJsonObject()
					.getAsJsonObject("data").getAsJsonArray("rpcret");

			// posts is assigned before processing. If processPost throws partway, the catch
			// returns the list with only the earlier posts processed.
			posts = JsonUtil.fromJsonToList(jsonArray, Post.class);
			for(Post p : posts) {
				processPost(p);
			}
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		
		return posts;
	}
	
	/**
	 * Both steps change the post in place, and only when their source is non-empty. mShortContent
	 * comes from the first text the element parser finds in the raw content, and mRefUrl is
	 * HTML-unescaped once.
	 */
	private static void processPost(Post p) {
		if (p.mContent != null && StringUtil.isNotEmpty(p.mContent.mContent)) {
			p.mShortContent = PostElementParser.getParser().parserFirstText(
					p.mContent.mContent.toCharArray());
		}

		if (StringUtil.isNotEmpty(p.mRefUrl)) {
			p.mRefUrl = StringUtil.unescapeHTML(p.mRefUrl);
		}
	}
	
	public static Post getPost(String jsonResult) {
		Post post = null;
		try {
			// Maps the whole response text as a Post, without the data.rpcret unwrap the list
			// parsers use. A null result makes processPost throw, and the method then returns
			// null.
			post = JsonUtil.fromJson(jsonResult, Post.class);
			processPost(post);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return post;
	}
	
	public static List<Post> getPostLikeList(String jsonResult) {
		List<Post> posts = null;
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonResult).getAsJsonObject()
					.getAsJsonObject("data").getAsJsonArray("rpcret");
			posts = new ArrayList<Post>();
			for(int i = 0, size = array.size(); i < size; i ++) {
				// Each entry wraps the post under "org_post" and its author under "org_post_user";
				// entries without a post are skipped.
				JsonObject obj = array.get(i).getAsJsonObject();
				Post p = JsonUtil.fromJson(obj.getAsJsonObject("org_post"), Post.class);
				if(p != null) {
					p.mUser = JsonUtil.fromJson(obj.getAsJsonObject("org_post_user"), User.class);
					posts.add(p);
				}
			}
			// Posts are processed and flagged as liked only after all entries are read. A failure
			// midway therefore returns the partly filled, unprocessed list.
			for(Post p : posts) {
				processPost(p);
				p.mIsLike = true;
			}
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return posts;
	}
	
	public static List<Comment> getCommentList(String jsonResult) {
		List<Comment> comments = null;
		try {
			JsonParser parser = new JsonParser();
			// Comments sit one level deeper than posts, in the arr_info array inside the rpcret
			// object.
			JsonArray jsonArray = parser.parse(jsonResult)
					.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("rpcret").getAsJsonArray("arr_info");
			
			comments = JsonUtil.fromJsonToList(jsonArray, Comment.class);
			PostElementParser elementParser = PostElementParser.getParser();
			for(Comment c : comments) {
				if(!TextUtils.isEmpty(c.mContent)) {
					// Non-empty content is parsed into elements and replaced by the text joined
					// from them, so the stored content is no longer the raw string received.
					PostElement[] es = elementParser.parser(c.mContent
							.toCharArray());
					c.mContent = elementParser.joinPostElementText(es);
				}
			}
			
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return comments;	
	}
	
	/**
	 * This and the wrapper parsers below map the whole response into the given class, and return
	 * null after logging when mapping throws.
	 */
	public static LoginResult getLoginResult(String result) {
		try {
			return JsonUtil.fromJson(result, LoginResult.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;
	}
	
	public static GetValidResult getValidCode(String result) {
		try {
			return JsonUtil.fromJson(result, GetValidResult.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;
	}

	public static UserInfoResult getUserIfnoResult(String result) {
		try {
			return JsonUtil.fromJson(result, UserInfoResult.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;
	}
	
	public static GetIsLikeResult getIsLikeResult(String result) {
		try {
			return JsonUtil.fromJson(result, GetIsLikeResult.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;
	}
	
	public static ResponseResult getResponseResult(String result) {
		try {
			return JsonUtil.fromJson(result, ResponseResult.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;
	}

	public static SendCommentResult getSendCommentResult(String result) {
		try {
			return JsonUtil.fromJson(result, SendCommentResult.class);
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		}
		return null;
	}
}
