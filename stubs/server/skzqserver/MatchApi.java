package skzqserver;

import java.util.Map;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): matches, leagues,
 * standings and player rankings (match/*).
 */
public class MatchApi {

	static void register(Map<String, Server.Call> routes) {
	}
}
