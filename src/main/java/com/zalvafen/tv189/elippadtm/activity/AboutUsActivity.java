/*
 * Shows the app version and routes to the help manual, upgrade check and factory reset screens.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvafen.tv189.pearson.R;

/**
 * 关于我们：软件版本、帮助手册、检查更新、恢复出厂设置
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These calls come after super.onCreate, since the title views exist only then.
		setTitleBackground(R.drawable.tittle_orange);
		setTitleText(R.string.treasure_aboutus);
		setTitleButtonVisible(false);
		setBottomBarVisible(false);
		setContentLayout(R.layout.activity_about_us);
		// If the package info lookup fails, the version view keeps its layout text.
		try {
			((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.software_version_number)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// All three entries share this activity's onClick, which routes by view id.
		findViewById(R.id.about_help_tv).setOnClickListener(this);
		findViewById(R.id.about_upgrade_tv).setOnClickListener(this);
		findViewById(R.id.about_reset_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_help_tv:
			startActivity(new Intent(this, HelpManualActivity.class));
			break;
		case R.id.about_upgrade_tv:
			// The upgrade screen receives an app id and this package's name as extras.
			startActivity(new Intent(this, CheckAppsUpgradeActivity.class).putExtra("app_id", "YOUR_SOFTWARE_APP_ID")
					.putExtra("app_package_name", getPackageName()));
			break;
		case R.id.about_reset_tv:
			startActivity(new Intent(this, FactoryRestActivity.class));
			break;
		default:
			break;
		}
	}
}
