package cn.evranex.update;

/**
 * Hears the answer to an update request.
 */
interface UpdateListener {

	void getGetUpdateMessageFailed(String message);

	void getGetUpdateMessageSuccessed(String message, String where);
}
