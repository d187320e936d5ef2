/*
 * Stand-in for the ad library's ad server (adserver.example, wap.adkit.example, wap.adnet.example):
 * a plain ad service that answers the requests of cn.evranex.adsdk through StubServer.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class AdServer {

	public static void handle(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}
}
