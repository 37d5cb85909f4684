package com.zalvafen.tv189.elippadtm.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 引导提示：全屏透明层上，在目标控件旁显示一段提示布局，点击任意处关闭
 */
public class BookTipView extends Dialog {
	private Activity activity;
	private FrameLayout container;
	private View anchor;
	private View tipView;
	private TipLayoutCallback callback;

	public BookTipView(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;
		container = new FrameLayout(activity);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(container);
	}

	public BookTipView addTip(int anchorId, int layoutId, TipLayoutCallback callback) {
		return anchorTo(activity.findViewById(anchorId), layoutId, callback);
	}

	public BookTipView anchorTo(View anchor, int layoutId, TipLayoutCallback callback) {
		this.anchor = anchor;
		this.callback = callback;
		container.removeAllViews();
		tipView = LayoutInflater.from(activity).inflate(layoutId, container, false);
		container.addView(tipView);
		return this;
	}

	@Override
	public void show() {
		if (tipView != null && callback != null) {
			RectF rect = new RectF();
			if (anchor != null) {
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				rect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
			}
			TipPosition position = new TipPosition();
			callback.layout(rect.left, activity.getResources().getDisplayMetrics().heightPixels, rect, position);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipView.getLayoutParams();
			params.leftMargin = (int) position.left;
			params.topMargin = (int) position.top;
			tipView.setLayoutParams(params);
		}
		super.show();
	}

	/**
	 * 提示布局左上角在屏幕上的位置
	 */
	public static class TipPosition {
		public float left;
		public float top;
	}

	/**
	 * 根据目标控件的位置计算提示布局的位置
	 */
	public interface TipLayoutCallback {
		void layout(float anchorLeft, float screenHeight, RectF anchorRect, TipPosition position);
	}
}
