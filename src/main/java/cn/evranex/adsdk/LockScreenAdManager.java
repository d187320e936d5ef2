package cn.evranex.adsdk;

import android.content.Context;

/**
 * Lock-screen ads. This SDK sets none up, so there is no manager whose timers to reset.
 */
final class LockScreenAdManager {
	private static LockScreenAdManager instance;

	static LockScreenAdManager getInstance(Context context) {
		return instance;
	}

	void resetTimers() {
	}
}
