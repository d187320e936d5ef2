package cn.evranex.update;

/**
 * The update that the server offers.
 */
final class UpdateApp {
	static String downloadUrl;
}
