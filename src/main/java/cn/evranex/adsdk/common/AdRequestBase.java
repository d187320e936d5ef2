package cn.evranex.adsdk.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the ad server: posts the parameters a subclass builds and reads the answer.
 */
public abstract class AdRequestBase {

	public static final String AD_SERVER_URL = "http://adserver.example/sdkapi.php";

	public abstract String buildParams(Context context);

	/** A POST connection to the url, not yet opened. */
	public static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		return conn;
	}

	/** The server's answer, or null when it answers with an error. */
	public String fetchResponse(Context context) throws IOException {
		HttpURLConnection conn = openConnection(AD_SERVER_URL);
		try {
			OutputStream out = conn.getOutputStream();
			out.write(buildParams(context).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
