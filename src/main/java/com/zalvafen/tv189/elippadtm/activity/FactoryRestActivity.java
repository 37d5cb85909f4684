/*
 * Factory reset screen gated by a device code. The entered text is compared with the code from
 * AppInitializer. Only a match sends the system's format-and-factory-reset request; any other
 * input shows an error toast and leaves the device untouched.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvafen.tv189.elippadtm.utils.AppInitializer;
import com.zalvafen.tv189.pearson.R;

/**
 * 恢复出厂设置
 * 
 * FactoryRestActivity
 */
public class FactoryRestActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText passwordInput;
	private Button resetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBackground(R.drawable.tittle_orange);
		setTitleText(R.string.factoryReset);
		setTitleButtonVisible(false);
		setContentLayout(R.layout.activity_setting_factory_rest);
		bindViews();
	}

	private void bindViews() {
		passwordInput = (EditText) findViewById(R.id.passwd_input_et);
		resetButton = (Button) findViewById(R.id.rest_button);
		resetButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String deviceCode = passwordInput.getText().toString();
		if (checkPassword(deviceCode)) {
			startFactoryReset();
		} else {
			Toast.makeText(this, R.string.deviceCodeErr, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private boolean checkPassword(String password) {
		// Calls equals on the device code, so the match is exact and case-sensitive.
		return AppInitializer.getInstance().getDeviceCode().equals(password);
	}

	/**
	 * 开始恢复出厂设置
	 */
	private void startFactoryReset() {
		// The action is sent explicitly to the system ExternalStorageFormatter component in the
		// "android" package through startService.
		Intent intent = new Intent("com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET");
		intent.setComponent(new ComponentName("android",
				"com.android.internal.os.storage.ExternalStorageFormatter"));
		startService(intent);
	}
}
