/*
 * Runs as a Runnable that fetches remote settings through CaseeAdView.fetchAllParams and saves
 * them in PrefsStore. The reply text is cut down to the part from its first '{' to its last '}'
 * and parsed as JSON. Each entry of its "list" array is then written as app_key mapped to
 * app_value.
 */
package cn.evranex.adsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

class AdConfigFetcher implements Runnable {
	private final String cid;
	private final String sid;
	private final Context context;

	AdConfigFetcher(Context context, String sid, String cid) {
		this.context = context;
		this.sid = sid;
		this.cid = cid;
	}

	public void run() {
		// Any exception ends the work silently, including a parse error or an entry without
		// app_key or app_value. Pairs already written before that entry stay stored.
		try {
			String result = CaseeAdView.fetchAllParams(this.context,
					this.sid, this.cid);
			if ((!result.equals("")) && (result.indexOf("{") != -1)) {
				// Cutting at the first '{' and last '}' drops any text around the JSON object, so
				// a reply of "x{...}y" parses as "{...}".
				String resultJson = result.substring(
						result.indexOf("{"), result.lastIndexOf("}") + 1);
				JSONObject json = new JSONObject(resultJson);
				if (!json.isNull("list")) {
					JSONArray array = json.getJSONArray("list");
					for (int i = 0; (array != null)
							&& (i < array.length()); i++) {
						JSONObject obj = array.getJSONObject(i);
						String key = obj.getString("app_key");
						String value = obj.getString("app_value");
						PrefsStore.getInstance(this.context).write(key,
								value);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
