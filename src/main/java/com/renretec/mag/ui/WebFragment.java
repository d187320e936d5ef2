/*
 * Shows the URL from the launching intent's data in a WebView, with close, back and forward
 * buttons and a loading indicator. onCreate reads the URL and onCreateView builds the view and
 * posts the first load. The WebViewClient then updates the indicator and the buttons as each page
 * starts and finishes.
 */
package com.renretec.mag.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renretec.mag.lady.R;

public class WebFragment extends BaseFragment {
	
	private WebView mWebView;
	
	private View mLoadingView;

	private String mUrl;
	
	private View mNextButton;
	
	private View mPreviousButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent  intent = BaseFragmentActivity.fragmentArgumentsToIntent(getArguments());
		Uri data = intent.getData();
		// With no data URI there is nothing to show, so the host activity is finished and mUrl
		// stays null.
		if (data == null) {
			getActivity().finish();
		} else {
			mUrl = data.toString();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web, null);
		
		rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		mPreviousButton = rootView.findViewById(R.id.previous_button);
		// The back button stays disabled until a page finishes loading. onPageFinished then
		// enables it from the WebView's history.
		mPreviousButton.setEnabled(false);
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});
        mNextButton = rootView.findViewById(R.id.next_button);
		mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});
		
		mLoadingView = rootView.findViewById(R.id.progress);
		
		mWebView = (WebView) rootView.findViewById(R.id.webview);
        mWebView.setWebViewClient(mWebViewClient);
        // JavaScript settings and the first load run in a posted Runnable, after this method has
        // returned the view.
        mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.getSettings().setJavaScriptEnabled(true);
		        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
				mWebView.loadUrl(mUrl);
			}
		});
        
		return rootView;
	}
	
	/**
	 * Reloads the current page. It needs onCreateView to have run first, because mWebView is
	 * assigned there.
	 */
	public void refresh() {
		mWebView.reload();
	}
	
	/**
	 * Shows mLoadingView whenever a page starts and hides it when the page finishes. Each
	 * navigation button is enabled only if the WebView can move in that direction.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
			if (mWebView.canGoBack()) {
				mPreviousButton.setEnabled(true);
			} else {
				mPreviousButton.setEnabled(false);
			}
			if (mWebView.canGoForward()) {
				mNextButton.setEnabled(true);
			} else {
				mNextButton.setEnabled(false);
			}
		}

	};
}
