/*
 * Process-wide singleton that holds the default display's width, height and density in pixels.
 * VlcPlayer reads width and height to size video and calls init again when they are zero or
 * portrait. All values are 0 until init runs.
 */
package com.zalvafen.tv189.elipcomlib.MediaPlayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MediaPlayerManager {

	private static MediaPlayerManager instance;

	private Context context;

	private MediaPlayerManager() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized MediaPlayerManager getInstance() {
		if (instance == null)
			instance = new MediaPlayerManager();
		return instance;
	}

	/**
	 * Keeps the context and copies the current display metrics, which follow the current
	 * orientation: a portrait 1080x1920 screen stores width 1080 and height 1920.
	 */
	public void init(Context context) {
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		getInstance().setScreenHeight(dm.heightPixels);
		getInstance().setScreenWidth(dm.widthPixels);
		getInstance().setScreenDensity(dm.densityDpi);
	}

	private int screenHeight;
	private int screenWidth;
	private int screenDensity;

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenDensity(int screenDensity) {
		this.screenDensity = screenDensity;
	}

}
