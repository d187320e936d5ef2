/*
 * Stand-in for the ad library's ad server (adserver.example, wap.adkit.example, wap.adnet.example):
 * a plain ad service that answers the requests of cn.evranex.adsdk through StubServer. It serves
 * numbered banner ads, an interstitial ad, the app list of the click overlay, ad images, app files,
 * the online params, the update check, and records the click reports.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

	/** The online params that getv.php answers. */
	public static final Map<String, String> PARAMS = new LinkedHashMap<String, String>();
	static {
		PARAMS.put("show_ad", "1");
		PARAMS.put("ad_position", "bottom");
	}

	/** When true the server has no ad to give. */
	public static volatile boolean noAd;

	/** The app file that the update check offers; null offers no update. */
	public static volatile String updateApp;

	/** How many apps the click overlay's app list holds. */
	public static volatile int apps = 5;

	/** The banner ads' action: "pageurl" opens adurl, "download" downloads it. */
	public static volatile String bannerAdType = "pageurl";

	private static final AtomicInteger sAdCount = new AtomicInteger();

	private static final List<String> sClicks = Collections.synchronizedList(new ArrayList<String>());

	/** The ad ids whose clicks were reported, oldest first. */
	public static List<String> getClicks() {
		synchronized (sClicks) {
			return new ArrayList<String>(sClicks);
		}
	}

	/** The bytes of an app file. */
	public static byte[] app(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; sb.length() < 300 * 1024; i++) {
			sb.append("app ").append(name).append(' ').append(i).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		if (path.startsWith("/img/")) {
			send(exchange, "image/png", StubServer.image(path.substring(5)));
		} else if (path.startsWith("/app/")) {
			send(exchange, "application/vnd.android.package-archive", app(path.substring(5)));
		} else if (path.equals("/wlogo.gif")) {
			send(exchange, "image/gif", "GIF89a".getBytes(StandardCharsets.US_ASCII));
		} else if (path.equals("/sdkupdate/getv.php")) {
			send(exchange, "text/html", json(onlineParams(params.get("key"))));
		} else if (!path.equals("/sdkapi.php")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		} else if ("click".equals(params.get("act"))) {
			sClicks.add(params.get("adid"));
			send(exchange, "text/html", json("{}"));
		} else if ("applist".equals(params.get("act"))) {
			send(exchange, "text/html", json(appList()));
		} else if ("update".equals(params.get("act"))) {
			send(exchange, "text/html", json(updateApp == null ? "{}" : "{\"message\":\"" + updateApp
					+ "\",\"url\":\"http://adserver.example/app/" + updateApp + "?from=update\"}"));
		} else if (noAd) {
			send(exchange, "text/html", json("{}"));
		} else if ("interstitial".equals(params.get("ad_type"))) {
			send(exchange, "text/html", json(ad("i" + sAdCount.incrementAndGet(), "pageurl")
					+ ",\"h5url\":\"http://adserver.example/page/interstitial\",\"ad_time\":\"5\",\"ad_type\":\"interstitial\"}"));
		} else {
			send(exchange, "text/html", json(ad(String.valueOf(sAdCount.incrementAndGet()), bannerAdType) + "}"));
		}
	}

	/** An ad's fields that banner and interstitial share, without the closing brace. */
	private static String ad(String id, String type) {
		String adUrl = type.equals("download") ? "http://adserver.example/app/lady_game_" + id + ".apk?from=ad"
				: "http://adserver.example/page/" + id;
		return "{\"ulogo\":\"http://adserver.example/img/ad" + id + "_48_48.png\",\"adtext1\":\"Lady ad " + id
				+ "\",\"adurl\":\"" + adUrl + "\",\"url\":\"http://adserver.example/sdkapi.php?act=click&adid=" + id
				+ "\",\"adid\":\"" + id + "\",\"asq\":\"1\",\"ssq\":\"1\",\"type\":\"0\",\"adname\":\"Lady game " + id
				+ "\",\"it\":\"2000\",\"clickTwice\":\"0\",\"adType\":\"" + type + "\"";
	}

	private static String onlineParams(String key) {
		if (key == null) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, String> e : PARAMS.entrySet()) {
				list.append(list.length() == 0 ? "" : ",").append(param(e.getKey(), e.getValue()));
			}
			return "{\"list\":[" + list + "]}";
		}
		return PARAMS.containsKey(key) ? param(key, PARAMS.get(key)) : "{}";
	}

	private static String param(String key, String value) {
		return "{\"app_key\":\"" + key + "\",\"app_value\":\"" + value + "\"}";
	}

	/** The apps of the overlay's list. */
	private static String appList() {
		StringBuilder list = new StringBuilder();
		for (int i = 1; i <= apps; i++) {
			list.append(i == 1 ? "" : ",").append("{\"title\":\"App ").append(i).append("\",\"size\":\"1.2M\"")
					.append(",\"author\":\"Lady\",\"fee_type\":\"free\",\"content\":\"An app.\"")
					.append(",\"url\":\"http://adserver.example/app/list_app_").append(i).append(".apk?from=list\"")
					.append(",\"icon\":\"http://adserver.example/img/app").append(i).append("_48_48.png\"}");
		}
		return "{\"list\":[" + list + "]}";
	}

	private static byte[] json(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The query's and the form body's parameters, as sent. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
				int i = pair.indexOf('=');
				params.put(i < 0 ? pair : pair.substring(0, i),
						i < 0 ? "" : pair.substring(i + 1));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
