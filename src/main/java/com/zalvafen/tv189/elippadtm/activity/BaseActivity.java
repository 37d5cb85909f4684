/*
 * Builds every screen from one base layout with a title bar, a content area and a bottom bar.
 * onCreate inflates that layout, looks up the bars and applies the stored visibility flags.
 * Subclasses then put their own layout into the content area with setContentLayout and adjust the
 * title text, background and bars. Destroyed activities are removed from the app-wide list kept by
 * ElipApp.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

/**
 * 带标题栏（返回键、标题、标题按钮）和底栏的界面基类，界面内容由setContentLayout放入中间区域。
 * 全屏与各栏的显示可在super.onCreate之前设置。
 */
public class BaseActivity extends com.zalvafen.tv189.elipcomlib.activity.BaseActivity {
	/**
	 * Read only in onCreate, so setFullScreen has an effect only when called before
	 * super.onCreate.
	 */
	private boolean fullScreen = true;
	private boolean titleBarVisible = true;
	private boolean backVisible = true;
	private boolean titleButtonVisible = true;
	private boolean bottomBarVisible = true;

	/** 基类布局的根 */
	protected View baseView;
	private View titleBar;
	private View backButton;
	private TextView titleText;
	private View titleButton;
	private View bottomBar;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		baseView = findViewById(R.id.root_linLyt);
		titleBar = findViewById(R.id.base_linLyt);
		backButton = findViewById(R.id.baseBack_imgv);
		titleText = (TextView) findViewById(R.id.baseTitle_tv);
		titleButton = findViewById(R.id.baseTitle_btn);
		bottomBar = findViewById(R.id.baseBottom_linLyt);
		contentLayout = (LinearLayout) findViewById(R.id.baseContent_linLty);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
		// Applies flags that setters stored before the views existed.
		applyBars();
	}

	@Override
	protected void onDestroy() {
		ElipApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 把界面内容放入基类布局的内容区
	 */
	public void setContentLayout(int layoutId) {
		// Clearing first makes repeated calls replace the content instead of stacking it.
		contentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutId, contentLayout);
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setTitleBarVisible(boolean visible) {
		titleBarVisible = visible;
		applyBars();
	}

	public void setBackVisible(boolean visible) {
		backVisible = visible;
		applyBars();
	}

	public void setTitleButtonVisible(boolean visible) {
		titleButtonVisible = visible;
		applyBars();
	}

	public void setBottomBarVisible(boolean visible) {
		bottomBarVisible = visible;
		applyBars();
	}

	public void setTitleBackground(int resId) {
		// The title setters use views found in onCreate and need it to have run.
		titleBar.setBackgroundResource(resId);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	/**
	 * 登录成功进入主界面时要一并关闭的界面
	 */
	public void addActivity(Activity activity) {
		ElipApp.getInstance().addActivity(activity);
	}

	/**
	 * 返回键（标题栏的返回或界面内的返回）：关闭界面
	 */
	public void onBackClick(View view) {
		finish();
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void applyBars() {
		// Before onCreate the views are not found yet; the flags are kept and applied at the end
		// of onCreate.
		if (titleBar != null) {
			titleBar.setVisibility(titleBarVisible ? View.VISIBLE : View.GONE);
			// The back and title buttons turn INVISIBLE, so the title keeps its place; the bars
			// turn GONE and free their space.
			backButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
			titleButton.setVisibility(titleButtonVisible ? View.VISIBLE : View.INVISIBLE);
			bottomBar.setVisibility(bottomBarVisible ? View.VISIBLE : View.GONE);
		}
	}
}
