/*
 * Full-screen video screen that reads a MediaPlayBean from the launching intent, turns its path
 * into an http(s) or file URL and plays it through VlcPlayer on the layout's SurfaceView. A
 * runnable polls the position every 100 ms into the seek bar and time label, and user drags seek
 * back, both in milliseconds. Tapping the frame toggles the control bar, which hides itself 5 s
 * later while playing. onResume starts fresh when no position is saved, otherwise resumes at the
 * position onPause saved before stopping the player.
 */
package com.zalvafen.tv189.elipcomlib.MediaPlayer;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.beans.MediaPlayBean;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.util.DateUtil;

import java.io.File;

/**
 * 自定义播放器，支持视频的播放
 */
public class MediaPlayerActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, VlcPlayer.PlayerCallback {

	public static String EXTRA_VIDEO_URL = "VIDEO_URL";

	private static final String TAG = MediaPlayerActivity.class.getSimpleName();
	/**
	 * vlc播放器视频显示类
	 */
	private SurfaceView surfaceView;
	/**
	 * 视频播放进度条
	 */
	private SeekBar seekBar;

	/**
	 * 底部播放条
	 */
	private View controlsLayout;
	/**
	 * 播放条的显示与隐藏的标志
	 */
	private boolean controlsVisible;
	/**
	 * 播放按钮
	 */
	private ToggleButton playButton;
	/**
	 * 显示播放时间
	 */
	private TextView textTime;
	/**
	 * 显示视频总时间
	 */
	private TextView totalTime;

	/**
	 * 视频总时间
	 */
	private int duration;
	/**
	 * 播放地址
	 */
	private String mediaUrl;

	private String defaultUrl = "http://video.example/mobi/vod/ts01/st03/SU3-Chant.3gp";
	
	
	/**
	 * vlc视频播放类的包装类
	 */
	private VlcPlayer player = null;
	long lastPosition = 0;
	/**
	 * 恢复播放时的起始位置
	 */
	private long playingTime = 0;

	private String httpPrefix = "http:";
	private String httpsPrefix = "https:";

	Handler handler = new Handler();
	/**
	 * Re-posts itself every 100 ms while a player exists, even when paused, so only
	 * removeCallbacks ends it. Progress is in ms, matching the max set in onPlaying; the label
	 * shows seconds, e.g. 83500 ms becomes 83.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (player != null) {
				if (player.isPlaying()) {
					int time = (int) player.getCurrentPosition();
					Log.i(TAG, "===texttime===" + time);
					seekBar.setProgress(time);
					textTime.setText(DateUtil.getTimeBySecond(time / 1000));
				}
				handler.postDelayed(progressRunnable, 100);
			}

		}
	};


	Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			// Goes through hideHandler so the hide check runs as a message on that handler's
			// thread.
			hideHandler.sendEmptyMessage(1);

		}
	};
	Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Hides only while playing, so controls shown on pause stay up.
				if (player.isPlaying()) {
					hideControls();
					controlsVisible = false;
				}

			}
			super.handleMessage(msg);
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏显示
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before initViews looks up its views, and setupSurface needs
		// surfaceView from initViews.
		setContentView(R.layout.media_player);
		initViews();
		setupSurface();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		surfaceView = (SurfaceView) findViewById(R.id.videoView);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		textTime = (TextView) findViewById(R.id.textTime);
		totalTime = (TextView) findViewById(R.id.tatalTime);
		findViewById(R.id.view2).setOnClickListener(this);
		findViewById(R.id.view3).setOnClickListener(this);
		findViewById(R.id.frameLayout).setOnClickListener(this);
		playButton = (ToggleButton) findViewById(R.id.player_overlay_play);
		playButton.setOnClickListener(this);
		controlsLayout = findViewById(R.id.linearLayout);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * setup MediaPlayer surfaceview
	 */
	private void setupSurface() {
		surfaceView.setKeepScreenOn(true);
		// Older releases need push buffers for a surface fed by a native decoder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	private void startPlayback() {
		MediaPlayBean mediaPlayBean = getIntent().getBundleExtra(
				"MediaPlayBean").getParcelable("MediaPlayBean");
		player = new VlcPlayer(this, surfaceView);
		player.setCallback(this);
		player.setCompletionListener(new PlaybackCompletionListener() {
			@Override
			public void onCompletion() {
				finish();
			}
		});
		if (!TextUtils.isEmpty(mediaPlayBean.getPath())) {
			if (mediaPlayBean.getPath().contains(httpPrefix)
					|| mediaPlayBean.getPath().contains(httpsPrefix)) {
				// 播放网络视频
				mediaUrl = mediaPlayBean.getPath();
			} else {
				if (!new File(mediaPlayBean.getPath()).exists()) {
					ToastUtils.showToast(MediaPlayerActivity.this,
							getResources().getString(R.string.file_not_found));
					finish();
					return;
				}
				// 播放本地视频
				mediaUrl = "file:///" + mediaPlayBean.getPath();
			}
			player.setMediaPath(mediaUrl);
			player.playMedia();
			// Polling starts only after playback has been requested.
			handler.post(progressRunnable);
			Log.i(TAG, "mediaPlayBean.getPath(ok))");
		} else {
			ToastUtils.showToast(MediaPlayerActivity.this, getResources()
					.getString(R.string.file_not_found));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onpause", "onResume() isStopVLC: " + stopped
				+ " mPlayingTime: " + playingTime);

		// A saved position means onPause stopped an existing player, so it is reused.
		if (playingTime != 0) {
			resumePlayback();
		} else {
			if (stopped) {
				stopped = false;
			}
			startPlayback();
		}
	}

