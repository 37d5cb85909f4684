/*
 * Starts ExtensionService and finishes at once without showing anything.
 */
package com.zalvafen.tv189.cwext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(StartServiceActivity.this, ExtensionService.class));
		finish();
	}

}
