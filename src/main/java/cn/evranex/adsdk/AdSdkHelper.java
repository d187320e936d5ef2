package cn.evranex.adsdk;

/**
 * Holds the site id of the SDK's session.
 */
final class AdSdkHelper {
	private static String sessionId;

	static void setSessionId(String id) {
		sessionId = id;
	}
}
