// Stand-in for Umeng's update answer (com.umeng.update), which can't be had here.
package com.umeng.update;

public class UpdateResponse {

	public boolean hasUpdate;
}
