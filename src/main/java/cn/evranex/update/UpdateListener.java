package cn.evranex.update;

/**
 * Hears the answer to an update request.
 */
interface UpdateListener {

	void onUpdateMessageFailed(String message);

	void onUpdateMessageReceived(String message, String url);
}
