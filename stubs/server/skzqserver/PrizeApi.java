package skzqserver;

import java.util.Map;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): the sign-in and its
 * draws (sign/*), prizes, exchanges and cards (prizeExchange/*, card/*).
 */
public class PrizeApi {

	static void register(Map<String, Server.Call> routes) {
	}
}
