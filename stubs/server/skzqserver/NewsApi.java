package skzqserver;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): the start picture,
 * the home channels (user/getAllNavigation) and keywords (user/getAllKeyword, user/setKeyword), the
 * carousels and the news posts (post/getRecommendPosts, getSubscribes, getNews, getPost).
 */
public class NewsApi {

	static void register(Map<String, Server.Call> routes) {
		routes.put("startDiagram/getStartDiagrams", NewsApi::startDiagram);
		routes.put("user/getAllNavigation", req -> Server.ok(Server.store().list("navigations")));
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
}
