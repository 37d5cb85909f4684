/*
 * Account settings menu: the head entry opens its own screen, while the password, phone and class
 * entries all open UpdateActivity.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvafen.tv189.pearson.R;

/**
 * 账号设置：修改头像与资料、密码、手机号、学校班级
 */
public class AccountSetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title setup follows super.onCreate, once the base layout and its views exist.
		setTitleBackground(R.drawable.tittle_orange);
		setTitleText(R.string.treasure_account);
		setTitleButtonVisible(false);
		setBottomBarVisible(false);
		setContentLayout(R.layout.activity_account_set);
		// Every entry is routed through onClick by view id.
		findViewById(R.id.account_head_tv).setOnClickListener(this);
		findViewById(R.id.account_pwd_tv).setOnClickListener(this);
		findViewById(R.id.account_phone_tv).setOnClickListener(this);
		findViewById(R.id.account_class_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_head_tv:
			startActivity(new Intent(this, UpdateUserHeadActivity.class));
			break;
		case R.id.account_pwd_tv:
			startUpdate(R.string.updatepwd);
			break;
		case R.id.account_phone_tv:
			startUpdate(R.string.updatephone);
			break;
		case R.id.account_class_tv:
			startUpdate(R.string.changaClass);
			break;
		default:
			break;
		}
	}

	/**
	 * The three update entries differ only in the localized string passed as the "title" extra.
	 */
	private void startUpdate(int titleId) {
		startActivity(new Intent(this, UpdateActivity.class).putExtra("title", getString(titleId)));
	}
}
