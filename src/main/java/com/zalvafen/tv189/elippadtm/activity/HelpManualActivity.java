/*
 * Shows the help manual bundled in the app's assets in a WebView with JavaScript enabled and
 * caching turned off.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvafen.tv189.pearson.R;

/**
 * 帮助手册
 * 
 * HelpManualActivity
 */
public class HelpManualActivity extends BaseActivity {
	private WebView webView;
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this same WebView and returning true keeps every navigation
			// inside this screen instead of handing it to another app.
			webView.loadUrl(url);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBackground(R.drawable.regist_bkg);
		setTitleText(R.string.helpManual);
		setTitleButtonVisible(false);
		setContentLayout(R.layout.activity_setting_webview);
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.setting_WebV);
		// An initial scale of 100 shows the page at 100 percent.
		webView.setInitialScale(100);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Pages that declare no charset are decoded as GBK.
		webView.getSettings().setDefaultTextEncodingName("GBK");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		webView.loadUrl("file:///android_asset/ilipguide/index.html");
	}
}
