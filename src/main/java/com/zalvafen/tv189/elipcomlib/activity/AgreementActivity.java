/*
 * Inflates the agreement screen and wires its back image to finish the activity; the title view is
 * looked up, but its text is left as the layout gives it.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.pearson.R;

public class AgreementActivity extends BaseActivity {
	ImageView backButton;
	TextView titleView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		backButton = (ImageView)findViewById(R.id.baseBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.Title_tv);
	}
	
}
