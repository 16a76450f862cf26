package skzqserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A replacement of the app's backend for runs and tests (stubs/server): one small program on the JDK's HTTP
 * server, state in memory ({@link Store}), seeded from data.json beside it. It answers every path under
 * /SKZQ/ on one port (the API of util/UrlUtils, the upload and the pictures), and "/" for the network time
 * (only the Date header of the answer is read). The app points at it through the Java system property
 * skzq.server (see UrlUtils.root).
 * <p>
 * A call is routed by its path after /SKZQ/ ("user/login"), or else by the first part of it ("download"
 * for download/...). The areas register their calls in {@link #routes}: AccountApi (accounts, statistic/*),
 * PersonalApi (personal centre: counts, follows, my posts, collections), NewsApi (start picture, channels,
 * keywords, carousels, news posts, and the post reading, replies, collecting and reports of all posts),
 * CircleApi (circle posts, likes, publishing, post bars), MatchApi (match/*), GuessApi (finds, quizzes, score
 * guessing, the web game's plain page and its shares), PrizeApi (sign-in, draws, prizes, exchanges, cards),
 * Pictures (upload, getImage, download).
 * <p>
 * A {@link Call} answers a JSONObject (sent as JSON; build it with {@link #ok} or {@link #code}), a String
 * (sent as an HTML page), a byte[] (sent as a picture) or null (404). Calls run one at a time.
 * <p>
 * Run alone: {@code java -cp <classes and fastjson> skzqserver.Server [port]} (default port 8080).
 */
public class Server {

	/** One call of the server. */
	public interface Call {
		Object answer(Req req) throws Exception;
	}

	/** RETURN_CODE values the screens switch on. */
	public static final String OK = "0001";
	/** no such user / not logged in / nothing found */
	public static final String NO_USER = "0002";
	public static final String TEL_TAKEN = "0003";
	public static final String TEL_INVALID = "0004";
	/** user_checkFollow: already following (OK = not following) */
	public static final String FOLLOWING = "0008";
	public static final String NAME_TAKEN = "0010";
	/** postBar_checkUserPostBar: already a member (OK = not a member) */
	public static final String MEMBER = "0011";
	public static final String NO_INTEGRAL = "0021";
	public static final String NOT_STARTED = "0022";
	public static final String ENDED = "0023";
	public static final String NO_STOCK = "0027";
	public static final String SIGNED_TODAY = "0028";
	public static final String PRIZE_ERROR = "0036";
	public static final String WRONG_PASSWORD = "1001";

	/** The calls by path after /SKZQ/ (or by its first part). */
	static final Map<String, Call> routes = new HashMap<String, Call>();

	private static HttpServer http;
	private static Store store;

	/** Starts the server on the port (0 = a free port) with the state of data.json; returns the bound port. */
	public static synchronized int start(int port) throws IOException {
		store = Store.load();
		routes.clear();
		AccountApi.register(routes);
		NewsApi.register(routes);
		CircleApi.register(routes);
		MatchApi.register(routes);
		GuessApi.register(routes);
		PrizeApi.register(routes);
		PersonalApi.register(routes);
		Pictures.register(routes);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", Server::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** The state of the running server (tests may change it). */
	public static Store store() {
		return store;
	}

	/** {"RETURN_CODE":"0001","DATA":data}: a JSONObject/JSONArray goes as raw JSON, a String as a string. */
	public static JSONObject ok(Object data) {
		JSONObject o = code(OK);
		o.put("DATA", data);
		return o;
	}

	/** {"RETURN_CODE":"0001"} */
	public static JSONObject ok() {
		return code(OK);
	}

	/** {"RETURN_CODE":code}; add HASMORE, ROUNDS or other fields with put. */
	public static JSONObject code(String code) {
		JSONObject o = new JSONObject(true);
		o.put("RETURN_CODE", code);
		return o;
	}

	/** Page pageNo (1-based) of size items out of all. */
	public static <T> List<T> page(List<T> all, int pageNo, int size) {
		int from = Math.max(0, (pageNo - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Object answer = null;
			String path = ex.getRequestURI().getPath();
			if (path.equals("/")) {
				answer = "<html><body>SKZQ</body></html>";
			} else if (path.startsWith("/SKZQ/")) {
				String rest = path.substring("/SKZQ/".length());
				Call call = routes.get(rest);
				if (call == null && rest.contains("/")) {
					call = routes.get(rest.substring(0, rest.indexOf('/')));
				}
				if (call != null) {
					Req req = new Req(rest, ex);
					synchronized (store) {
						answer = call.answer(req);
					}
				}
			}
			if (answer == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				byte[] b = (byte[]) answer;
				boolean jpeg = b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
				send(ex, 200, jpeg ? "image/jpeg" : "image/png", b);
			} else if (answer instanceof String) {
				send(ex, 200, "text/html; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				String json = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
				send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("SKZQ replacement server at http://127.0.0.1:" + port
				+ " (run the app with -Dskzq.server=http://127.0.0.1:" + port + ")");
	}
}
