package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the game's two score servers, which can't be had here: the score
 * submission (/score/scoresubmission.asp?game=..&name=..&score=..&email=..) and the global list
 * (/backend/globalhighscore1.asp?game=..&name=..&email=..). It keeps the scores submitted to it for
 * each game and answers the list from them, highest first: parts joined by "~~", first "your rank
 * is N" when the request's name has a stored score, then one part a score as
 * "name,position-score", last "{C" where C counts all the parts. The game reaches it through the
 * JVM's http.proxyHost and http.proxyPort set to 127.0.0.1 and its port.
 *
 * Start: java stubs/ScoreServer.java PORT
 */
public class ScoreServer {

	private final HttpServer server;

	/** Per game, the scores submitted, each a name and a score. */
	private final Map<String, List<Object[]>> scores = new HashMap<>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/score/scoresubmission.asp", this::submit);
		server.createContext("/backend/globalhighscore1.asp", this::list);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private synchronized void submit(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int score;
		try {
			score = Integer.parseInt(query.get("score"));
		} catch (NumberFormatException e) {
			reply(exchange, 400, "bad score");
			return;
		}
		scores.computeIfAbsent(query.get("game"), game -> new ArrayList<>())
				.add(new Object[] { query.get("name"), score });
		reply(exchange, 200, "OK");
	}

	private synchronized void list(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		List<Object[]> ranked = new ArrayList<>(scores.getOrDefault(query.get("game"), new ArrayList<>()));
		ranked.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i)[0].equals(query.get("name"))) {
				parts.add("your rank is " + (i + 1));
				break;
			}
		}
		for (int i = 0; i < ranked.size(); i++) {
			parts.add(ranked.get(i)[0] + "," + (i + 1) + "-" + ranked.get(i)[1]);
		}
		parts.add("{" + (parts.size() + 1));
		reply(exchange, 200, String.join("~~", parts));
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
		System.out.println("Score servers' stand-in on 127.0.0.1:" + server.port());
	}
}
