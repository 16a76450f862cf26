package skzqserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): the start picture,
 * the home channels (user/getAllNavigation) and keywords (user/getAllKeyword, user/setKeyword), the
 * carousels and the news posts (post/getRecommendPosts, getSubscribes, getNews, getPost), and the reading
 * of a post shared by news and circles: its replies (reply/getReplys, reply/getLZWithDescWithAscs,
 * reply/publish), collections (collection/collectionPublish, collection/checkCollection), the read count
 * (statistic/setPostRead) and reports (report/publish).
 * Posts are the data set "posts" (TPost properties), replies "replies" (TReply properties plus replyId and
 * postId), collections "collections" ({userId, postId, date}), reports "reports".
 */
public class NewsApi {

	/** Start of a picture address in post and reply HTML, which GroupPostsActivity.htmlAddClick rewrites to download/. */
	static final String IMGS = "http://www.posts-host.example:6001/SKZQ/post/getImgs?IMGADDRESS=";

	static void register(Map<String, Server.Call> routes) {
		routes.put("startDiagram/getStartDiagrams", NewsApi::startDiagram);
		routes.put("user/getAllNavigation", req -> Server.ok(Server.store().list("navigations")));
		routes.put("user/getAllKeyword", req -> Server.ok(Server.store().list("keywords")));
		routes.put("user/setKeyword", NewsApi::setKeyword);
		routes.put("carousel/getCarousels", req -> Server.ok(Server.store().list("carousels")));
		routes.put("post/getRecommendPosts", req -> Server.ok(news(req, post -> post.getIntValue("isRecommend") == 1)));
		routes.put("post/getNews", req -> Server.ok(news(req, post -> post.getString("postBarId").equals(req.get("POSTBARID")))));
		routes.put("post/getSubscribes", NewsApi::getSubscribes);
		routes.put("post/getPost", NewsApi::getPost);
		routes.put("reply/getReplys", req -> Server.ok(replies(req, "", false, req.getInt("PAGESIZE", 10))));
		routes.put("reply/getLZWithDescWithAscs",
				req -> Server.ok(replies(req, req.get("USERID"), "1".equals(req.get("TYPE")), 10)));
		routes.put("reply/publish", NewsApi::publishReply);
		routes.put("collection/collectionPublish", NewsApi::collect);
		routes.put("collection/checkCollection", NewsApi::checkCollection);
		routes.put("statistic/setPostRead", NewsApi::setPostRead);
		routes.put("report/publish", NewsApi::report);
	}

	/** DEVICETYPE + TYPE: the address of the latest start picture of that kind already begun (DATA). */
	private static Object startDiagram(Req req) {
		Store store = Server.store();
		JSONObject found = null;
		for (JSONObject d : store.where("startDiagrams", "deviceType", req.get("DEVICETYPE"))) {
			if (req.get("TYPE").equals(d.getString("type")) && d.getLongValue("startDate") <= store.now()
					&& (found == null || d.getLongValue("startDate") >= found.getLongValue("startDate"))) {
				found = d;
			}
		}
		return found == null ? Server.code(Server.NO_USER) : Server.ok(found.getString("imgAddress"));
	}

	/** KEYWORD ("a,b") + USERID: keeps the user's subscribed keywords; DATA = the user. */
	private static Object setKeyword(Req req) {
		JSONObject user = Server.store().find("users", "userId", req.get("USERID"));
		if (user == null) {
			return Server.code(Server.NO_USER);
		}
		user.put("keyword", req.get("KEYWORD"));
		return Server.ok(AccountApi.userView(user));
	}

