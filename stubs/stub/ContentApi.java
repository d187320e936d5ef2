/*
 * Stand-in for the app's content API (http://api.example/sns/api, reached through StubServer):
 * answers each method that com.renretec.mag.api.ApiRequest sends, in the shapes that ApiResult,
 * the api *Result classes and the models parse, from the seed data in content.json, which it
 * changes as requests come (sessions, users, likes, comments, forwards).
 * Every request must carry the signature that cache.impl.UrlTranslatorImpl adds; one that carries
 * youasession must name that session's user first in its rpcinput.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ContentApi {

	private static final String SIGN_KEY = "SIGN_SECRET_PLACEHOLDER";

	private final JsonArray mCategories;

	/** by userid */
	private final Map<String, JsonObject> mUsers = new LinkedHashMap<String, JsonObject>();

	/** newest first */
	private final List<JsonObject> mPosts = new ArrayList<JsonObject>();

	/** newest first */
	private final List<JsonObject> mComments = new ArrayList<JsonObject>();

	/** userid -> liked post ids, newest first */
	private final Map<String, List<String>> mLikes = new HashMap<String, List<String>>();

	/** youasession -> userid */
	private final Map<String, String> mSessions = new HashMap<String, String>();

	/** phone -> validation code sent */
	private final Map<String, String> mCodes = new HashMap<String, String>();

	private final List<JsonObject> mForwards = new ArrayList<JsonObject>();

	ContentApi() {
		JsonObject seed;
		try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("content.json"),
				StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mCategories = seed.getAsJsonArray("categories");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			mUsers.put(e.getAsJsonObject().get("userid").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			mPosts.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			mComments.add(e.getAsJsonObject());
		}
		Collections.sort(mPosts, (a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		Collections.sort(mComments, (a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("likes").entrySet()) {
			for (JsonElement pid : e.getValue().getAsJsonArray()) {
				likes(e.getKey()).add(pid.getAsString());
			}
		}
	}

	/** The answer to one request: JSON text, or image bytes for _getimage. */
	synchronized Object call(Map<String, String> p) {
		String method = String.valueOf(p.get("method"));
		if (!signed(p)) {
			return fail("bad sign");
		}
		JsonArray in = p.containsKey("rpcinput") ? JsonParser.parseString(p.get("rpcinput")).getAsJsonArray()
				: new JsonArray();
		if (p.containsKey("youasession")
				&& (in.isEmpty() || !str(in, 0).equals(mSessions.get(p.get("youasession"))))) {
			return fail("not logged in");
		}
		switch (method) {
		case "_getimage":
			return StubServer.image(String.valueOf(p.get("imname")));
		case "jt:tag.getVisibleClassesForWireless":
			JsonArray classes = new JsonArray();
			for (JsonElement e : mCategories) {
				JsonObject c = new JsonObject();
				c.add("clsid", e.getAsJsonObject().get("clsid"));
				c.add("name", e.getAsJsonObject().get("name"));
				classes.add(c);
			}
			return ok(classes);
		case "jt:tag.getClassesAndTagsForFirstClassWireless":
			for (JsonElement e : mCategories) {
				if (e.getAsJsonObject().get("clsid").getAsString().equals(str(in, 0))) {
					return ok(e);
				}
			}
			return fail("no such class");
		case "jt:tag.getPostsArrForFrontWireless":
			return ok(page(postsOfClass(str(in, 0)), str(in, 1), num(in, 2), num(in, 3)));
		case "jt:tag.getPostsArrForFrontMultiTagWireless":
			Set<String> tags = new HashSet<String>();
			for (JsonElement e : in.get(0).getAsJsonArray()) {
				tags.add(e.getAsString());
			}
			return ok(page(postsOfTags(tags), null, num(in, 1), num(in, 2)));
		case "_apilogin":
			for (JsonObject u : mUsers.values()) {
				if (u.get("username").getAsString().equals(p.get("uname"))
						&& u.get("password").getAsString().equals(p.get("password"))) {
					return login(u);
				}
			}
			JsonObject failed = new JsonObject();
			failed.addProperty("err", "mcphp.u_input.login_fail");
			return json(failed);
		case "passport.genVcodeBySMS":
			String phone = str(in, 0);
			if (!phone.matches("1\\d{10}")) {
				return fail("bad phone number");
			}
			// the "SMS" carries the phone number's last four digits
			mCodes.put(phone, phone.substring(7));
			return ok(new JsonPrimitive("1"));
		case "_mobilereg":
			return register(p);
		case "jt:profile.getProfile":
			JsonObject user = mUsers.get(str(in, 0));
			if (user == null) {
				return fail("no such user");
			}
			JsonObject profile = user.deepCopy();
			profile.remove("password");
			profile.remove("mobile");
			return ok(profile);
		case "jt:msg.isLikedOnePost":
			return ok(new JsonPrimitive(likes(str(in, 0)).contains(str(in, 1))));
		case "jt:msg.addLike":
		case "jt:msg.delLike":
			return ok(new JsonPrimitive(like(str(in, 0), str(in, 1), method.equals("jt:msg.addLike"))));
		case "jt:msg.addBatchLike":
		case "jt:msg.delBatchLike":
			int changed = 0;
			for (JsonElement e : in.get(1).getAsJsonArray()) {
				changed += like(str(in, 0), e.getAsString(), method.equals("jt:msg.addBatchLike")) ? 1 : 0;
			}
			return ok(new JsonPrimitive(changed));
		case "jt:msg.getUserLikesForWireless":
			List<JsonObject> liked = new ArrayList<JsonObject>();
			for (String pid : likes(str(in, 0))) {
				JsonObject post = post(pid);
				if (post != null) {
					liked.add(post);
				}
			}
			JsonArray likeList = new JsonArray();
			for (JsonElement e : page(liked, null, num(in, 1) - 1, num(in, 2))) {
				JsonObject item = new JsonObject();
				item.add("org_post", e);
				item.add("org_post_user", e.getAsJsonObject().get("user"));
				likeList.add(item);
			}
			return ok(likeList);
		case "jt:msg.transmitOnePost":
			if (post(str(in, 1)) == null) {
				return fail("no such post");
			}
			JsonObject forward = new JsonObject();
			forward.addProperty("postid", newId());
			forward.addProperty("uid", str(in, 0));
			forward.addProperty("org_postid", str(in, 1));
			forward.addProperty("content", str(in, 2));
			forward.add("options", in.get(3));
			forward.addProperty("time", System.currentTimeMillis() / 1000);
			mForwards.add(forward);
			return ok(forward.get("postid"));
		case "jt:msg.commentWl":
			if (post(str(in, 3)) == null) {
				return fail("no such post");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("cmtid", newId());
			comment.addProperty("postid", str(in, 3));
			comment.addProperty("uid", str(in, 0));
			comment.addProperty("content", str(in, 1));
			comment.addProperty("time", System.currentTimeMillis() / 1000);
			mComments.add(0, comment);
			JsonObject author = mUsers.get(str(in, 0));
			JsonObject sent = new JsonObject();
			sent.add("rpcret", comment.get("cmtid"));
			sent.add("userid", author.get("userid"));
			sent.add("username", author.get("nickname"));
			sent.add("head_imid", author.get("head_imid"));
			return data(sent);
		case "jt:msg.getCmtByPostidWl":
			List<JsonObject> ofPost = new ArrayList<JsonObject>();
			for (JsonObject c : mComments) {
				if (c.get("postid").getAsString().equals(str(in, 0))) {
					ofPost.add(c);
				}
			}
			int from = 0;
			for (int i = 0; i < ofPost.size(); i++) {
				if (ofPost.get(i).get("cmtid").getAsString().equals(str(in, 1))) {
					from = i + 1;
				}
			}
			JsonArray comments = new JsonArray();
			for (JsonObject c : ofPost.subList(from, Math.min(ofPost.size(), from + num(in, 2)))) {
				JsonObject u = mUsers.get(c.get("uid").getAsString());
				JsonObject v = new JsonObject();
				v.add("cmtid", c.get("cmtid"));
				v.add("uid", c.get("uid"));
				v.add("uname", u.get("nickname"));
				v.add("head_img_id", u.get("head_imid"));
				v.add("content", c.get("content"));
				v.add("time", c.get("time"));
				comments.add(v);
			}
			JsonObject result = new JsonObject();
			result.add("arr_info", comments);
			result.addProperty("total", ofPost.size());
			return ok(result);
		default:
			return fail("unknown method " + method);
		}
	}

	/** _mobilereg: mobile, vcode (as genVcodeBySMS sent it), password, nickname, sex. */
	private String register(Map<String, String> p) {
		String mobile = String.valueOf(p.get("mobile"));
		String code = mCodes.get(mobile);
		if (code == null || !code.equals(p.get("vcode"))) {
			return inputError("vcode_error");
		}
		for (JsonObject u : mUsers.values()) {
			if (u.get("username").getAsString().equals(mobile)) {
				return inputError("registed");
			}
		}
		mCodes.remove(mobile);
		JsonObject u = new JsonObject();
		u.addProperty("userid", newId());
		u.addProperty("username", mobile);
		u.addProperty("password", String.valueOf(p.get("password")));
		u.addProperty("nickname", p.containsKey("nickname") ? p.get("nickname") : mobile);
		u.addProperty("sex", p.containsKey("sex") ? p.get("sex") : "2");
		u.addProperty("mobile", mobile);
		u.addProperty("head_imid", "head_" + u.get("userid").getAsString());
		mUsers.put(u.get("userid").getAsString(), u);
		return login(u);
	}

	private String login(JsonObject user) {
		String session = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(session, user.get("userid").getAsString());
		JsonObject d = new JsonObject();
		d.add("userid", user.get("userid"));
		d.add("username", user.get("username"));
		d.addProperty("youasession", session);
		d.addProperty("youaidentity", md5(session + user.get("userid").getAsString()));
		return data(d);
	}

	private List<String> likes(String userId) {
		List<String> likes = mLikes.get(userId);
		if (likes == null) {
			likes = new ArrayList<String>();
			mLikes.put(userId, likes);
		}
		return likes;
	}

	/** Adds or removes a like; true if it changed. */
	private boolean like(String userId, String postId, boolean add) {
		JsonObject post = post(postId);
		List<String> likes = likes(userId);
		if (post == null || likes.contains(postId) == add) {
			return false;
		}
		if (add) {
			likes.add(0, postId);
		} else {
			likes.remove(postId);
		}
		post.addProperty("like_num", post.get("like_num").getAsInt() + (add ? 1 : -1));
		return true;
	}

	private JsonObject post(String id) {
		for (JsonObject p : mPosts) {
			if (p.get("postid").getAsString().equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Posts whose tag lies under the class (first or second level); "0" is every class. */
	private List<JsonObject> postsOfClass(String classId) {
		if ("0".equals(classId)) {
			return mPosts;
		}
		Set<String> tags = new HashSet<String>();
		for (JsonElement top : mCategories) {
			boolean all = top.getAsJsonObject().get("clsid").getAsString().equals(classId);
			for (JsonElement c : top.getAsJsonObject().getAsJsonArray("children")) {
				if (all || c.getAsJsonObject().get("clsid").getAsString().equals(classId)) {
					for (JsonElement t : c.getAsJsonObject().getAsJsonArray("tagArr")) {
						tags.add(t.getAsJsonObject().get("tid").getAsString());
					}
				}
			}
		}
		return postsOfTags(tags);
	}

	private List<JsonObject> postsOfTags(Set<String> tags) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject p : mPosts) {
			if (tags.contains(p.get("tid").getAsString())) {
				posts.add(p);
			}
		}
		return posts;
	}

	/**
	 * count posts of a newest-first list: after a known lastId, the older ones for direction 1
	 * and the newer ones for direction 0; without one (the app sends "0" and its page index as
	 * direction) page number direction.
	 */
	private JsonArray page(List<JsonObject> list, String lastId, int direction, int count) {
		int last = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("postid").getAsString().equals(lastId)) {
				last = i;
			}
		}
		int from = last < 0 ? direction * count : direction == 0 ? Math.max(0, last - count) : last + 1;
		int to = last >= 0 && direction == 0 ? last : from + count;
		JsonArray posts = new JsonArray();
		for (int i = Math.max(0, from); i < Math.min(list.size(), to); i++) {
			JsonObject p = list.get(i).deepCopy();
			JsonObject u = mUsers.get(p.get("uid").getAsString());
			JsonObject user = new JsonObject();
			user.add("userid", u.get("userid"));
			user.add("nickname", u.get("nickname"));
			user.add("head_imid", u.get("head_imid"));
			p.add("user", user);
			posts.add(p);
		}
		return posts;
	}

	/** The request's parameters but sign, sorted as "name=value", joined by "&", then the key. */
	private static boolean signed(Map<String, String> p) {
		List<String> params = new ArrayList<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sign")) {
				params.add(e.getKey() + "=" + e.getValue());
			}
		}
		Collections.sort(params);
		StringBuilder sb = new StringBuilder();
		for (String s : params) {
			sb.append(s).append('&');
		}
		return md5(sb.append("key=").append(SIGN_KEY).toString()).equalsIgnoreCase(p.get("sign"));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	}

	private static String str(JsonArray in, int i) {
		return i < in.size() && !in.get(i).isJsonNull() ? in.get(i).getAsString() : "";
	}

	private static int num(JsonArray in, int i) {
		try {
			return Integer.parseInt(str(in, i));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String ok(JsonElement rpcret) {
		JsonObject d = new JsonObject();
		d.add("rpcret", rpcret == null ? JsonNull.INSTANCE : rpcret);
		return data(d);
	}

	private static String data(JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("err", "mcphp.ok");
		o.add("data", data);
		return json(o);
	}

	/** A refusal of the reader's input, named in err (like mcphp.u_input.login_fail), which the app reads. */
	private static String inputError(String what) {
		JsonObject o = new JsonObject();
		o.addProperty("err", "mcphp.u_input." + what);
		return json(o);
	}

	/** A failure, which the app's Helpers.checkResponse turns into a CacheException. */
	private static String fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("err", "mcphp.fail");
		o.addProperty("msg", message);
		return json(o);
	}

	/** JSON text with every non-ASCII character escaped, so any reader charset reads it right. */
	private static String json(JsonObject o) {
		StringBuilder sb = new StringBuilder();
		for (char c : o.toString().toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
