/*
 * Checks a given package against the server for app upgrades and, once the user confirms, hands
 * the resulting install, update and uninstall lists to the upgrade dialog service. onCreate reads
 * the target app id and package name, looks up the installed version, and asks the main-thread
 * handler to start that service in forced mode. onStart then queues a poll that waits until the
 * service instance exists before sending the version check. The response is sorted into three
 * groups and summarized on screen. The button click routes the groups back through the handler to
 * the service, which runs the upgrade itself.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.mod.AppUpgradeMod;
import com.zalvafen.tv189.elippadtm.mod.account.UpgradeRequests;
import com.zalvafen.tv189.elippadtm.service.AppsUpgradingDialogService;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

public class CheckAppsUpgradeActivity extends BaseActivity implements
		View.OnClickListener {
	/** 是否来自我的小课件 */
	public static String fromCourseWareKey = "from_course_ware";

	/** 是否已经发起检查更新请求 */
	private boolean started = false;
	/** 应用更新类型列表<br>
	 * array[0]为新安装应用<br>
	 * array[1]为提示更新应用<br>
	 * array[2]为卸载应用<br>*/
	private ArrayList<AppInfoEntity>[] appGroups = null;
	/**
	 * Installed package of the target app. Its versionName is sent with the check request, or
	 * "0.0.0" when the package is not installed.
	 */
	PackageInfo packageInfo = null;
	/** 更新信息展现地方 */
	private TextView upgradeInfoText;
	/** 更新按钮 */
	private Button upgradeButton;
	/** 有新版本RelativeLayout */
	private RelativeLayout newVersionLayout;
	/** 正在检查RelativeLayout */
	private RelativeLayout checkingLayout;

	private UpgradeRequests upgradeChecker = new UpgradeRequests();
	/**
	 * Created in onCreate; turns the server's app list into the three-element group array.
	 */
	private AppUpgradeMod appAnalyzer;
	/** 应用ID */
	private String appId;
	/** 应用包名 */
	private String packageName;
	/** 是否来自我的课件 */
	private boolean fromCourseWare;

	/**
	 * Created on the main thread, so every message runs there. Message 0 polls for the service and
	 * sends the check, 1 starts the service in forced mode, and 2 hands over the groups and starts
	 * the upgrade.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (AppsUpgradingDialogService.getInstance() == null) {
					// Message 1 starts the service asynchronously, so its singleton may not exist
					// yet; retry every 500 ms until it does.
					handler.sendEmptyMessageDelayed(0, 500);
				} else {
					upgradeChecker.checkAppsUpgrade(appId,
							packageInfo.versionName, new HttpRequest.OnResponseListener() {
								@Override
								public void responseError(Response error) {
									// The request can complete after the user has left; in that
									// case skip the toast and finish.
									if (!isFinishing()) {
										showToastAndFinish(R.string.checkUpgradeNetworkError);
									}
								}

								@Override
								public void responseSuccess(Object response) {
									handleUpgradeResponse((ResponseInfo<ArrayList<AppInfoEntity>>) response);
								}

								public void handleUpgradeResponse(
										ResponseInfo<ArrayList<AppInfoEntity>> response) {
									// A null response, or an info list of size zero, means nothing
									// needs changing.
									if (response == null || (response
													.getInfo() != null && response
													.getInfo().size() <= 0)) {
										// 已经是最新版本
										if (!isFinishing()) {
											showToastAndFinish(R.string.alreadyNewestVersion);
										}
									} else {

										// analyzeApps splits the server list using this activity
										// as context, following the index layout documented on
										// appGroups.
										appGroups = appAnalyzer
												.analyzeApps(
														CheckAppsUpgradeActivity.this,
														response.getInfo());

										if (appGroups != null
												&& appGroups.length == 3) {
											// Builds one count line per non-empty group, each
											// ending in the line break Html.fromHtml yields for a
											// br tag. For example, 2 new installs and 1 update
											// give two lines and no uninstall line.
											String upgradeInfo = "";
											if (appGroups[0].size() > 0) {
												upgradeInfo += String.format(
														getString(R.string.hasAppsNewInstall),
														appGroups[0].size());
												upgradeInfo += Html
														.fromHtml("<br/>");
											}
											if (appGroups[1].size() > 0) {
												upgradeInfo += String.format(
														getString(R.string.hasAppsUpdate),
														appGroups[1].size());
												upgradeInfo += Html
														.fromHtml("<br/>");
											}
											if (appGroups[2].size() > 0) {
												upgradeInfo += String.format(
														getString(R.string.hasAppUninstall),
														appGroups[2].size());
												upgradeInfo += Html
														.fromHtml("<br/>");
											}
											// All three groups empty after analysis is treated
											// like an up-to-date response.
											if (TextUtils
													.isEmpty(upgradeInfo)) {
												// 已经是最新版本
												showToastAndFinish(R.string.alreadyNewestVersion);
											} else {
												// 显示更新信息
												upgradeInfoText
														.setText(upgradeInfo);
												setNewVersionVisible(true);
											}
										} else {
											// Anything other than a three-element array is
											// reported as an internal error instead of being
											// shown.
											showToastAndFinish(R.string.checkUpgradeInternalError);
										}
									}
								}
							});
				}
				break;

			case 1:
				/* 以强制更新方式启动升级服务 */
				Intent pop = new Intent(CheckAppsUpgradeActivity.this,
						AppsUpgradingDialogService.class);
				pop.putExtra("is_force", true);
				startService(pop);
				break;

			case 2:
				// Repeats the guard because this message may run 500 ms after onClick checked the
				// groups.
				if (appGroups != null && appGroups.length >= 3) {
					AppsUpgradingDialogService.getInstance().applyAppLists(
							appGroups[0], appGroups[1], appGroups[2]);
					AppsUpgradingDialogService.getInstance().showDialog();
					AppsUpgradingDialogService.getInstance().startUpgrade(0);
					/* 如果从课件中检查更新，则不等待安装完成直接结束 */
					if (fromCourseWare) {
						finish();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appAnalyzer = new AppUpgradeMod();
		setContentLayout(R.layout.activity_setting_check_appupgrade);
		bindViews();
		setNewVersionVisible(false);
		appId = getIntent().getStringExtra("app_id");
		packageName = getIntent().getStringExtra("app_package_name");
		fromCourseWare = getIntent().getBooleanExtra(fromCourseWareKey, false);
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = new PackageInfo();
			packageInfo.versionName = "0.0.0";
			e.printStackTrace();
		}
		// Starting the service here, before onStart queues message 0, gives the poll in message 0
		// an instance to wait for.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!started) {
			started = true;
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	private void bindViews() {
		upgradeInfoText = (TextView) findViewById(R.id.upgrade_info_tv);
		upgradeButton = (Button) findViewById(R.id.upgreade_button);
		newVersionLayout = (RelativeLayout) findViewById(R.id.new_version_layout);
		checkingLayout = (RelativeLayout) findViewById(R.id.checking_layout);
		upgradeButton.setOnClickListener(this);
	}

	/**
	 * 设置新版本RelativeLayout visibility
	 * 
	 * @param visiable
	 *            boolean isVisiable
	 * */
	private void setNewVersionVisible(boolean visiable) {
		newVersionLayout
				.setVisibility(visiable ? View.VISIBLE : View.GONE);
		// Exactly one of the two panels is visible: the result panel or the checking panel.
		checkingLayout
				.setVisibility(visiable ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Without analyzed groups the click only closes the screen. When the service is not
		// running it is started first, and the hand-over is delayed 500 ms so its instance can
		// appear.
		if (appGroups != null && appGroups.length == 3) {
			if (AppsUpgradingDialogService.getInstance() == null) {
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessageDelayed(2, 500);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
		// Closes this screen on every click. Queued handler messages still run afterwards on the
		// main looper because nothing removes them.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppsUpgradingDialogService.getInstance() != null) {
			// A service status of 1000 makes both the service and this screen finish when the user
			// comes back here.
			if (AppsUpgradingDialogService.getInstance().getStatus() == 1000) {
				AppsUpgradingDialogService.getInstance().finish();
				finish();
			}
		}
	}

	/**
	 * Ends every path of the check that does not show results.
	 */
	private void showToastAndFinish(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
		this.finish();
	}
}
