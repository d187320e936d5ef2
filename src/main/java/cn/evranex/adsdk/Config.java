package cn.evranex.adsdk;

/**
 * Timing of the SDK's background work.
 */
final class Config {
	static final long oneMinuteMillis = 60 * 1000L;
	static final long thirtyMinutesMillis = 30 * oneMinuteMillis;
}
