package skzqserver;

import java.util.Map;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): circle posts,
 * replies, post bars, collections, reports and talk (post/getPostsByCircle ..., reply/*, postBar/*,
 * collection/*, report/*, talk/*).
 */
public class CircleApi {

	static void register(Map<String, Server.Call> routes) {
	}
}