	/** PAGENO: one page (10) of the news posts (those of a home channel) that pass the test, newest first. */
	private static List<JSONObject> news(Req req, Predicate<JSONObject> test) {
		Store store = Server.store();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < store.list("posts").size(); i++) {
			JSONObject post = store.list("posts").getJSONObject(i);
			if (store.find("navigations", "content", post.getString("postBarId")) != null && test.test(post)) {
				found.add(post);
			}
		}
		found.sort(Comparator.comparingLong((JSONObject post) -> post.getLongValue("postDate")).reversed());
		return Server.page(found, req.getInt("PAGENO", 1), 10);
	}

	/** PAGENO + KEYWORD ("a,b"): the news posts whose title, label or body holds one of the keywords. */
	private static Object getSubscribes(Req req) {
		List<String> keywords = new ArrayList<String>();
		for (String keyword : req.get("KEYWORD").split(",")) {
			if (!keyword.trim().isEmpty()) {
				keywords.add(keyword.trim());
			}
		}
		return Server.ok(news(req, post -> keywords.stream().anyMatch(k -> post.getString("title").contains(k)
				|| post.getString("label").contains(k) || post.getString("summary").contains(k))));
	}

	/** POSTID: the post (DATA), or 0002 when there is none. */
	private static Object getPost(Req req) {
		JSONObject post = Server.store().find("posts", "postId", req.get("POSTID"));
		return post == null ? Server.code(Server.NO_USER) : Server.ok(post);
	}

	/** PAGENO + POSTID: the replies of the post (of author only, when not empty), by date, one page. */
	private static List<JSONObject> replies(Req req, String author, boolean newestFirst, int size) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject reply : Server.store().where("replies", "postId", req.get("POSTID"))) {
			if (author.isEmpty() || author.equals(reply.getString("userId"))) {
				all.add(reply);
			}
		}
		Comparator<JSONObject> byDate = Comparator.comparingLong(r -> r.getLongValue("replyDate"));
		all.sort(newestFirst ? byDate.reversed() : byDate);
		return Server.page(all, req.getInt("PAGENO", 1), size);
	}

	/**
	 * USERID, USERNAME, POSTID, CONTENT (HTML), PHOTO (number of pictures, their places marked &lt;imgN/&gt;
	 * in CONTENT): stores the reply and counts it on the post. DATA {"replyId", "imgAddress" ("a|b", the
	 * addresses the pictures are then uploaded to)}. 0002 without a user or post.
	 */
	private static Object publishReply(Req req) {
		Store store = Server.store();
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		JSONObject post = store.find("posts", "postId", req.get("POSTID"));
		if (user == null || post == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("replyId", store.newId("R"));
		String content = req.get("CONTENT");
		List<String> addresses = new ArrayList<String>();
		for (int i = 0; i < req.getInt("PHOTO", 0); i++) {
			String address = "reply/" + reply.getString("replyId") + "_" + (i + 1) + ".jpg";
			addresses.add(address);
			content = content.replace("<img" + i + "/>", "<img src='" + IMGS + address + "' onClickImg style='max-width:100%'>");
		}
		reply.put("postId", post.getString("postId"));
		reply.put("userId", user.getString("userId"));
		reply.put("userName", req.get("USERNAME").isEmpty() ? user.getString("name") : req.get("USERNAME"));
		reply.put("userLogo", user.getString("imgAddress"));
		reply.put("content", content);
		reply.put("replyDate", store.now());
		reply.put("talkNum", 0);
		reply.put("imgAddress", String.join("|", addresses));
		store.add("replies", reply);
		post.put("replyNum", post.getIntValue("replyNum") + 1);
		JSONObject data = new JSONObject(true);
		data.put("replyId", reply.getString("replyId"));
		data.put("imgAddress", reply.getString("imgAddress"));
		return Server.ok(data);
	}

	/** The collection of USERID and POSTID, or null. */
	private static JSONObject collection(Req req) {
		for (JSONObject c : Server.store().where("collections", "userId", req.get("USERID"))) {
			if (c.getString("postId").equals(req.get("POSTID"))) {
				return c;
			}
		}
		return null;
	}

	/** USERID + POSTID: collects the post (once). 0002 without a user or post. */
	private static Object collect(Req req) {
		Store store = Server.store();
		if (store.find("users", "userId", req.get("USERID")) == null || store.find("posts", "postId", req.get("POSTID")) == null) {
			return Server.code(Server.NO_USER);
		}
		if (collection(req) == null) {
			JSONObject c = new JSONObject(true);
			c.put("userId", req.get("USERID"));
			c.put("postId", req.get("POSTID"));
			c.put("date", store.now());
			store.add("collections", c);
		}
		return Server.ok();
	}

	/** USERID ("" for a guest) + POSTID: DATA = the collection, none when the post is not collected. */
	private static Object checkCollection(Req req) {
		return Server.ok(collection(req));
	}

	/** POSTID: one more read of the post. */
	private static Object setPostRead(Req req) {
		JSONObject post = Server.store().find("posts", "postId", req.get("POSTID"));
		if (post != null) {
			post.put("readNum", post.getIntValue("readNum") + 1);
		}
		return Server.ok();
	}

	/** USERID, TOUSERID, POSTID, REPORT (reason), CONTENT: stores the report; 0002 for a guest. */
	private static Object report(Req req) {
		if (Server.store().find("users", "userId", req.get("USERID")) == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject report = new JSONObject(true);
		report.put("userId", req.get("USERID"));
		report.put("toUserId", req.get("TOUSERID"));
		report.put("postId", req.get("POSTID"));
		report.put("report", req.get("REPORT"));
		report.put("content", req.get("CONTENT"));
		report.put("date", Server.store().now());
		Server.store().add("reports", report);
		return Server.ok();
	}
}
