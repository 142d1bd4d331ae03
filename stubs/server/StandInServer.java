package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's HTTP JSON backend (http://m.auctionapp.example/: api.php, thumb.php, the
 * index.php WAP pages and the uploaded files), which cannot be had. It keeps everything in memory
 * (Store) and answers each mod/act the way the app's parsers read it. The app reaches it through
 * the JVM's proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=<port>; the requests then
 * carry absolute URIs and any host name.
 *
 * Start: java -cp <classes> server.StandInServer [port] (or -Dstandin.port=…; 0 or nothing picks a
 * free port, which is printed). In a test: new StandInServer().start(0), then port().
 */
public final class StandInServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static volatile StandInServer current;

	private final Store store = new Store();
	private final Map<String, List<Mod>> mods = new HashMap<String, List<Mod>>();
	private HttpServer http;

	public StandInServer() {
		register("Passport", new PassportMod(store));
		register("WeiXin", new WeiXinMod(store));
		register("Index", new IndexMod(store));
		register("Common", new CommonMod(store));
		register("UCenter", new UCenterMod(store));
		register("Update", new UpdateMod(store));
		register("Video", new VideoMod(store));
		register("Pay", new PayMod(store));
		register("Thread", new ThreadMod(store));
		register("Common", new CommonThreadMod(store));
		register("Activity", new ActivityMod(store));
		register("Shop", new ShopMod(store));
		register("Goods", new GoodsMod(store));
		register("selfPlay", new SelfPlayMod(store));
		register("Auction", new AuctionMod(store));
		register("Buyer", new BuyerMod(store));
		register("Seller", new SellerMod(store));
		register("Bail", new BailMod(store));
		register("Service", new ServiceMod(store));
		// The other parts register their mods here, one line each.
		loadOperatorData();
	}

	/**
	 * The rows an operator of the real backend keeps (banners …) come from operator.json beside
	 * this class: { table: [ row, … ], … }.
	 */
	private void loadOperatorData() {
		try {
			java.io.InputStream in = StandInServer.class.getResourceAsStream("operator.json");
			JSONObject data = new JSONObject(new String(Req.readAll(in), UTF8));
			for (java.util.Iterator<String> tables = data.keys(); tables.hasNext();) {
				String table = tables.next();
				org.json.JSONArray rows = data.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					Map<String, Object> fields = new java.util.LinkedHashMap<String, Object>();
					for (java.util.Iterator<String> keys = row.keys(); keys.hasNext();) {
						String key = keys.next();
						fields.put(key, row.getString(key));
					}
					store.insert(table, "id", fields);
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("operator.json", e);
		}
	}

	/** Adds a handler of a mod's acts; handlers of one mod are asked in the order registered. */
	public void register(String mod, Mod handler) {
		List<Mod> list = mods.get(mod);
		if (list == null) {
			list = new ArrayList<Mod>();
			mods.put(mod, list);
		}
		list.add(handler);
	}

	public Store store() {
		return store;
	}

	/** Listens on 127.0.0.1:port (0: a free port). */
	public StandInServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
		current = this;
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** The last SMS code the last started server sent to the mobile (null if none). */
	public static String smsCode(String mobile) {
		StandInServer server = current;
		return server == null ? null : server.store.smsCode(mobile);
	}

	public static void main(String[] args) throws IOException {
		String port = args.length > 0 ? args[0] : System.getProperty("standin.port", "0");
		StandInServer server = new StandInServer().start(Integer.parseInt(port));
		System.out.println("Stand-in server listening on 127.0.0.1:" + server.port()
				+ " (point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Req req;
			synchronized (store) {
				req = new Req(exchange, store);
			}
			if (path.endsWith("/api.php")) {
				String body;
				synchronized (store) {
					body = api(req).toString();
				}
				send(exchange, 200, "application/json; charset=utf-8", body.getBytes(UTF8));
			} else if (path.endsWith("/thumb.php")) {
				file(exchange, req.get("file"));
			} else if (path.endsWith("/index.php")) {
				String campaign;
				synchronized (store) {
					campaign = ActivityMod.page(store, req);
				}
				send(exchange, 200, "text/html; charset=utf-8", (campaign != null ? campaign : page(req)).getBytes(UTF8));
			} else {
				file(exchange, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
		}
	}

	private JSONObject api(Req req) throws JSONException {
		List<Mod> handlers = mods.get(req.mod);
		JSONObject reply = null;
		if (handlers != null) {
			for (int i = 0; i < handlers.size() && reply == null; i++) {
				reply = handlers.get(i).answer(req.act, req);
			}
		}
		if (reply == null) {
			reply = new JSONObject();
			reply.put("status", 0);
			reply.put("msg", "未知接口 mod=" + req.mod + " act=" + req.act);
		}
		if (reply.optInt("status") == 1) {
			addHomeInfo(reply, req.user);
		}
		return reply;
	}

	/** The home info keys (§4 of endpoints.md) that the reply does not have yet. */
	private void addHomeInfo(JSONObject reply, Map<String, Object> user) throws JSONException {
		String uid = Store.str(user, "uid");
		putIfAbsent(reply, "newsCount", String.valueOf(user == null ? 0 : Account.newsCount(store, uid)));
		putIfAbsent(reply, "myCount", String.valueOf(user == null ? 0 : Account.myCount(store, uid)));
		putIfAbsent(reply, "rewardGold", "0");
		putIfAbsent(reply, "isShop", flag(user, "isShop"));
		putIfAbsent(reply, "haveSellerInfo", flag(user, "haveSellerInfo"));
		putIfAbsent(reply, "isGag", flag(user, "isGag"));
		String level = "";
		String title = "";
		if (user != null) {
			int now = Account.level(user);
			// a level reached since the last answer is told once
			if (now > Math.max(1, Store.num(user, "levelTold"))) {
				level = String.valueOf(now);
				title = Account.levelTitle(now);
			}
			user.put("levelTold", now);
		}
		putIfAbsent(reply, "isUpdateTip", obj("level", level, "grouptitle", title));
		Object packet = store.settings.get("packet");
		putIfAbsent(reply, "funcConf", obj("packet", packet != null ? packet : obj("display", "0", "url", "")));
		Object actVip = store.settings.get("actVip");
		putIfAbsent(reply, "actVip", actVip != null ? actVip : obj("gaid", "", "url", "", "iconBig", "",
				"iconSmall", "", "vipActShow", "0", "actType", "", "title", ""));
	}

	private static String flag(Map<String, Object> user, String key) {
		String value = Store.str(user, key);
		return value.isEmpty() ? "0" : value;
	}

	private static void putIfAbsent(JSONObject o, String key, Object value) throws JSONException {
		if (!o.has(key)) {
			o.put(key, JSONObject.wrap(value));
		}
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** A WAP page (but a campaign's, ActivityMod.page): a plain page naming what was asked. */
	private static String page(Req req) {
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, List<String>> field : new TreeMap<String, List<String>>(req.fields).entrySet()) {
			if (!field.getKey().equals("auth")) {
				params.append("<li>").append(html(field.getKey())).append(" = ")
						.append(html(String.valueOf(field.getValue()))).append("</li>");
			}
		}
		String title = html(req.mod + " / " + req.act);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><ul>" + params + "</ul></body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void file(HttpExchange exchange, String path) throws IOException {
		Store.Upload upload = store.uploadAt(path);
		if (upload == null) {
			send(exchange, 404, "text/plain; charset=utf-8", ("no such file: " + path).getBytes(UTF8));
		} else {
			send(exchange, 200, upload.contentType, upload.bytes);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
