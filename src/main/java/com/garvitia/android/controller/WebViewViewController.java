package com.garvitia.android.controller;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

/**
 * Shows one web page (EULA, customer service, event, web payment) in a WebView, with a close
 * button that pops the screen. Links open inside the WebView; each page that finishes loading is
 * passed to onPageLoaded.
 */
public class WebViewViewController extends ViewController {
    // WVVC -> WebViewViewController
    private final String TAG = "Indo.WVVC";
    private String mUrl;

    public WebViewViewController(Activity aActivity) {
        super(aActivity);
    }

    public void setUrl(String aUrl) {
        this.mUrl = aUrl;
    }

    public void init() {
        mView = inflateScreen(R.layout.webview_layout, R.id.webview_x_button);

        WebView webView = (WebView) mView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView aView, String aUrl) {
                ILog.d(TAG, "onPageFinished: " + aUrl);
                onPageLoaded(aUrl);
            }
        });
        ILog.d(TAG, "loadUrl: " + mUrl);
        webView.loadUrl(mUrl);
    }

    /**
     * Called when a page (the first or one reached by a link or a redirect) has loaded.
     */
    protected void onPageLoaded(String aUrl) {
    }
}
