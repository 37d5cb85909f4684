/*
 * Lets a WebView's HTML5 video go full screen. When the page asks for a custom view, the WebView
 * is hidden, the video view is added to the supplied container, the activity is forced to
 * landscape and the window gets the fullscreen flag. Hiding the view undoes each step and tells
 * the page through the saved callback.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class VideoFullscreenChromeClient extends WebChromeClient {
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Static, so the view currently shown full screen is shared across all instances;
     * onHideCustomView relies on it to know what to remove from the container.
     */
    public static View fullscreenView = null;
    private Activity activity;
    public WebView webView;
    private RelativeLayout container = null;
    private WebChromeClient.CustomViewCallback pendingCallback = null;

    public VideoFullscreenChromeClient(Activity activity, WebView webView,
                                       RelativeLayout container) {
        this.container = container;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Kept so that onHideCustomView can tell the page that the custom view has been closed.
        customViewCallback = callback;
        webView.setVisibility(View.GONE);
        container.addView(view);
        fullscreenView = view;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        enterFullscreen();
        return;
    }

    @Override
    public void onHideCustomView() {
        // Both null checks let a hide with no prior show skip the callback and removal, and only
        // restore orientation, window flags and WebView visibility.
        if (customViewCallback != null)
            customViewCallback.onCustomViewHidden();
        if (fullscreenView != null) {
            container.removeView(fullscreenView);
            fullscreenView = null;
        }
        // SCREEN_ORIENTATION_USER hands rotation back to the user's preference after the forced
        // landscape.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        exitFullscreen();
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    private void enterFullscreen() {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void exitFullscreen() {
        android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Clears only the fullscreen bit in the current attributes and leaves every other window
        // flag as it was.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
