/*
 * Provides a dialog service base that shows content in a shared full-screen layout with a header
 * holding a back button, a title and a replaceable content area. initDialog inflates that layout
 * and caches its views, so the setters and inflateContent may be called only after it has run.
 * Subclasses call super.initDialog first and then fill in the title, background and content.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.tv189.pearson.R;

public class BaseDialogService extends DialogService {
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout rootLayout;
	private RelativeLayout baseLayout;
	private LinearLayout contentLayout;

	@Override
	public void onCreate() {
		super.onCreate();
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
	}

	@Override
	public void initDialog(ThemedDialog dialog, Bundle savedInstanceState) {
		super.initDialog(dialog, savedInstanceState);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Hides the navigation bar in sticky immersive mode, so it comes back only briefly after a
		// swipe.
		lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		dialog.getWindow().setAttributes(lp);

		dialog.setContentView(R.layout.activity_base);

		rootLayout = (LinearLayout) dialog.findViewById(R.id.root_linLyt);
		baseLayout = (RelativeLayout) dialog.findViewById(R.id.base_linLyt);
		backButton = (ImageView) dialog.findViewById(R.id.baseBack_imgv);
		titleView = (TextView) dialog.findViewById(R.id.baseTitle_tv);
		contentLayout = (LinearLayout) dialog
				.findViewById(R.id.baseContent_linLty);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClicked(v);
			}
		});
		PackageManager m = getApplicationContext().getPackageManager();
		try {
			m.getPackageInfo(getApplicationContext()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Clears the content area first, so each call replaces the earlier content instead of stacking
	 * on it.
	 */
	public void inflateContent(int layoutId) {
		contentLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutId, contentLayout);
	}

	protected void setHeaderEnabled(boolean headerEnabled) {

	}

	protected void setBackgroundRes(int resid) {
		// Zero or negative ids are ignored and the current background stays.
		if (resid > 0) {
			baseLayout.setBackgroundResource(resid);
		}
	}

	protected void onBackClicked(View v) {
		// Routes the header's back button through the dialog's own back handling, so subclass key
		// rules apply to it too.
		getDialog().onBackPressed();
	}

	protected void setTitleRes(int titleId) {
		titleView.setText(titleId);
	}

	protected void setBackVisible(boolean visible) {
		if (visible) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes up no space in the header.
			backButton.setVisibility(View.GONE);
		}
	}
}