	private void resumePlayback() {
		if (player != null) {
			// Position goes in ms; VlcPlayer.resume divides it by 1000.
			player.resume(playingTime, surfaceView, this);
			handler.post(progressRunnable);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart()");
	}

	/**
	 * Set true by every stop path: pause, the two exit views and playback errors.
	 */
	private boolean stopped;

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("onpause", "onPause()");
		// Saves and stops when the player has not already been stopped, or when a resumed session
		// (nonzero playingTime) is paused again.
		if (!stopped || playingTime != 0) {

			playingTime = player.getCurrentPosition();

			if (player != null) {
				player.stop();
				surfaceView.setKeepScreenOn(false);
				stopped = true;
				if (progressRunnable != null) {
					// Stops both loops so nothing polls a stopped player or hides controls in the
					// background.
					handler.removeCallbacks(progressRunnable);
				}
				if (hideRunnable != null) {
					hideHandler.removeCallbacks(hideRunnable);
				}
			}

		}
		Log.i("onpause", "mPlayingTime" + playingTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		player.stop();
		if (progressRunnable != null) {
			handler.removeCallbacks(progressRunnable);
		}
		if (hideRunnable != null) {
			hideHandler.removeCallbacks(hideRunnable);
		}
	}

	/**
	 * The runnable's setProgress calls arrive with fromUser false, so only real drags seek and no
	 * loop forms. Progress is ms because the max is the duration in ms.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (player != null) {
			if (fromUser) {
				// 由于用户拖动seekbar的进度条引起的进度刷新
				player.seek(progress);
				textTime.setText(DateUtil.getTimeBySecond(progress / 1000));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both views exit: stop playback, mark stopped, close the screen.
		case R.id.view2:
		case R.id.view3:
			if (player != null) {
				player.stop();
				stopped = true;
			}
			finish();
			break;
		case R.id.frameLayout:
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlsLayout
					.getLayoutParams();
			// Matches the bar to the last video width VlcPlayer worked out; it is 0 before the
			// first layout pass.
			params.width = VlcPlayer.getScaledWidth();
			controlsLayout.setLayoutParams(params);
			if (!controlsVisible) {
				showControls();
				controlsVisible = true;
			} else {
				hideControls();
				controlsVisible = false;
			}
			break;
		case R.id.player_overlay_play:
			if (player != null) {
				// Pausing shows the controls, and the pending hide then does nothing because
				// playback is paused. Resuming hides them at once.
				if (player.isPlaying()) {
					Log.i(TAG, "mMediaPlayerVLC.isPlaying()");
					showControls();
					player.pause();
				} else {
					player.play();
					hideControls();
				}

			}
			break;

		}
	}

	private void showControls() {
		controlsLayout.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		// isShown is true only when every ancestor is visible too; each call posts another 5000 ms
		// hide.
		if (controlsLayout.isShown()) {
			hideHandler.postDelayed(hideRunnable, 5000);
		}
	}

	private void hideControls() {
		controlsLayout.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPlaying() {
		// Length is in ms; it becomes the seek bar max so progress and position use the same unit.
		duration = (int) player.getLength();
		Log.i(TAG, "===tTime===" + duration);
		totalTime.setText(DateUtil.getTimeBySecond(duration / 1000));
		seekBar.setMax(duration);
	}

	@Override
	public void onError() {
		Log.i(TAG, "fail()");

		// Stops and marks stopped but leaves the screen open.
		if (player != null) {
			player.stop();
			stopped = true;
		}
	}

}
