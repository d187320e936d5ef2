/*
 * Stand-in for the servers that the app and its ad library ask and that can't be had here:
 * one JDK HTTP server on 127.0.0.1 that acts as the JVM's HTTP proxy (http.proxyHost,
 * http.proxyPort) and answers by the request's host: api.example (the content API, see
 * ContentApi), img.example (original images under /img_src/) and the ad hosts (AdServer).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

	private static final List<String> AD_HOSTS = Arrays.asList("adserver.example", "wap.adkit.example",
			"wap.adnet.example");

	private static final Pattern SIZE = Pattern.compile("(\\d+)\\D+(\\d+)\\D*$");

	private final HttpServer mServer;

	private final ContentApi mApi = new ContentApi();

	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	private StubServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy. */
	public static StubServer start() {
		return start(0);
	}

	public static StubServer start(int port) {
		StubServer server;
		try {
			server = new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	public void stop() {
		mServer.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * What reached the server, oldest first: the content API's `method` parameter
	 * (e.g. "_apilogin"), else host and path ("img.example/img_src/ID").
	 */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	public int count(String request) {
		return Collections.frequency(getRequests(), request);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			if ("api.example".equals(host)) {
				Map<String, String> params = params(exchange);
				mRequests.add(params.get("method"));
				Object answer = mApi.call(params);
				if (answer instanceof byte[]) {
					send(exchange, 200, "image/png", (byte[]) answer);
				} else {
					send(exchange, 200, "application/json; charset=utf-8",
							((String) answer).getBytes(StandardCharsets.UTF_8));
				}
			} else if ("img.example".equals(host) && uri.getPath().startsWith("/img_src/")) {
				mRequests.add(host + uri.getPath());
				send(exchange, 200, "image/jpeg", image(uri.getPath().substring(9), 320, 240, "jpg"));
			} else if (AD_HOSTS.contains(host)) {
				mRequests.add(host + uri.getPath());
				AdServer.handle(exchange);
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The query's and the form-encoded body's parameters. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			if (s == null || s.isEmpty()) {
				continue;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** A picture for an image name: the size its name ends with (ID_W_H), else 120x120. */
	static byte[] image(String name) {
		Matcher m = SIZE.matcher(name);
		int w = m.find() ? Integer.parseInt(m.group(1)) : 0;
		int h = w > 0 ? Integer.parseInt(m.group(2)) : 0;
		boolean sized = w > 0 && w <= 2000 && h > 0 && h <= 2000;
		return image(name, sized ? w : 120, sized ? h : 120, "png");
	}

	/** Stripes in a colour taken from the name, encoded as png or jpg. */
	static byte[] image(String name, int width, int height, String format) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xffffff;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, rgb ^ (y * 8 / height * 0x202020));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Runs the server on the port given (default 8899) until the process is stopped. */
	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
		System.out.println("stub server on 127.0.0.1:" + server.getPort());
	}
}
