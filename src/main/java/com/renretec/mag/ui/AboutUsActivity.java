/*
 * Shows an about screen with the app's version name and a header whose left button closes it, and
 * opens a web page taken from a clicked view's tag.
 */
package com.renretec.mag.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.renretec.mag.lady.R;
import com.renretec.mag.util.GlobalUtil;

public class AboutUsActivity extends BaseHeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_us);
		super.onCreate(savedInstanceState);
		setupViews();
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		
		final TextView vnTv = (TextView) findViewById(R.id.version_name);
		vnTv.setText(GlobalUtil.getVersionName(this));
		
		setHeaderTitle(R.string.about_us);
		setHeaderLeftButtonVisibility(View.VISIBLE);
	}

	@Override
	public void onHeaderLeftButtonClick(View v) {
		finish();
	}
	
	/**
	 * Click handler that reads its link from the clicked view's tag, not a fixed string; a null,
	 * empty or malformed tag opens nothing.
	 */
	public void toOfficialWebsite(View view) {
		final String url = (String) view.getTag();
		if(!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
			// ACTION_VIEW leaves it to the system to pick an app, such as a browser, to show the
			// page.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		
	}
 
}
