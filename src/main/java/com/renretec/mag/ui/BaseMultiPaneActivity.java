package com.renretec.mag.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 多窗格的Activity：打开Activity时若有代替它的Fragment，就在本界面替换Fragment
 */
public abstract class BaseMultiPaneActivity extends BaseFragmentActivity {

	@Override
	public void openActivityOrFragment(Intent intent) {
		FragmentReplaceInfo fri = intent.getComponent() == null ? null
				: onSubstituteFragmentForActivityLaunch(intent.getComponent().getClassName());
		if (fri == null) {
			super.openActivityOrFragment(intent);
			return;
		}
		try {
			Fragment fragment = fri.mFragmentClass.newInstance();
			fragment.setArguments(intentToFragmentArguments(intent));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(fri.mContainerId, fragment, fri.mFragmentTag);
			onBeforeCommitReplaceFragment(fm, ft, fragment, intent);
			ft.commit();
		} catch (Exception e) {
			throw new IllegalStateException("Can't create fragment " + fri.mFragmentClass, e);
		}
	}

	/**
	 * @return 代替该Activity的Fragment信息，null表示直接打开Activity
	 */
	public FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(String activityClassName) {
		return null;
	}

	protected void onBeforeCommitReplaceFragment(FragmentManager fm, FragmentTransaction ft, Fragment fragment,
			Intent intent) {
	}

	public static class FragmentReplaceInfo {
		final Class<? extends Fragment> mFragmentClass;
		final String mFragmentTag;
		final int mContainerId;

		public FragmentReplaceInfo(Class<? extends Fragment> fragmentClass, String fragmentTag, int containerId) {
			mFragmentClass = fragmentClass;
			mFragmentTag = fragmentTag;
			mContainerId = containerId;
		}
	}
}
