/*
 * Stand-in for the app's sync web service, for tests and local runs. Everything is kept in memory
 * and lost on stop. Sign-in is not rebuilt: /_ah/login accepts any token (also an empty one), hands
 * out a SACSID cookie and redirects; the other requests do not check the cookie.
 *
 * Only the JDK is used (com.sun.net.httpserver), with a small JSON reader and writer of its own.
 *
 * Alone:     java stubs/syncbackend/SyncBackend.java <port>
 * In tests:  SyncBackend backend = SyncBackend.start(0); ... backend.getPort(); ... backend.stop();
 *
 * Protocol as the client (sync/MTSyncService, sync/WebserviceConnector) uses it:
 *   GET  /_ah/login?continue=<url>&auth=<token>  302, Location: <continue>, Set-Cookie: SACSID=...; Path=/
 *   GET  /                                       200, small body
 *   POST /<coll>                                 creates; answers the entry with new serverId and id
 *   GET  /<coll>                                 all entries, deleted ones included
 *   GET  /<coll>?timestamp=<ms>&num=<n>          entries with modified >= timestamp, ascending by
 *                                                modified (then serverId), at most n
 *   GET  /<coll>/<serverId>                      one entry
 *   PUT  /<coll>/<serverId>                      full replacement, serverId and id kept
 *   DELETE /<coll>/<serverId>                    soft delete (deleted = server time), answers the entry
 *   GET  /info/0                                 {"version":...,"currentTime":<ms>}
 * <coll> is accounts, categories, transactions or recurringtransactions; /accounts/<any>/categories[/<id>]
 * is the category store too. Every write stamps modified from one strictly increasing server clock;
 * /info's currentTime is taken from the same clock, so it is greater than every stored modified.
 */
package syncbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncBackend {

	public static final String VERSION = "syncbackend-stub-1";

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final Map<String, Store> mStores = new HashMap<String, Store>();
	private long mClock = 0;
	private long mCookieCounter = 0;

	/** Entries of one collection, by serverId. */
	private static class Store {
		final String mName;
		final TreeMap<Long, Map<String, Object>> mEntries = new TreeMap<Long, Map<String, Object>>();
		long mNextId = 1;

		Store(String name) {
			mName = name;
		}
	}

	/** Answer of the routing: status and a JSON value (or a plain string for non-JSON bodies). */
	private static class Reply {
		final int mStatus;
		final Object mBody;

		Reply(int status, Object body) {
			mStatus = status;
			mBody = body;
		}
	}

	private SyncBackend(int port) throws IOException {
		for (String name : new String[] { "accounts", "categories", "transactions", "recurringtransactions" }) {
			mStores.put(name, new Store(name));
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "SyncBackend");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts a backend on 127.0.0.1; port 0 picks a free port. */
	public static SyncBackend start(int port) throws IOException {
		return new SyncBackend(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		SyncBackend backend = start(port);
		System.out.println("SyncBackend listening on http://127.0.0.1:" + backend.getPort() + "/");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			String method = ex.getRequestMethod();
			if ("/_ah/login".equals(path) || "/_ah/login/".equals(path)) {
				login(ex, query);
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Reply reply;
			String text;
			synchronized (this) {
				try {
					reply = route(method, path, query, body);
				} catch (IllegalArgumentException e) {
					reply = error(400, String.valueOf(e.getMessage()));
				}
				// Written while holding the lock: the body may be a stored entry.
				text = reply.mBody instanceof String ? (String) reply.mBody : Json.write(reply.mBody);
			}
			if (reply.mBody instanceof String) {
				send(ex, reply.mStatus, "text/plain; charset=utf-8", text);
			} else {
				send(ex, reply.mStatus, "application/json; charset=utf-8", text);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "application/json; charset=utf-8", Json.write(error(500, e.toString()).mBody));
		} finally {
			ex.close();
		}
	}

	private void login(HttpExchange ex, Map<String, String> query) throws IOException {
		String target = query.get("continue");
		if (target == null || target.isEmpty()) {
			target = "/";
		}
		String cookie;
		synchronized (this) {
			cookie = "stub-" + (++mCookieCounter);
		}
		ex.getResponseHeaders().add("Location", target);
		ex.getResponseHeaders().add("Set-Cookie", "SACSID=" + cookie + "; Path=/");
		ex.sendResponseHeaders(302, -1);
	}

	private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> result = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return result;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			result.put(decode(key), decode(value));
		}
		return result;
	}

	/** Lenient: the client appends the token unencoded, so a stray '%' keeps the raw text. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Reply error(int status, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", message);
		return new Reply(status, m);
	}

	// ---- routing and store ----

	private Reply route(String method, String path, Map<String, String> query, String body) {
		List<String> segs = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (!s.isEmpty()) {
				segs.add(s);
			}
		}
		if (segs.isEmpty()) {
			return new Reply(200, "SyncBackend stand-in " + VERSION + "\n");
		}
		String first = segs.get(0);
		if ("info".equals(first) && segs.size() <= 2) {
			if (!"GET".equals(method)) {
				return error(405, "method not allowed");
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("version", VERSION);
			info.put("currentTime", tick());
			return new Reply(200, info);
		}
		Store store = null;
		String id = null;
		if (mStores.containsKey(first) && segs.size() <= 2) {
			store = mStores.get(first);
			id = segs.size() == 2 ? segs.get(1) : null;
		} else if ("accounts".equals(first) && (segs.size() == 3 || segs.size() == 4) && "categories".equals(segs.get(2))) {
			store = mStores.get("categories");
			id = segs.size() == 4 ? segs.get(3) : null;
		}
		if (store == null) {
			return error(404, "no such resource: " + path);
		}
		if (id == null) {
			if ("GET".equals(method)) {
				return new Reply(200, list(store, query));
			}
			if ("POST".equals(method)) {
				return new Reply(200, create(store, body));
			}
			return error(405, "method not allowed");
		}
		Long serverId = parseId(id);
		Map<String, Object> entry = serverId == null ? null : store.mEntries.get(serverId);
		if (entry == null) {
			return error(404, "no " + store.mName + " entry " + id);
		}
		if ("GET".equals(method)) {
			return new Reply(200, entry);
		}
		if ("PUT".equals(method)) {
			Map<String, Object> replaced = parseObject(body);
			replaced.put("id", entry.get("id"));
			replaced.put("serverId", serverId);
			replaced.put("modified", tick());
			store.mEntries.put(serverId, replaced);
			return new Reply(200, replaced);
		}
		if ("DELETE".equals(method)) {
			long now = tick();
			entry.put("deleted", now);
			entry.put("modified", now);
			return new Reply(200, entry);
		}
		return error(405, "method not allowed");
	}

	private Map<String, Object> create(Store store, String body) {
		Map<String, Object> entry = parseObject(body);
		long serverId = store.mNextId++;
		entry.put("id", String.valueOf(serverId));
		entry.put("serverId", serverId);
		entry.put("modified", tick());
		store.mEntries.put(serverId, entry);
		return entry;
	}

	private List<Object> list(Store store, Map<String, String> query) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(store.mEntries.values());
		if (query.containsKey("timestamp")) {
			long from = parseLong(query.get("timestamp"), "timestamp");
			List<Map<String, Object>> newer = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : rows) {
				if ((Long) row.get("modified") >= from) {
					newer.add(row);
				}
			}
			// TreeMap order is by serverId already; a stable sort by modified keeps it as tie-break.
			Collections.sort(newer, (a, b) -> Long.compare((Long) a.get("modified"), (Long) b.get("modified")));
			rows = newer;
		}
		if (query.containsKey("num")) {
			long num = parseLong(query.get("num"), "num");
			if (num >= 0 && num < rows.size()) {
				rows = rows.subList(0, (int) num);
			}
		}
		return new ArrayList<Object>(rows);
	}

	/** Server clock: strictly increasing over all writes and /info answers. */
	private long tick() {
		mClock = Math.max(System.currentTimeMillis(), mClock + 1);
		return mClock;
	}

	private static Long parseId(String s) {
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static long parseLong(String s, String name) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad " + name + ": " + s);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parseObject(String body) {
		Object value = Json.read(body);
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("body is not a JSON object");
		}
		return (Map<String, Object>) value;
	}

	// ---- JSON ----

	/** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
	static class Json {
		private final String mText;
		private int mPos;

		private Json(String text) {
			mText = text;
		}

		static Object read(String text) {
			Json p = new Json(text);
			Object value = p.value();
			p.space();
			if (p.mPos != text.length()) {
				throw p.fail("trailing characters");
			}
			return value;
		}

		static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			write(sb, value);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof String) {
				quote(sb, (String) v);
			} else if (v instanceof Double || v instanceof Float) {
				double d = ((Number) v).doubleValue();
				sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(d));
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof Map) {
				sb.append('{');
				boolean firstKey = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (!firstKey) {
						sb.append(',');
					}
					firstKey = false;
					quote(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				boolean firstItem = true;
				for (Object item : (List<?>) v) {
					if (!firstItem) {
						sb.append(',');
					}
					firstItem = false;
					write(sb, item);
				}
				sb.append(']');
			} else {
				quote(sb, v.toString());
			}
		}

		private static void quote(StringBuilder sb, String s) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}

		private IllegalArgumentException fail(String message) {
			return new IllegalArgumentException("JSON: " + message + " at " + mPos);
		}

		private void space() {
			while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
				mPos++;
			}
		}

		private char peek() {
			space();
			if (mPos >= mText.length()) {
				throw fail("unexpected end");
			}
			return mText.charAt(mPos);
		}

		private void expect(char c) {
			if (peek() != c) {
				throw fail("expected '" + c + "'");
			}
			mPos++;
		}

		private Object value() {
			char c = peek();
			if (c == '{') {
				return object();
			}
			if (c == '[') {
				return array();
			}
			if (c == '"') {
				return string();
			}
			if (mText.startsWith("true", mPos)) {
				mPos += 4;
				return Boolean.TRUE;
			}
			if (mText.startsWith("false", mPos)) {
				mPos += 5;
				return Boolean.FALSE;
			}
			if (mText.startsWith("null", mPos)) {
				mPos += 4;
				return null;
			}
			if (c == '-' || (c >= '0' && c <= '9')) {
				return number();
			}
			throw fail("unexpected '" + c + "'");
		}

		private Map<String, Object> object() {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			expect('{');
			if (peek() == '}') {
				mPos++;
				return result;
			}
			while (true) {
				if (peek() != '"') {
					throw fail("expected key");
				}
				String key = string();
				expect(':');
				result.put(key, value());
				char c = peek();
				mPos++;
				if (c == '}') {
					return result;
				}
				if (c != ',') {
					throw fail("expected ',' or '}'");
				}
			}
		}

		private List<Object> array() {
			List<Object> result = new ArrayList<Object>();
			expect('[');
			if (peek() == ']') {
				mPos++;
				return result;
			}
			while (true) {
				result.add(value());
				char c = peek();
				mPos++;
				if (c == ']') {
					return result;
				}
				if (c != ',') {
					throw fail("expected ',' or ']'");
				}
			}
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (mPos >= mText.length()) {
					throw fail("unterminated string");
				}
				char c = mText.charAt(mPos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (mPos >= mText.length()) {
					throw fail("unterminated escape");
				}
				char e = mText.charAt(mPos++);
				switch (e) {
				case '"': sb.append('"'); break;
				case '\\': sb.append('\\'); break;
				case '/': sb.append('/'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (mPos + 4 > mText.length()) {
						throw fail("short \\u escape");
					}
					try {
						sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
					} catch (NumberFormatException ex) {
						throw fail("bad \\u escape");
					}
					mPos += 4;
					break;
				default:
					throw fail("bad escape '\\" + e + "'");
				}
			}
		}

		private Number number() {
			int start = mPos;
			if (mText.charAt(mPos) == '-') {
				mPos++;
			}
			boolean decimal = false;
			while (mPos < mText.length()) {
				char c = mText.charAt(mPos);
				if (c >= '0' && c <= '9') {
					mPos++;
				} else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
					decimal = true;
					mPos++;
				} else {
					break;
				}
			}
			String s = mText.substring(start, mPos);
			try {
				if (!decimal) {
					try {
						return Long.valueOf(s);
					} catch (NumberFormatException tooLong) {
						// falls through to double
					}
				}
				return Double.valueOf(s);
			} catch (NumberFormatException ex) {
				mPos = start;
				throw fail("bad number '" + s + "'");
			}
		}
	}
}
