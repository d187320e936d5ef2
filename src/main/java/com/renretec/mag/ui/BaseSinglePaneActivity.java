package com.renretec.mag.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renretec.mag.lady.R;

/**
 * 只有一个Fragment窗格的Activity，窗格由子类创建，以Intent为参数
 */
public abstract class BaseSinglePaneActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlepane_empty);
		if (savedInstanceState == null) {
			Fragment fragment = onCreatePane();
			fragment.setArguments(intentToFragmentArguments(getIntent()));
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
		}
	}

	protected abstract Fragment onCreatePane();
}
