package skzqserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): circles. Their
 * posts (post/getPostsByCircle, post/getGoodPostsByCircle), publishing into one (post/postPublishForCircle),
 * likes (post/checkUserPostFollow, post/setFollowNum) and the circles themselves with their members
 * (postBar/getTPostBar, addPostBar, checkUserPostBar, delectPostBar). Reading a post and its replies is in
 * NewsApi. Circles are the data set "postBars" ({postBarId, name, postBarName, summary, logoAddress}),
 * members "postBarMembers" ({postBarId, userId}), likes "postLikes" ({userId, postId, date}); posts are
 * "posts" (TPost properties).
 */
public class CircleApi {

	/** post_setFollowNum: the user already liked the post (the app shows nothing for it). */
	static final String LIKED = "0005";

	static void register(Map<String, Server.Call> routes) {
		routes.put("post/getPostsByCircle", req -> Server.ok(circlePosts(req, false)));
		routes.put("post/getGoodPostsByCircle", req -> Server.ok(circlePosts(req, true)));
		routes.put("post/postPublishForCircle", CircleApi::publish);
		routes.put("post/checkUserPostFollow", req -> Server.ok(like(req)));
		routes.put("post/setFollowNum", CircleApi::setLike);
		routes.put("postBar/getTPostBar", CircleApi::getPostBar);
		routes.put("postBar/checkUserPostBar",
				req -> member(req) == null ? Server.ok() : Server.code(Server.MEMBER));
		routes.put("postBar/addPostBar", CircleApi::addMember);
		routes.put("postBar/delectPostBar", CircleApi::deleteMember);
	}

	/** PAGENO + POSTBARID: the posts of the circle (only the essence ones when good), pinned first, then newest. */
	private static List<JSONObject> circlePosts(Req req, boolean good) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject post : Server.store().where("posts", "postBarId", req.get("POSTBARID"))) {
			if (!good || post.getIntValue("goodPost") == 1) {
				all.add(post);
			}
		}
		all.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("topType") == 1 ? 0 : 1)
				.thenComparing(Comparator.comparingLong((JSONObject p) -> p.getLongValue("postDate")).reversed()));
		return Server.page(all, req.getInt("PAGENO", 1), 10);
	}

	/**
	 * POSTBARID, POSTBARNAME, USERID, USERNAME, TITLE, SUMMARY (HTML, the places of PHOTO pictures marked
	 * &lt;imgN/&gt;) and the post's flags: a new post of the user in the circle. DATA {"postId", "imgAddress"
	 * ("a|b", the addresses the pictures are then uploaded to)}. 0002 without a user or circle.
	 */
	private static Object publish(Req req) {
		Store store = Server.store();
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		if (user == null || store.find("postBars", "postBarId", req.get("POSTBARID")) == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject post = new JSONObject(true);
		post.put("postId", store.newId("CP"));
		String summary = req.get("SUMMARY");
		List<String> addresses = new ArrayList<String>();
		for (int i = 0; i < req.getInt("PHOTO", 0); i++) {
			String address = "circle/" + post.getString("postId") + "_" + (i + 1) + ".jpg";
			addresses.add(address);
			summary = summary.replace("<img" + i + "/>", "<img src='" + NewsApi.IMGS + address + "' onClickImg style='max-width:100%'>");
		}
		post.put("postBarId", req.get("POSTBARID"));
		post.put("postBarName", req.get("POSTBARNAME"));
		post.put("postType", req.getInt("POSTTYPE", 0));
		post.put("title", req.get("TITLE"));
		post.put("summary", summary);
		post.put("postDate", store.now());
		post.put("userId", user.getString("userId"));
		post.put("userName", req.get("USERNAME").isEmpty() ? user.getString("name") : req.get("USERNAME"));
		post.put("userLogo", user.getString("imgAddress"));
		post.put("imgAddress", String.join("|", addresses));
		post.put("isBigPic", 0);
		post.put("isRecommend", req.getInt("ISRECOMMEND", 0));
		post.put("readNum", 0);
		post.put("replyNum", 0);
		post.put("followNum", 0);
		post.put("treadNum", 0);
		post.put("label", "");
		post.put("source", req.get("SOURCE"));
		post.put("sourceUrl", "");
		post.put("topType", req.getInt("TOPTYPE", 0));
		post.put("goodPost", req.getInt("GOODPOST", 0));
		post.put("state", req.getInt("STATE", 0));
		store.add("posts", post);
		JSONObject data = new JSONObject(true);
		data.put("postId", post.getString("postId"));
		data.put("imgAddress", post.getString("imgAddress"));
		return Server.ok(data);
	}

	/** The like of USERID on POSTID, or null. */
	private static JSONObject like(Req req) {
		for (JSONObject like : Server.store().where("postLikes", "userId", req.get("USERID"))) {
			if (like.getString("postId").equals(req.get("POSTID"))) {
				return like;
			}
		}
		return null;
	}

	/** USERID + POSTID: the user likes the post (one more on its followNum); 0005 when liked already. */
	private static Object setLike(Req req) {
		Store store = Server.store();
		JSONObject post = store.find("posts", "postId", req.get("POSTID"));
		if (store.find("users", "userId", req.get("USERID")) == null || post == null) {
			return Server.code(Server.NO_USER);
		}
		if (like(req) != null) {
			return Server.code(LIKED);
		}
		JSONObject like = new JSONObject(true);
		like.put("userId", req.get("USERID"));
		like.put("postId", req.get("POSTID"));
		like.put("date", store.now());
		store.add("postLikes", like);
		post.put("followNum", post.getIntValue("followNum") + 1);
		return Server.ok();
	}

	/** POSTBARID: the circle with its memberNum and postNum (DATA); 0002 when there is none. */
	private static Object getPostBar(Req req) {
		Store store = Server.store();
		JSONObject bar = store.find("postBars", "postBarId", req.get("POSTBARID"));
		if (bar == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject view = new JSONObject(true);
		view.putAll(bar);
		view.put("memberNum", store.where("postBarMembers", "postBarId", bar.getString("postBarId")).size());
		view.put("postNum", store.where("posts", "postBarId", bar.getString("postBarId")).size());
		return Server.ok(view);
	}

	/** The membership of USERID in POSTBARID, or null. */
	private static JSONObject member(Req req) {
		for (JSONObject m : Server.store().where("postBarMembers", "userId", req.get("USERID"))) {
			if (m.getString("postBarId").equals(req.get("POSTBARID"))) {
				return m;
			}
		}
		return null;
	}

	/** POSTBARID + USERID (+ TYPE): the user follows the circle (once). 0002 without a user or circle. */
	private static Object addMember(Req req) {
		Store store = Server.store();
		if (store.find("users", "userId", req.get("USERID")) == null
				|| store.find("postBars", "postBarId", req.get("POSTBARID")) == null) {
			return Server.code(Server.NO_USER);
		}
		if (member(req) == null) {
			JSONObject m = new JSONObject(true);
			m.put("postBarId", req.get("POSTBARID"));
			m.put("userId", req.get("USERID"));
			store.add("postBarMembers", m);
		}
		return Server.ok();
	}

	/** POSTBARID + USERID: the user no longer follows the circle. */
	private static Object deleteMember(Req req) {
		Server.store().list("postBarMembers").remove(member(req));
		return Server.ok();
	}
}
