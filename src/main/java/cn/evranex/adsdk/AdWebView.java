/*
 * WebView for banner content with a fully transparent background. destroy, loadUrl and stopLoading
 * swallow any Throwable. The view sizes itself to its AdSize scaled by density when the parent's
 * limits allow it, and otherwise takes the sizes it was offered.
 */
package cn.evranex.adsdk;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;

public class AdWebView extends WebView {
	private AdSize adSize;

	public AdWebView(Context context, AdSize adSize) {
		super(context);
		setBackgroundColor(0);
		this.adSize = adSize;
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);  
    
	}
	
	@Override
	public void destroy() {
		try {
			super.destroy();
		} catch (Throwable t) {
		}
	}
	
	public void loadUrl(String url) {
		try {
			super.loadUrl(url);
		} catch (Throwable t) {
		}
	}

	public void stopLoading() {
		try {
			super.stopLoading();
		} catch (Throwable t) {
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		Resources r = getContext().getResources();
		float density = r.getDisplayMetrics().density;

		// For example, an AdSize of 480x72 at density 1.5 gives 720x108 px. The width check allows
		// 6 dp of slack, so it fits when 720 - 9 = 711 is no more than the offered width.
		int width = (int) (this.adSize.getWidth() * density);
		int height = (int) (this.adSize.getHeight() * density);

		// Unconstrained dimensions accept any size
		boolean fitsWidth = (width - 6.0F * density) <= (widthMode == android.view.View.MeasureSpec.AT_MOST
				|| widthMode == android.view.View.MeasureSpec.EXACTLY ? widthSize : Integer.MAX_VALUE);
		boolean fitsHeight = height <= (heightMode == android.view.View.MeasureSpec.AT_MOST
				|| heightMode == android.view.View.MeasureSpec.EXACTLY ? heightSize : Integer.MAX_VALUE);
		// If either dimension is too big, the view takes the offered sizes exactly, ignoring the
		// AdSize.
		if ((!fitsWidth) || (!fitsHeight)) {
			setMeasuredDimension(widthSize, heightSize);
		} else {
			setMeasuredDimension(width, height);
		}
	}

}
