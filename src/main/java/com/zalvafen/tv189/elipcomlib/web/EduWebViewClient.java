/*
 * Keeps navigation inside the WebView, shows a loading dialog while each page loads and logs how
 * long it took. onPageStarted replaces any open dialog and records the start time, and
 * onPageFinished dismisses the dialog and logs the elapsed milliseconds.
 */
package com.zalvafen.tv189.elipcomlib.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;

public class EduWebViewClient extends WebViewClient {
	private Context context;
	private LoadingDialog loadingDialog;
	private long startTime;
	
	public EduWebViewClient(Context context){
		this.context = context;
		
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps followed links in this same WebView.
		view.loadUrl(url);  
	    return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The field is overwritten just below, so a second start before a finish would otherwise
		// leave the earlier dialog open with nothing left to dismiss it.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = LoadingDialog.show(context, "", "", false);
		loadingDialog.show();
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(loadingDialog != null) {
			loadingDialog.dismiss();							
		}
		// Measured from the most recent onPageStarted, so a second start before the finish resets
		// the timer.
		Log.e("-Web-onPageFinishedTime", "onPageFinished:" + (System.currentTimeMillis() - startTime));
		Log.d("EduWebviewClient", "EduWebviewClient===finish===width="+view.getWidth()+"height = "+view.getHeight());
		
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Log.e("-Web-onLoadResourceTime", "onLoadResourceTime:" + System.currentTimeMillis());
		super.onLoadResource(view, url);
	}
}
