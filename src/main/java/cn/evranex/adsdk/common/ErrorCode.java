package cn.evranex.adsdk.common;

/**
 * Why no ad could be received.
 */
public class ErrorCode {
	private final String message;

	public ErrorCode(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
