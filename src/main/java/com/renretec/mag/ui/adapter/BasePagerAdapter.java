/*
 * Abstract PagerAdapter base class that stores the activity and ViewPager passed to its
 * constructor and returns them through getters. Subclasses supply the paging behaviour.
 */
package com.renretec.mag.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public abstract class BasePagerAdapter extends PagerAdapter {
	
    private ViewPager mViewPager;
    
    private Activity  mActivity;
	
	public BasePagerAdapter(Activity activity, ViewPager viewPager) {
		mActivity = activity;
		mViewPager = viewPager;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public ViewPager getViewPager() {
		return mViewPager;
	}

}
