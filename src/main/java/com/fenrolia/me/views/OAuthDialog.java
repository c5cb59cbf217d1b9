/*
 * Shows a web page for an OAuth sign-in inside a dialog and watches its redirects. onCreate builds
 * a vertical layout holding a JavaScript-enabled WebView that loads the given URL, with a progress
 * spinner shown while each page loads. When a redirect begins with the callback URL, the listener
 * gets that full URL and the dialog closes. A page error reports its description to the listener
 * and also closes the dialog.
 */
package com.fenrolia.me.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenrolia.me.FenroliaApplication;

public class OAuthDialog extends Dialog {

    /**
     * Shared match-parent params for both the content layout and the WebView.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private static final String TAG = "OAuthDialog";

    private String mUrl;

    private TwDialogListener mListener;

    private ProgressDialog mSpinner;

    private WebView mWebView;

    private LinearLayout mContent;

    private String _callbackURL;

    /**
     * setCallbackUrl must be called before any redirect reaches the client, because
     * String.startsWith throws on a null prefix.
     */
    public OAuthDialog(Context context, String url, TwDialogListener listener) {
        super(context);

        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSpinner = new ProgressDialog(getContext());

        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");

        mContent = new LinearLayout(getContext());

        mContent.setLayoutParams(FILL);

        mContent.setOrientation(LinearLayout.VERTICAL);

        setUpTitle();
        setUpWebView();

        // Sized to the screen dimensions held by FenroliaApplication, not to the window.
        addContentView(mContent, new FrameLayout.LayoutParams(FenroliaApplication._screenWidth, FenroliaApplication._screenHeight));
    }

    public void setCallbackUrl(String url)
    {
        _callbackURL = url;

    }

    private void setUpTitle() {
        // Requested before addContentView adds the content, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
        mWebView = new WebView(getContext());

        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        mWebView.loadUrl(mUrl);

        mContent.addView(mWebView);
    }




    public interface TwDialogListener {

        void onComplete(String value);

        void onError(String value);
    }

    private class OAuthWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirecting URL " + url);


            // Prefix match, so a callback URL carrying an appended query string still matches, and
            // the full URL reaches onComplete.
            if (url.startsWith(_callbackURL)) {
                // reaching the callback URL ends the OAuth flow
                mListener.onComplete(url);
                OAuthDialog.this.dismiss();
                // Returning true stops the WebView from loading the callback URL itself.
                return true;
            } else if (url.startsWith("authorize")) {
// ignored, let the webview execute it.
            }
            // Any other URL loads in the WebView as usual.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Log.d(TAG, "Page error: " + description);

            super.onReceivedError(view, errorCode, description, failingUrl);
            // The listener is told before the dialog is dismissed, and the first error ends the
            // dialog.
            mListener.onError(description);
            OAuthDialog.this.dismiss();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "Loading URL: " + url);

            super.onPageStarted(view, url, favicon);


            // Shown at each page start, redirects included, and dismissed in onPageFinished.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = mWebView.getTitle();
            if (title != null && title.length() > 0)
            {}
            mSpinner.dismiss();
        }

    }


}
