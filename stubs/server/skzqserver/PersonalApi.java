package skzqserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): the personal
 * centre. The counts of a user (user/getPersonalDataNum), follows and fans (user/getFollows, getFans,
 * addFollow, deleteFollow, checkFollow), the posts of a user (post/getPostsByUserId,
 * post/deletePostByUserId) and the collected posts of a user (collection/getCollections,
 * collection/deleteCollection). Follows are the data set "follows" ({userId, toUserId}: userId follows
 * toUserId), collections the data set "collections" ({userId, postId, date}), posts the data set "posts".
 * Lists go 10 to a page, newest first.
 */
public class PersonalApi {

	static void register(Map<String, Server.Call> routes) {
		routes.put("user/getPersonalDataNum", PersonalApi::personalDataNum);
		routes.put("user/getFollows", req -> people(req, "userId", "toUserId"));
		routes.put("user/getFans", req -> people(req, "toUserId", "userId"));
		routes.put("user/addFollow", PersonalApi::addFollow);
		routes.put("user/deleteFollow", PersonalApi::deleteFollow);
		routes.put("user/checkFollow", req -> follow(req) == null ? Server.ok() : Server.code(Server.FOLLOWING));
		routes.put("post/getPostsByUserId", PersonalApi::postsByUser);
		routes.put("post/deletePostByUserId", PersonalApi::deletePost);
		routes.put("collection/getCollections", PersonalApi::collections);
		routes.put("collection/deleteCollection", PersonalApi::deleteCollection);
	}

	/** USERID: DATA = {postNum, followNum, fansNum, user (TUser)}; 0002 for no such user. */
	private static Object personalDataNum(Req req) {
		Store store = Server.store();
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		if (user == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject data = new JSONObject(true);
		data.put("postNum", store.where("posts", "userId", req.get("USERID")).size());
		data.put("followNum", store.where("follows", "userId", req.get("USERID")).size());
		data.put("fansNum", store.where("follows", "toUserId", req.get("USERID")).size());
		data.put("user", AccountApi.userView(user));
		return Server.ok(data);
	}

	/**
	 * USERID + PAGENO: the users that USERID follows (key "userId" → other "toUserId") or that follow
	 * USERID (the other way round), newest follow first, as TTalk {userId, userName, summary, imgAddress}.
	 */
	private static Object people(Req req, String key, String other) {
		Store store = Server.store();
		List<JSONObject> follows = store.where("follows", key, req.get("USERID"));
		Collections.reverse(follows);
		JSONArray page = new JSONArray();
		for (JSONObject f : Server.page(follows, req.getInt("PAGENO", 1), 10)) {
			JSONObject user = store.find("users", "userId", f.getString(other));
			if (user != null) {
				JSONObject talk = new JSONObject(true);
				talk.put("userId", user.getString("userId"));
				talk.put("userName", user.getString("name"));
				talk.put("summary", user.getString("summary"));
				talk.put("imgAddress", user.getString("imgAddress"));
				page.add(talk);
			}
		}
		return Server.ok(page);
	}

	/** The follow of USERID to TOUSERID, or null. */
	private static JSONObject follow(Req req) {
		for (JSONObject f : Server.store().where("follows", "userId", req.get("USERID"))) {
			if (req.get("TOUSERID").equals(f.getString("toUserId"))) {
				return f;
			}
		}
		return null;
	}

	/** USERID follows TOUSERID (once); 0002 when either is no user or they are the same. */
	private static Object addFollow(Req req) {
		Store store = Server.store();
		if (store.find("users", "userId", req.get("USERID")) == null
				|| store.find("users", "userId", req.get("TOUSERID")) == null
				|| req.get("USERID").equals(req.get("TOUSERID"))) {
			return Server.code(Server.NO_USER);
		}
		if (follow(req) == null) {
			JSONObject f = new JSONObject(true);
			f.put("userId", req.get("USERID"));
			f.put("toUserId", req.get("TOUSERID"));
			store.add("follows", f);
		}
		return Server.ok();
	}

	/** USERID no longer follows TOUSERID; 0002 when it did not. */
	private static Object deleteFollow(Req req) {
		JSONObject f = follow(req);
		if (f == null) {
			return Server.code(Server.NO_USER);
		}
		Server.store().list("follows").remove(f);
		return Server.ok();
	}

	/** USERID + PAGENO: the posts written by USERID (TPost), newest first. */
	private static Object postsByUser(Req req) {
		List<JSONObject> posts = Server.store().where("posts", "userId", req.get("USERID"));
		posts.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("postDate")).reversed());
		return Server.ok(new JSONArray(new ArrayList<Object>(Server.page(posts, req.getInt("PAGENO", 1), 10))));
	}

	/** USERID + POSTID: deletes the post when USERID wrote it (and its collections); else 0002. */
	private static Object deletePost(Req req) {
		Store store = Server.store();
		JSONObject post = store.find("posts", "postId", req.get("POSTID"));
		if (post == null || req.get("USERID").isEmpty() || !req.get("USERID").equals(post.getString("userId"))) {
			return Server.code(Server.NO_USER);
		}
		store.list("posts").remove(post);
		store.list("collections").removeAll(store.where("collections", "postId", req.get("POSTID")));
		return Server.ok();
	}

	/** USERID + PAGENO: the posts USERID collected (TPost), latest collection first. */
	private static Object collections(Req req) {
		Store store = Server.store();
		List<JSONObject> collected = store.where("collections", "userId", req.get("USERID"));
		collected.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("date")).reversed());
		List<Object> posts = new ArrayList<Object>();
		for (JSONObject c : collected) {
			JSONObject post = store.find("posts", "postId", c.getString("postId"));
			if (post != null) {
				posts.add(post);
			}
		}
		return Server.ok(new JSONArray(Server.page(posts, req.getInt("PAGENO", 1), 10)));
	}

	/** USERID + POSTID: removes the collection; 0002 when there was none. */
	private static Object deleteCollection(Req req) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : Server.store().where("collections", "userId", req.get("USERID"))) {
			if (req.get("POSTID").equals(c.getString("postId"))) {
				found.add(c);
			}
		}
		if (found.isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		Server.store().list("collections").removeAll(found);
		return Server.ok();
	}
}
