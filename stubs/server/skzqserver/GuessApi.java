package skzqserver;

import java.util.Map;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): the Discover list
 * (find/getFinds), the quizzes (guessing/*), score guessing (singleGuessing/*, drawPrize/*) and the web game
 * (game/*, guessingGame/*).
 */
public class GuessApi {

	static void register(Map<String, Server.Call> routes) {
	}
}
