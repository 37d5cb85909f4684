/*
 * A VideoView that reports start and pause to an optional listener and can resize itself for
 * full-screen display. toggleFullScreen flips the flag and requests layout. onMeasure then
 * compares the view's current aspect ratio with the screen's and fits the matching side. Without
 * the flag, or before the view has a size, it measures as a plain VideoView.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
	private static final String TAG = CustomVideoView.class.getSimpleName();
	private PlayPauseListener listener;

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		this.listener = listener;
	}

	@Override
	public void pause() {
		super.pause();
		if (listener != null) {
			listener.onPause();
		}
	}

	@Override
	public void start() {
		super.start();
		if (listener != null) {
			listener.onPlay();
		}
	}

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}

	boolean fullScreen = false;

	public void setIsFullScreen(boolean isfullScreen) {
		fullScreen = isfullScreen;
	}

	//用来根据是否全屏的状态来判断时候使用宽高比例来的宽度
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The size from the last layout supplies the aspect ratio, so the first measure pass,
		// before any layout, falls through to the default measurement.
		if (fullScreen && getWidth() > 0 && getHeight() > 0) {
			// 获取屏幕的宽高
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			int window_width = wm.getDefaultDisplay().getWidth();// 屏幕宽度 px
			int window_height = wm.getDefaultDisplay().getHeight();// 屏幕高度 px

			float video_scale = (float) getWidth() / (float) getHeight();
			float window_scale = (float) window_width / (float) window_height;

			// A view wider than the screen's ratio keeps its spec width and takes its height from
			// the screen width. For example, a 400x200 view on a 1280x800 screen has a ratio of 2
			// against 1.6, so the height becomes 1280 * 0.5 = 640.
			if (video_scale > window_scale)// 视频比例 比 屏幕 比例 大，满屏的话就以宽为准
			{
				//这里设置全屏的时候他的宽高
				setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (window_width
						* ((float) getHeight() / (float) getWidth())));
			} else {
				// Otherwise the spec height is kept and the width follows the view's own ratio.
				int height = getDefaultSize(0, heightMeasureSpec);
				setMeasuredDimension((int) ((float) getWidth() / (float) getHeight() * height), height);
			}

		} else {
			//非全屏的话就给他充满屏幕，或者按照自己设置的宽高比例来
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
	}

	public void toggleFullScreen() {
		if (fullScreen) {
			setIsFullScreen(false);
		} else {
			setIsFullScreen(true);
		}
		requestLayout();
	}
}
