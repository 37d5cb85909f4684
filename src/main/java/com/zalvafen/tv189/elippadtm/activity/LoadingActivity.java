/*
 * Splash screen that makes sure a server host is known and that the login state has settled, then
 * sends the user to the login screen if needed. With no host yet, it listens for the SET_HOST
 * broadcast, starts or restarts the user manager service's flow, and fetches the host config on a
 * worker thread. requestHost applies the host and sends SET_HOST, which the receiver turns into a
 * single checkStateAndLogin call. With a host already set, it restarts the flow, checks the login
 * state at once and sends the report-log broadcast. checkStateAndLogin unpacks bundled web
 * archives to external storage before it polls the login state.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.utils.ArchiveUtils;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.Md5Checker;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.HostConfig;
import com.zalvafen.tv189.elippadtm.mod.account.LoginDao;
import com.zalvafen.tv189.elippadtm.receiver.ReporterLocalData;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.File;
import java.io.IOException;

public class LoadingActivity extends BaseActivity {

    /**
     * Unregisters itself before doing anything else, so only the first SET_HOST starts a check.
     * Any later delivery finds it already unregistered, gets IllegalArgumentException and returns.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    try {
		LoadingActivity.this.unregisterReceiver(receiver);
	    } catch (IllegalArgumentException e) {
		return; // a SET_HOST queued before the first one unregistered us
	    }
	    checkStateAndLogin();
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitleBarVisible(false);
	setContentLayout(R.layout.activity_loading);
	if (ElipRequestUrlBuilder.getInstance().getUrlHost() == null) {
	    // 34: logged in
	    if (UserMgrService.getInstance() == null || UserMgrService.getInstance().getLoginState() != 34) {

		// The receiver is registered only when the service is absent or not in state 34. An
		// already logged-in user therefore never waits for SET_HOST, and this branch never reaches
		// checkStateAndLogin.
		Log.e("mKeeper.getState()", "onCreate1111");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalvafen.tv189.SET_HOST");
		registerReceiver(receiver, filter);
	    }
	    // A missing service is started with force_restart set. A running service instead has its
	    // flow manager started again through start2.
	    if (UserMgrService.getInstance() == null) {
		Log.e("mKeeper.getState()", "onCreate11222");
		Intent intent = new Intent(this, UserMgrService.class);
		intent.putExtra("force_restart", true);
		startService(intent);
	    } else {
		UserMgrService.getInstance().getFlowManager().start2();
	    }

	} else {
	    Log.e("mKeeper.getState()", "onCreate11333");
	    // The host is already known here, so the flow is stopped and started again and the login
	    // check runs at once.
	    UserMgrService.getInstance().getFlowManager().stop();
	    UserMgrService.getInstance().getFlowManager().start2();
	    checkStateAndLogin();

	}
	// getHost returns its response directly, so the host request runs on a worker thread rather
	// than on the UI thread.
	if (ElipRequestUrlBuilder.getInstance().getUrlHost() == null) {
	    new Thread(new Runnable() {

		@Override
		public void run() {
		    requestHost();
		}
	    }).start();
	} else {
	    sendReportLogBroadcast();
	}

    }

    /**
     * Handles the readbook, tech and stud bundles. For each one whose index.html is missing under
     * its hidden folder, it copies the asset zip to a hidden file at the root of external storage
     * and extracts it. A failed copy is only logged, and extractArchive is still called, which
     * then finds no file or a file that fails verification.
     */
    private void unpackBundledZips() {
	File xxsFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".readbook" + File.separator + "index.html");
	File yyAppFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".tech" + File.separator + "index.html");
	File ddcFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".stud" + File.separator + "index.html");
	if (!xxsFile.exists()) {
	    try {
		FileUtils3.saveStreamToFile(Environment.getExternalStorageDirectory().getPath() + "/.readbook.zip", getResources().getAssets().open("readbook.zip"));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    extractArchive(Environment.getExternalStorageDirectory().getPath() + "/.readbook.zip");
	}
	if (!yyAppFile.exists()) {
	    try {
		FileUtils3.saveStreamToFile(Environment.getExternalStorageDirectory().getPath() + "/.tech.zip", getResources().getAssets().open("tech.zip"));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	     extractArchive(Environment.getExternalStorageDirectory().getPath() + "/.tech.zip");
	}
	if (!ddcFile.exists()) {
	    try {
		FileUtils3.saveStreamToFile(Environment.getExternalStorageDirectory().getPath() + "/.stud.zip", getResources().getAssets().open("stud.zip"));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	     extractArchive(Environment.getExternalStorageDirectory().getPath() + "/.stud.zip");
	}
    }

    /**
     * Extracts only when the file exists and Md5Checker.verify accepts its bytes. The extension
     * chooses unzip or unrar, and any other extension does nothing. Output goes to the root of
     * external storage, where unpackBundledZips looks for paths such as .readbook/index.html.
     */
    private void extractArchive(String fileName) {
	File archiveFile = new File(fileName);
	if (archiveFile.exists() && Md5Checker.verify(FileUtils3.readFileBytes(archiveFile))) {
	    try {
		if (fileName.endsWith(".zip")) {
		    ArchiveUtils.unzip(fileName, Environment.getExternalStorageDirectory().getPath());
		} else if (fileName.endsWith(".rar")) {
		    ArchiveUtils.unrar(fileName, Environment.getExternalStorageDirectory().getPath());
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// The receiver may already have unregistered itself, or may never have been registered, so
	// IllegalArgumentException is expected here and ignored.
	try {
	    unregisterReceiver(receiver);

	} catch (IllegalArgumentException e) {
	}
    }

    /**
     * On a worker thread it unpacks the bundles, then polls every 100 ms while the state is 33,
     * and gives up silently if interrupted. Any final state other than 34 or 37 closes this screen
     * and opens UserLoginActivity. With 34 or 37 nothing here leaves the screen.
     */
    public void checkStateAndLogin() {
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		// 拷贝assets文件等操作
		unpackBundledZips();
		while (UserMgrService.getInstance().getLoginState() == 33) { // 33: the stored account is still logging in
		    try {
			Thread.sleep(100);
		    } catch (InterruptedException e) {
			return;
		    }
		}
		if (UserMgrService.getInstance().getLoginState() != 34 && UserMgrService.getInstance().getLoginState() != 37) {

		    finish();
		    Intent intent = new Intent(LoadingActivity.this, UserLoginActivity.class);
		    startActivity(intent);

		}

	    }
	}).start();

    }

    /**
     * An explicit broadcast to ReporterLocalData carrying the report-log action.
     */
    public void sendReportLogBroadcast() {
	Intent intent = new Intent(this, ReporterLocalData.class);
	intent.setAction("com.zalvafen.tv189.pearson.notify.reportlog");
	sendBroadcast(intent);
    }

    /**
     * Acts only on code 0 with non-null info. It applies the host to the app, broadcasts SET_HOST
     * to wake the receiver, and sends the report-log broadcast. A null response, any other code or
     * a NetroidError leaves the host unset and the receiver still waiting.
     */
    public void requestHost() {
	try {
	    ResponseInfo<HostConfig> response = new LoginDao().getHost(null, true);
	    if (response == null)
		return;
	    HostConfig info = response.getInfo();
	    switch (response.getCode()) {
	    case 0:
		if (info != null) {
		    ElipApp.getInstance().applyHostInfo(info);
		    ElipApp.getInstance().sendBroadcast(new Intent("com.zalvafen.tv189.SET_HOST"));
		    sendReportLogBroadcast();
		}
		break;
	    default:
		break;
	    }
	} catch (NetroidError e) {
	    e.printStackTrace();
	}
    }

}
