// Stand-in for Umeng's update check listener (com.umeng.update), which can't be had here.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
