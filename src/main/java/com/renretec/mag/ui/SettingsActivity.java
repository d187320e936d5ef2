package com.renretec.mag.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.renretec.mag.lady.R;
import com.renretec.mag.service.SyncService;
import com.renretec.mag.util.GlobalUtil;

/**
 * 设置：账号管理、自动同步、清除缓存、关于我们
 */
public class SettingsActivity extends BaseHeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setHeaderTitle(R.string.title_settings);
		setHeaderLeftButtonVisibility(View.VISIBLE);
		((ToggleButton) findViewById(R.id.toggle_auto_sync)).setChecked(
				getPreferenceManager().getSharedBoolean(SyncService.KEY_AUTO_SYNC, true));
	}

	@Override
	public void onHeaderLeftButtonClick(View v) {
		finish();
	}

	public void toAccountManage(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("com.renretec.mag.extra.login_complete_finish", false);
		startActivity(intent);
	}

	public void toAutoSync(View view) {
		getPreferenceManager().putSharedBoolean(SyncService.KEY_AUTO_SYNC, ((ToggleButton) view).isChecked());
	}

	public void toClearCache(View view) {
		GlobalUtil.safeShowDialog(this, DIALOG_WAIT, "clear_cache");
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				getCacheManager().cleanCache(null, null);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				GlobalUtil.safeDismissDialog(SettingsActivity.this, DIALOG_WAIT);
				GlobalUtil.shortToastYes(SettingsActivity.this, R.string.toast_clear_cache_success);
			}
		}.execute();
	}

	public void toAboutUs(View view) {
		GlobalUtil.startActivity(this, AboutUsActivity.class);
	}
}
