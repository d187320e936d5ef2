package cn.evranex.adsdk;

import android.content.Context;
import android.widget.TextView;

/**
 * A one-line text whose marquee scrolls without having the focus.
 */
class MarqueeTextView extends TextView {

	MarqueeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
