/*
 * Hosts a WebFragment as its single pane through the base single-pane activity.
 */
package com.renretec.mag.ui;

import android.support.v4.app.Fragment;

public class WebActivity extends BaseSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new WebFragment();
	}

}
