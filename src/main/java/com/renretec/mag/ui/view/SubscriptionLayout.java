/*
 * Keeps a grid of square image cells fading between pictures and plain white, driven by delayed
 * Handler messages. initWidget builds twelve cells in three rows. It puts three of them in an
 * array that fades once and nine in an array that cycles, then queues a randomly delayed start
 * message for each. For a cycling cell, each animation's end posts the next message, so the loop
 * runs until stopAnims removes the pending messages. restartAnims queues fresh start messages, and
 * pictures come from a drawable list that addDrawable caps at twenty.
 */
package com.renretec.mag.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renretec.mag.lady.R;
import com.renretec.mag.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionLayout extends RelativeLayout {
	
	/**
	 * Cells that cycle. msg.arg1 indexes this array for MSG_START_NEXT_ANIM and for MSG_START_ANIM
	 * with arg2 1; nine slots match the three cycling cells in each row.
	 */
	private ImageView[] mItemImgsY = new ImageView[9];
	
	/**
	 * Cells that fade once to white: the first two top-row cells and the first middle-row cell,
	 * indexed by msg.arg1 when arg2 is 0.
	 */
	private ImageView[] mItemImgsN = new ImageView[3];
	
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// One random draw decides both whether a picture shows and which one. A value under
	    	// MAX_DRAWABLE_NUMBER picks index rint % size, so rint 13 with 5 drawables shows index
	    	// 3; a larger draw, or an empty list, shows white.
	    	int rint = RandomUtil.randomInt(45);
	    	if (msg.what == MSG_START_NEXT_ANIM) {
	    		if (rint < MAX_DRAWABLE_NUMBER && !mImgDrawables.isEmpty()) {
		    		AnimationSet anim = (AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.alpha_item_img);
		    		// When the animation ends, the listener posts MSG_START_NEXT_ANIM for this
		    		// same index, which keeps the cell cycling.
		    		anim.setAnimationListener(new ItemAnimationListener().init(msg.arg1));
		    		mItemImgsY[msg.arg1].clearAnimation();
		    		mItemImgsY[msg.arg1].startAnimation(anim);
		    		mItemImgsY[msg.arg1].setImageDrawable(mImgDrawables.get(rint % mImgDrawables.size()));
	    		} else {
	    			AnimationSet anim = (AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.alpha_item_bg);
	    			anim.setAnimationListener(new ItemAnimationListener().init(msg.arg1));
	    			mItemImgsY[msg.arg1].clearAnimation();
	    			mItemImgsY[msg.arg1].startAnimation(anim);
	    			mItemImgsY[msg.arg1].setImageDrawable(getResources().getDrawable(R.color.white));
	    		}
	    	} else if (msg.what == MSG_START_ANIM) {
	    		// arg2 selects the array: 1 for cycling cells, 0 for one-shot cells; any other
	    		// value does nothing.
	    		if (msg.arg2 == 1) {
		    		AnimationSet anim = (AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.alpha_item_bg);
		    		anim.setAnimationListener(new ItemAnimationListener().init(msg.arg1));
		    		mItemImgsY[msg.arg1].startAnimation(anim);
		    		if (rint < MAX_DRAWABLE_NUMBER && !mImgDrawables.isEmpty()) {
		    			mItemImgsY[msg.arg1].setImageDrawable(mImgDrawables.get(rint % mImgDrawables.size()));
		    		} else {
		    			mItemImgsY[msg.arg1].setImageDrawable(getResources().getDrawable(R.color.white));
		    		}
	    		} else {
	    			if (msg.arg2 == 0) {
	    				// No listener is attached, so these cells animate once and then stay
	    				// white.
	    				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_item_no_img);
	    				mItemImgsN[msg.arg1].startAnimation(anim);
	    				mItemImgsN[msg.arg1].setImageResource(R.color.white);
	    			}
	    		}
	    	}
	        super.handleMessage(msg);
	    }
	};
	
	private static final int MSG_START_NEXT_ANIM = 0;
	
	private static final int MSG_START_ANIM = 1;
	
	/**
	 * Cap on the list kept by addDrawable, and the bound the random draw must fall under for a
	 * picture to show.
	 */
	private static final int MAX_DRAWABLE_NUMBER = 20;
	
	private static final int ITEM_NUMBER_TOP = 5;
	
	private static final int ITEM_NUMBER_MIDDLE = 4;
	
	private static final int ITEM_NUMBER_TOTAL = 12;
	
	private RelativeLayout.LayoutParams mItemLayoutParams;
	
	private List<Drawable> mImgDrawables = new ArrayList<Drawable>();

	public SubscriptionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(R.color.subscription_bg);
		
		final View child = LayoutInflater.from(getContext()).inflate(R.layout.view_subscription, null);
		addView(child);
	}
	
	/**
	 * Must run after the constructor has inflated the row layouts, because it finds them by id.
	 * Each cell is a square a third of the given height, e.g. height 300 gives 100 by 100.
	 */
	public void initWidget(int height) {
		mItemLayoutParams = new RelativeLayout.LayoutParams(height / 3, height / 3);
		int j = 0, k = 0;
		LinearLayout squreTopLayout = (LinearLayout) findViewById(R.id.squre_layout_top);
		LinearLayout squreMiddleLayout = (LinearLayout) findViewById(R.id.squre_layout_middle);
		LinearLayout squreBottomLayout = (LinearLayout) findViewById(R.id.squre_layout_bottom);
		for (int i = 0; i < ITEM_NUMBER_TOTAL; i++) {
			final int sendMessageDelay = RandomUtil.randomInt(5000);
			ImageView img = new ImageView(getContext());
			
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			img.setLayoutParams(mItemLayoutParams);
			img.setBackgroundDrawable(getResources().getDrawable(R.color.subscription_bg));
			img.setImageDrawable(getResources().getDrawable(R.color.subscription_bg));
			
			Message msg = null;
			
			// Of the five top cells the first two are one-shot; of the four middle cells the first
			// is one-shot; all other cells cycle. j ends at 3 and k at 9, filling both arrays
			// exactly.
			if (i < ITEM_NUMBER_TOP) {
				squreTopLayout.addView(img);
				if (i < ITEM_NUMBER_TOP - 3) {
					mItemImgsN[j++] = img;
					msg = mHandler.obtainMessage(MSG_START_ANIM, j-1, 0);
				} else {
					mItemImgsY[k++] = img;
					msg = mHandler.obtainMessage(MSG_START_ANIM, k-1, 1);
				}
			} else if (i < ITEM_NUMBER_TOP + ITEM_NUMBER_MIDDLE) {
				squreMiddleLayout.addView(img);
				if (i < ITEM_NUMBER_TOP + ITEM_NUMBER_MIDDLE - 3) {
					mItemImgsN[j++] = img;
					msg = mHandler.obtainMessage(MSG_START_ANIM, j-1, 0);
				} else {
					mItemImgsY[k++] = img;
					msg = mHandler.obtainMessage(MSG_START_ANIM, k-1, 1);
				}
			} else {
				mItemImgsY[k++] = img;
				squreBottomLayout.addView(img);
				msg = mHandler.obtainMessage(MSG_START_ANIM, k-1, 1);
			}
			mHandler.sendMessageDelayed(msg, sendMessageDelay);
		}
	}
	
	class ItemAnimationListener implements Animation.AnimationListener {
		
		private int index;
		
		public ItemAnimationListener() {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Message msg = mHandler.obtainMessage(MSG_START_NEXT_ANIM, index, 0);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		public Animation.AnimationListener init(int index) {
			this.index = index;
			return this;
		}
		
	}
	
	/**
	 * Resets each built cell to the background color, drops its animation and removes queued
	 * messages so no new cycle starts; null slots are skipped, so it can run before initWidget.
	 */
	public void stopAnims() {
		int i = 0, iy = mItemImgsY.length, in = mItemImgsN.length;
		for (i = 0; i < in; i++) {
			if (mItemImgsN[i] != null) {
				mItemImgsN[i].setBackgroundDrawable(getResources().getDrawable(R.color.subscription_bg));
				mItemImgsN[i].setImageDrawable(getResources().getDrawable(R.color.subscription_bg));
				mItemImgsN[i].clearAnimation();
			}
		}
		for (i = 0; i < iy; i++) {
			if (mItemImgsY[i] != null) {
				mItemImgsY[i].setBackgroundDrawable(getResources().getDrawable(R.color.subscription_bg));
				mItemImgsY[i].setImageDrawable(getResources().getDrawable(R.color.subscription_bg));
				mItemImgsY[i].clearAnimation();
			}
		}
		mHandler.removeMessages(MSG_START_ANIM);
		mHandler.removeMessages(MSG_START_NEXT_ANIM);
	}
	
	/**
	 * Queues a start message with a new random delay for every built cell in both arrays.
	 */
	public void restartAnims() {
		int i = 0, iy = mItemImgsY.length, in = mItemImgsN.length;
		for (i = 0; i < in; i++) {
			if (mItemImgsN[i] != null) {
				final Message m = mHandler.obtainMessage(MSG_START_ANIM, i, 0);
				mHandler.sendMessageDelayed(m, RandomUtil.randomInt(5000));
			}
		}
		for (i = 0; i < iy; i++) {
			if (mItemImgsY[i] != null) {
				final Message m = mHandler.obtainMessage(MSG_START_ANIM, i, 1);
				mHandler.sendMessageDelayed(m, RandomUtil.randomInt(5000));
			}
		}
	}
	
	/**
	 * Stores the caller's list object itself, so later addDrawable calls change that list; no trim
	 * to MAX_DRAWABLE_NUMBER happens here, and null or empty input keeps the current list.
	 */
	public void setDrawables(List<Drawable> drawables) {
		if (drawables != null && !drawables.isEmpty()) {
			mImgDrawables = drawables;
		}
	}
	
	/**
	 * On a full list the oldest entry goes first: 20 drawables plus one new one drops index 0 and
	 * stays at 20. Null is ignored.
	 */
	public void addDrawable(Drawable drawable) {
		if (drawable != null) {
			if (mImgDrawables.size() >= MAX_DRAWABLE_NUMBER) {
				mImgDrawables.remove(0);
			}
			mImgDrawables.add(drawable);
		}
	}
	
	public void addDrawables(List<Drawable> drawables) {
		if (drawables != null && !drawables.isEmpty()) {
			for (Drawable drawable : drawables) {
				addDrawable(drawable);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Drawable> getDrawables() {
		return mImgDrawables;
	}
}
