/*
 * Plays one media location through a LibVLC instance from VLCInstance on a given SurfaceView. The
 * constructor and resume() both register as surface callback, read the container size from
 * MediaPlayerManager and register eventHandler with LibVLC's EventHandler. LibVLC then sends
 * playback events, which go on to PlayerCallback and PlaybackCompletionListener, and reports video
 * size through setSurfaceSize, which schedules updateSurfaceLayout to fit the SurfaceView inside
 * the container. stop() unregisters eventHandler, so events stop arriving until resume() registers
 * it again.
 */
package com.zalvafen.tv189.elipcomlib.MediaPlayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.VLCInstance;

public class VlcPlayer implements SurfaceHolder.Callback, IVideoPlayer {

	/**
	 * vlc视频播放类
	 */
	private LibVLC libVlc = null;
	/**
	 * 底层播放视频要依赖的SurfaceView
	 */
	private SurfaceView surfaceView = null;
	/**
	 * SurfaceView的控制器
	 */
	private SurfaceHolder surfaceHolder = null;// 用于显示视频
	/**
	 * LibVlc事件监听类，框架中自带，监听播放过程中发生的事件
	 */
	private Handler eventHandler = new Handler() {
		// Reads the int "event" from the message bundle. The branches logged as error and end
		// reached notify their listener first and then stop LibVLC. The playing branch reports
		// onPlaying, the buffering branch logs a percentage, the paused and stopped branches only
		// log, and any other event is ignored.
		@Override
		public void handleMessage(Message msg) {
			// Messages without a bundle are dropped.
			if (msg == null || msg.getData() == null) {
				return;
			}
			Bundle data = msg.getData();
			int event = data.getInt("event");

			switch (event) {
				case 259:
					float vout = data.getFloat("data");
					String bufferingEvent = null;
					try {
						// Formats the buffered fraction with one decimal, e.g. 42.5f becomes
						// "42.5%".
						bufferingEvent = String.format("%.1f%%", vout);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d("MediaPlayerVLC", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>MediaPlayerBuffering  " + bufferingEvent);
					break;
				case 266:
					Log.d("MediaPlayerVLC", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>MediaPlayerEncounteredError");
					if (callback != null) {
						callback.onError();
					}
					if (libVlc != null) {
						libVlc.stop();
					}
					break;
				case 265:
					Log.d("MediaPlayerVLC", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>MediaPlayerEndReached");
					if (completionListener != null) {
						completionListener.onCompletion();
					}

					if (libVlc != null) {
						libVlc.stop();
					}
					break;
				case 260:
					Log.d("MediaPlayerVLC", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>MediaPlayerPlaying");
					if (callback != null) {
						callback.onPlaying();
					}
					break;
				case 261:
					Log.d("MediaPlayerVLC", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>MediaPlayerPaused");
					break;
				case 262:
					Log.d("MediaPlayerVLC", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>MediaPlayerStopped");
					break;
				case 267:
					Log.v("MediaPlayerVLC", ">>>>>>>>>>MediaPlayerTimeChanged");
					if (libVlc != null) {
						currentPosition = libVlc.getTime();
						Log.v("MediaPlayerVLC", "player -> currentPosition = "
								+ currentPosition);
					}
					break;
			}
		}
	};
	/**
	 * 当前播放位置
	 */
	private long currentPosition;
	/**
	 * 播放结束事件监听类
	 */
	private PlaybackCompletionListener completionListener;
	private String mediaPath;// 播放地址

	/**
	 * 计算后的视频窗口宽度
	 */
	private static int scaledWidth;

	public VlcPlayer(Context context, SurfaceView surfaceView) {
		this.context = context;
		this.surfaceView = surfaceView;
		this.surfaceHolder = this.surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);//设置视频格式
		parentLayout = (FrameLayout) surfaceView.getParent();
		surfaceHolder.addCallback(this);
		containerWidth = MediaPlayerManager.getInstance().getScreenWidth();
		containerHeight = MediaPlayerManager.getInstance().getScreenHeight();
		// A zero product means one side is zero. Zero or portrait values make the manager read the
		// display again from the application context before use.
		if (containerWidth * containerHeight == 0
				|| containerWidth < containerHeight) {
			// 如果容器的宽高为零，或者竖屏状态，则当成横屏处理（横竖屏可能存在切换）。
			MediaPlayerManager.getInstance().init(this.context.getApplicationContext());
			containerWidth = MediaPlayerManager.getInstance().getScreenWidth();
			containerHeight = MediaPlayerManager.getInstance().getScreenHeight();
			Log.e("MediaPlayerVLC", "playerWidth=" + containerWidth + ", playerWidth=" + containerWidth);
		}
		// 初始化vlc播放器对象
		try {
			// An init failure is only logged and construction still finishes.
			initLibVlc();
		} catch (LibVlcException e) {
			Log.e("MediaPlayerVLC", "vlc init error");
			e.printStackTrace();
		}

	}

	/**
	 * Reuses an existing libVlc and registers eventHandler on every call, which lets resume()
	 * register again after stop() removed it.
	 */
	private void initLibVlc() throws LibVlcException {
		if (libVlc == null) {
			libVlc = VLCInstance.getLibVlcInstance(context);
		}
		libVlc.eventVideoPlayerActivityCreated(true);
		EventHandler.getInstance().addHandler(eventHandler);
	}

	public static int getScaledWidth() {
		return scaledWidth;
	}

	/**
	 * 设置播放的Media地址,主要包含网络地址或者本地地址
	 *
	 * @param mediaPath
	 */
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	/**
	 * Plays whatever setMediaPath stored, so that must be called first.
	 */
	public void playMedia() {
		playMrl(mediaPath);
	}

	public void play() {
		Log.d("MediaPlayerVLC", " -> play()");
		libVlc.play();
	}

	public void playMrl(String mrl) {
		Log.d("MediaPlayerVLC", " -> playAndSeek( path )" + mrl);
		Log.d("MediaPlayerVLC", " ->" + "mLibVLC" + libVlc);
		libVlc.playMRL(mrl);
		Log.d("MediaPlayerVLC", "====play_success====");
	}



	/**
	 * Position in ms, the same unit the activity's seek bar uses.
	 */
	public void seek(long m) {
		Log.d("MediaPlayerVLC", " -> seek(" + m + ")");
		libVlc.setTime(m);
	}

	public long getCurrentPosition() {
		return libVlc.getTime();
	}

	public long getLength() {
		return libVlc.getLength();
	}

	public void pause() {
		Log.d("MediaPlayerVLC", " -> pause()");
		libVlc.pause();
	}

	public boolean isPlaying() {
		Log.d("MediaPlayerVLC", " -> isPlaying()");
		return libVlc.isPlaying();
	}

	/**
	 * Removes the event handler first; LibVLC is stopped only if it is playing.
	 */
	public void stop() {
		Log.d("MediaPlayerVLC", " -> stop()");
		libVlc.eventVideoPlayerActivityCreated(false);
		EventHandler.getInstance().removeHandler(eventHandler);
		if (libVlc.isPlaying()) {
			libVlc.stop();
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {

		Log.d("MediaPlayerVLC", "vlc width=" + width + ", height=" + height + ", visible_width=" + visible_width
				+ ", visible_height=" + visible_height + ", sar_num=" + sar_num + ", sar_den=" + sar_den);

		// A size with a zero side is ignored and the last valid size stays.
		if (width * height == 0) {
			return;
		}

		// store video size
		videoWidth = width;
		videoHeight = height;
		visibleHeight = visible_height;
		visibleWidth = visible_width;
		sarNum = sar_num;
		sarDen = sar_den;
		// Removing before sending merges quick size reports into one layout pass on the thread
		// that created this player.
		sizeHandler.removeMessages(SURFACE_SIZE);
		sizeHandler.sendEmptyMessage(SURFACE_SIZE);
	}


	/**
	 * Layout mode for updateSurfaceLayout: 0 best fit, 1 fit width, 2 fit height, 3 fill
	 * container, 4 fixed 16:9, 5 fixed 4:3, 6 native size.
	 */
	private int aspectMode = 0;
	private static final int SURFACE_SIZE = 3;
	private Handler sizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SURFACE_SIZE:
					updateSurfaceLayout();
					break;
			}
		}
	};
	private Context context;
	private FrameLayout parentLayout;
	private int videoWidth;
	private int videoHeight;
	private int visibleWidth;
	private int visibleHeight;
	private int containerWidth;
	private int containerHeight;
	private int sarNum;
	private int sarDen;

	/**
	 * 按容器和视频的宽高比计算SurfaceView的尺寸与位置
	 */
	private void updateSurfaceLayout() {
		int dw = containerWidth;
		int dh = containerHeight;
		double screenAspect = (double) dw / (double) dh;

		Log.d("MediaPlayerVLC", "surface container : mSurfaceContainWidth=" + containerWidth + ", mSurfaceContainHeight=" + containerHeight);
		// sanity check(完整性检查)
		if (dw * dh == 0 || videoWidth * videoHeight == 0) {
			Log.e("MediaPlayerVLC", "Invalid surface size  dw=" + dw + ",dh=" + dh + ", mVideoWidth=" + videoWidth + ",mVideoHeight=" + videoHeight);
			return;
		}
		double displayWidth;
		double videoAspect;
		// Equal sample aspect values mean square pixels. Otherwise the visible width is stretched:
		// 720 at 4:3 shows as 960.
		if (this.sarDen == this.sarNum) {
			displayWidth = (double) this.visibleWidth;
			videoAspect = (double) this.visibleWidth / (double) this.visibleHeight;
		} else {
			displayWidth = (double) this.visibleWidth * (double) this.sarNum / (double) this.sarDen;
			videoAspect = (displayWidth) / (double) this.visibleHeight;
		}
		switch (aspectMode) {
			case 0:
				if (screenAspect < videoAspect) {
					dh = (int) ((double) dw / videoAspect);
				} else {
					dw = (int) ((double) dh * videoAspect);
				}
				break;
			case 1:
				dh = (int) ((double) dw / videoAspect);
				break;
			case 2:
				dw = (int) ((double) dh * videoAspect);
				break;
			case 3:
				break;
			case 4:
				if (screenAspect < (16D / 9D)) {
					dh = (int) ((double) dw / (16D / 9D));
				} else {
					dw = (int) ((double) dh * (16D / 9D));
				}
				break;
			case 5:
				if (screenAspect < (4D / 3D)) {
					dh = (int) ((double) dw / (4D / 3D));
				} else {
					dw = (int) ((double) dh * (4D / 3D));
				}
				break;
			case 6:
				dh = this.videoHeight;
				dw = (int) displayWidth;
		}
		Log.d("MediaPlayerVLC", "calculate surfaceview's size : dw=" + dw + ", dh=" + dh);

		// The buffer keeps the full decoded size while the view is scaled by decoded/visible, so
		// padding rows fall outside: decoded height 1088, visible 1080 and dh 1080 give lp.height
		// 1088.
		surfaceHolder.setFixedSize(videoWidth, videoHeight);
		// NOTE: this triggers surfaceChanged
		View surfaceFrame = surfaceView;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceFrame.getLayoutParams();

		scaledWidth = lp.width = (int) Math.ceil(videoWidth * dw
				/ visibleWidth);
		lp.height = (int) Math.ceil(videoHeight * dh
				/ visibleHeight);
		Log.d("MediaPlayerVLC", "resize surfaceview by video size & video visible size : width=" + lp.width + ", height=" + lp.height);
		/*把lp.width和lp.height与容器视窗的宽高做对比，
		 用以判断视频播放视窗显示的位置。
		  */

		if (lp.width > dw && lp.height <= dh) {
			lp.gravity = (Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.CENTER_VERTICAL);
		} else if (lp.width <= dw && lp.height > dh) {
			lp.gravity = (Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.CENTER_HORIZONTAL);
		} else if(lp.width > dw && lp.height > dh){
			lp.gravity = Gravity.RELATIVE_LAYOUT_DIRECTION;
		} else if(lp.width < dw && lp.height < dh){
			lp.gravity = Gravity.CENTER;
		}

		//宽度大于容器宽度，左对齐显示，垂直居中显示，高度大于容器高度，向上顶部对齐显示（只要不靠下就可以）水平居中显示

		surfaceFrame.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("MediaPlayerVLC", " -> surfaceChanged");
		if (libVlc != null) {
			// Runs on every surface change, including the one setFixedSize causes, so LibVLC
			// always draws to the current surface.
			libVlc.attachSurface(holder.getSurface(), this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("MediaPlayerVLC", " -> surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("MediaPlayerVLC", " -> surfaceDestroyed");
		if (libVlc != null) {
			// Detaches so LibVLC stops drawing to a surface that is going away.
			libVlc.detachSurface();
		}

	}

	public void setCompletionListener(PlaybackCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setCallback(PlayerCallback callback) {
		this.callback = callback;
	}

	private PlayerCallback callback;

	/**
	 * Called from eventHandler when LibVLC reports playing or an error.
	 */
	public interface PlayerCallback {
		void onPlaying();
		void onError();
	}

	/**
	 * Redoes the constructor's setup with the given view and context, registers events again, then
	 * plays mediaPath from the position. The ms value passed in is divided by 1000, e.g. 83500
	 * becomes 83.
	 */
	public void resume(long time, SurfaceView surfaceView, Context context) {
		this.context = context;
		this.surfaceView = surfaceView;
		this.surfaceHolder = this.surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);// 设置视频格式
		parentLayout = (FrameLayout) surfaceView.getParent();
		surfaceHolder.addCallback(this);
		containerWidth = MediaPlayerManager.getInstance().getScreenWidth();
		containerHeight = MediaPlayerManager.getInstance().getScreenHeight();
		if (containerWidth * containerHeight == 0
				|| containerWidth < containerHeight) {
			// 如果容器的宽高为零，或者竖屏状态，则当成横屏处理（横竖屏可能存在切换）。
			MediaPlayerManager.getInstance().init(this.context.getApplicationContext());
			containerWidth = MediaPlayerManager.getInstance().getScreenWidth();
			containerHeight = MediaPlayerManager.getInstance().getScreenHeight();
			Log.e("MediaPlayerVLC", "playerWidth=" + containerWidth + ", playerWidth=" + containerWidth);
		}
		// 初始化vlc播放器对象
		try {
			initLibVlc();
		} catch (LibVlcException e) {
			Log.e("MediaPlayerVLC", "vlc init error");
			e.printStackTrace();
		}
		libVlc.playMRL(mediaPath, time/1000);

	}
}
