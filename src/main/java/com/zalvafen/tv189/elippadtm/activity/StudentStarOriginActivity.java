/*
 * Shows the star origin screen: four explanation texts and a back label are set in the app's
 * shared typeface, and tapping the back area closes the activity. onCreate sets the layout before
 * initViews because the view lookups need it.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

public class StudentStarOriginActivity extends BaseActivity
{

	private LinearLayout backButton;
	
	private TextView originText1,originText2,originText3,originText4,backText;

	
	/**
	 * Shared click handler that finishes the activity for the back area and ignores any other view
	 * id.
	 */
	View.OnClickListener backClickListener	= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.ll_student_star_origin_back:
				StudentStarOriginActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_origin_layout);
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		originText1 = (TextView)findViewById(R.id.tv_origin_1);
		originText2 = (TextView)findViewById(R.id.tv_origin_2);
		originText3 = (TextView)findViewById(R.id.tv_origin_3);
		originText4 = (TextView)findViewById(R.id.tv_origin_4);

		// 设置字体
		originText1.setTypeface(ElipApp.getInstance().getTypeface());
		originText2.setTypeface(ElipApp.getInstance().getTypeface());
		originText3.setTypeface(ElipApp.getInstance().getTypeface());
		originText4.setTypeface(ElipApp.getInstance().getTypeface());

		backText = (TextView)findViewById(R.id.tv_student_star_origin_back);
		backText.setTypeface(ElipApp.getInstance().getTypeface());
		backButton = (LinearLayout)findViewById(R.id.ll_student_star_origin_back);
		// Only the enclosing back layout gets the listener; the back label itself only receives
		// the typeface.
		backButton.setOnClickListener(backClickListener);
	}

}
