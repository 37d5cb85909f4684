/*
 * Receives end of playback from VlcPlayer; onCompletion does nothing unless overridden.
 */
package com.zalvafen.tv189.elipcomlib.MediaPlayer;

/**
 * 播放完成事件监听器
 */
public abstract class PlaybackCompletionListener {
	public void onCompletion(){}
}
