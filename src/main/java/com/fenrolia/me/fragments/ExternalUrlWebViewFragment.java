/*
 * Displays a web page whose address and action-bar title come from the `EXTRA_URL` and
 * `EXTRA_URL_TITLE` arguments. Loading starts as soon as the view is created, with JavaScript
 * enabled and a progress bar that a finished page hides. Pausing stops loading and records whether
 * the page was incomplete, and resuming reloads the address in that case. Any menu item, like
 * back, pops the back stack, and `onDestroy` detaches and destroys the web view.
 */
package com.fenrolia.me.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenrolia.me.R;

public class ExternalUrlWebViewFragment extends BaseFragment {

	private WebView _webView;
	private ProgressBar _progressBar;
	/**
	 * True when the fragment paused before the page reached 100% progress; `onResume` clears it as
	 * it starts the reload.
	 */
	private boolean _loadStopped;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fragmentView = inflater.inflate(R.layout.webview_fragment_layout,
				container, false);
		_webView = (WebView) fragmentView.findViewById(R.id.web_view);
		// `true` also clears the cache's on-disk files, not only RAM.
		_webView.clearCache(true);
		_progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);
		initWebView();
		return fragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Concatenating with "" turns a missing title into the text "null" rather than passing
		// null.
		setActionBar("" + getArguments().getString("EXTRA_URL_TITLE"), 1, Color.BLACK);
		if (_webView != null) {
			_webView.onResume();
			if (_loadStopped) {
				_loadStopped = false;
				if (_progressBar != null)
					_progressBar.setVisibility(View.VISIBLE);
				_webView.loadUrl(getArguments().getString("EXTRA_URL"));
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		_webView.setBackgroundColor(Color.WHITE);
		_webView.setBackgroundResource(android.R.color.white);
		
		_webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// `isVisible` keeps the callback from changing the progress bar while the fragment
				// is not shown.
				if (isVisible() && _progressBar != null)
					_progressBar.setVisibility(View.GONE);
			}
		});

		_webView.setWebChromeClient(new WebChromeClient());
		_webView.getSettings().setJavaScriptEnabled(true);
		if (_progressBar != null)
			_progressBar.setVisibility(View.VISIBLE);
		String url = getArguments().getString("EXTRA_URL");
		_webView.loadUrl(url);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (_webView != null) {
			// `getProgress` runs 0–100, so anything under 100 means the page was interrupted and
			// needs a reload on resume.
			_loadStopped = _webView.getProgress() < 100;
			_webView.stopLoading();
			// Failures in the web view's pause are caught and printed, so they do not abort the
			// fragment's pause.
			try {
	            _webView.onPause();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including home-as-up, behaves as back.
		onBackPressed();
		return true;
	}
	@Override
	public boolean onBackPressed() {
		if (isAdded())
			getFragmentManager().popBackStackImmediate();
		// Returns true in both cases, so back is reported as handled even when the fragment is not
		// added.
		return true;
	}
	
	@Override
	public void onDestroy() {
		if (_webView != null) {
            try {
            	_webView.stopLoading();
            	// A plain client replaces the anonymous one, so no further page callbacks reach
            	// this fragment's progress bar.
            	_webView.setWebViewClient(new WebViewClient());
            	ViewGroup parent = ((ViewGroup) _webView.getParent());
            	// If the web view has no parent, this throws and the catch also skips `destroy`.
            	parent.removeView(_webView);
            	_webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		super.onDestroy();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears the menu, so this screen shows no action items.
		menu.clear();
	}

	
	@Override
	public void handleContainerMargins() {
		addContainerMargins();
	}

	@Override
	public void initViews(View view) {
		
	}

	@Override
	public void initListeners() {
		
	}

	@Override
	public void onNetError(int errorCode, Object errorInfo, int requestCode) {
		
	}

	@Override
	public void onNetDataDone(Object data, int network) {
		
	}
}
