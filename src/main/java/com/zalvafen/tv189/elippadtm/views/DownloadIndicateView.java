package com.zalvafen.tv189.elippadtm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvafen.tv189.pearson.R;

/**
 * 书架上的后台下载指示：16 下载完成，32 下载中（显示进度），64 空闲
 */
public class DownloadIndicateView extends TextView {
	private int state = 64;
	private int progress;

	public DownloadIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		refresh();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		refresh();
	}

	public void setVisibleState(int visibility) {
		setVisibility(visibility);
	}

	public void refresh() {
		if (state == 16) {
			setText(R.string.download_indicate_done);
		} else {
			setText(getContext().getString(R.string.download_indicate_progress, progress));
		}
	}
}
