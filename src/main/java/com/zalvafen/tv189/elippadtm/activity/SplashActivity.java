/*
 * Activity that only runs the base class setup and adds nothing of its own.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.os.Bundle;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
