/*
 * Shows two rows, one for this app's installed version and one for the engine package's version,
 * and checks a server for upgrades to each. The user can then start an upgrade through
 * AppsUpgradingDialogService. Setup reads both installed versions, builds the rows, starts the
 * service and binds to it over AIDL, so progress callbacks can rewrite the row buttons. onStart
 * posts message 0 to each handler; each handler waits for the service instance, sends its check
 * and sorts the reply into three groups with AppUpgradeMod. A row click posts message 2, which
 * hands those groups to the service and starts the upgrade.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.adapter.UpgradeListAdapter;
import com.zalvafen.tv189.elippadtm.aidl.ExecuteServiceAIDL;
import com.zalvafen.tv189.elippadtm.aidl.UpgradeCallBackAIDL;
import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.entity.UpgradeEntity;
import com.zalvafen.tv189.elippadtm.mod.AppUpgradeMod;
import com.zalvafen.tv189.elippadtm.mod.account.UpgradeRequests;
import com.zalvafen.tv189.elippadtm.service.AppsUpgradingDialogService;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpgradeAndRecoverActivity extends BaseActivity {

    /**
     * Intent extra key read as a boolean in initViews; when the extra is absent, fromCourseWare is
     * false.
     */
    public static String FROM_COURSE_WARE_EXTRA = "from_course_ware";


    private boolean fromCourseWare;
    private TextView backButton;
    private TextView debugText;

    private ListView settingList;
    private RelativeLayout checkingLayout;
    private String softwareId;
    private String engineId;
    private String enginePackage;
    private String packageName;
    /**
     * Keeps the upgrade checks to one run per activity instance, although onStart runs again each
     * time the screen comes back to the foreground.
     */
    private boolean started = false;
    private AppUpgradeMod appAnalyzer;
    private UpgradeListAdapter adapter;
    /**
     * Read by remoteCallback, which checks both the reference and its target for null before
     * asking the adapter to redraw.
     */
    private WeakReference<UpgradeListAdapter> adapterRef;
    /**
     * Stays null until the software check gets a reply with three groups. Row clicks and handler
     * message 2 do nothing while it is null or has fewer entries than they require.
     */
    private ArrayList<AppInfoEntity>[] softwareGroups = null;
    private ArrayList<AppInfoEntity>[] engineGroups = null;
    /**
     * Row 0 is the software row and row 1 the engine row. These positions are the click index in
     * adapterListener and the appType in remoteCallback. Entries are changed in place, and the
     * adapter is then notified.
     */
    private List<UpgradeEntity> upgradeList = new ArrayList<>();

    /**
     * Both infos are filled in initViews, before buildUpgradeList reads their versionName. Each
     * holds "0.0.0" when its package is not installed.
     */
    private PackageInfo enginePackageInfo = null;
    private PackageInfo appPackageInfo = null;

    /**
     * Index 0 drives softwareHandler and index 1 drives engineHandler. A click does nothing until
     * that row's check has stored exactly three groups. If the service instance does not exist
     * yet, message 1 starts it and message 2 follows 500 ms later, giving the instance time to
     * appear before message 2 calls it. Otherwise message 2 is sent at once.
     */
    UpgradeListAdapter.OnItemClickListener adapterListener = new UpgradeListAdapter.OnItemClickListener() {


        @Override
        public void onItemClick(View view, int index) {

            if (index == 0) {
                if (softwareGroups != null && softwareGroups.length == 3) {
                    if (AppsUpgradingDialogService.getInstance() == null) {
                        softwareHandler.sendEmptyMessage(1);
                        softwareHandler.sendEmptyMessageDelayed(2, 500);
                    } else {
                        softwareHandler.sendEmptyMessage(2);
                    }
                }
            }
            if (index == 1) {
                if (engineGroups != null && engineGroups.length == 3) {
                    if (AppsUpgradingDialogService.getInstance() == null) {
                        engineHandler.sendEmptyMessage(1);
                        engineHandler.sendEmptyMessageDelayed(2, 500);
                    } else {
                        engineHandler.sendEmptyMessage(2);
                    }
                }
            }
        }
    };

    /**
     * A long press on the debug text opens DeveloperInfoActivity. Returning true consumes the
     * press, so no ordinary click is delivered after it.
     */
    View.OnLongClickListener debugLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.tv_debug:
                    Intent intent = new Intent();
                    intent.setClass(UpgradeAndRecoverActivity.this, DeveloperInfoActivity.class);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };

    /**
     * initViews must run before setupList, because buildUpgradeList reads the package infos that
     * initViews fills. Binding comes last, so remoteCallback finds upgradeList already holding
     * both rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(false);
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        setBackVisible(false);
        setBottomBarVisible(false);
        appAnalyzer = new AppUpgradeMod();
        setContentLayout(R.layout.activity_setting_list);
        initViews();
        setupList();
        bindUpgradeService();
    }

    /**
     * The engine check is posted at 500 ms and the software check at 1000 ms. Both still poll
     * until the service instance exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            engineHandler.sendEmptyMessageDelayed(0, 500);
            softwareHandler.sendEmptyMessageDelayed(0, 1000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in bindUpgradeService. The service was also started with
        // startService, so under Android rules it keeps running after this unbind.
        unbindService(serviceConnection);
    }

    private void setupList() {
        settingList = (ListView) findViewById(R.id.setting_listV);
        // The adapter receives the list built from upgradeList. Later the handlers and
        // remoteCallback change those entries and call notifyDataSetChanged.
        adapter = new UpgradeListAdapter(UpgradeAndRecoverActivity.this, buildUpgradeList(), adapterListener);
        settingList.setAdapter(adapter);
        adapterRef = new WeakReference<UpgradeListAdapter>(adapter);
    }

    /**
     * Appends to the upgradeList field instead of replacing it, so it must run only once
     * (setupList is its only caller). Each title is a label plus the installed versionName, for
     * example the engine label plus "0.0.0" when the engine is missing. The handlers later compare
     * titles against this exact text to decide whether to relabel a row.
     */
    private List<UpgradeEntity> buildUpgradeList() {

        upgradeList.add(new UpgradeEntity(getString(R.string.software_version_number) + appPackageInfo.versionName, "0", "", 0));

        upgradeList.add(new UpgradeEntity(getString(R.string.engine_version_number) + enginePackageInfo.versionName, "0", "", 1));

        return upgradeList;
    }

    private void setLoading(boolean isLoaded) {
        // A true argument hides the checking layout and shows the list. A false argument shows the
        // checking layout and makes the list INVISIBLE, which keeps its space in the layout.
        checkingLayout.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
        settingList.setVisibility(isLoaded ? View.VISIBLE : View.INVISIBLE);
    }

    private void initViews() {

        debugText = (TextView) findViewById(R.id.tv_debug);
        debugText.setOnLongClickListener(debugLongClickListener);

        settingList = (ListView) findViewById(R.id.setting_listV);

        checkingLayout = (RelativeLayout) findViewById(R.id.checking_layout);

        Typeface typeface = ElipApp.getInstance().getTypeface();
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setTypeface(typeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The checking layout stays visible until a check reply calls setLoading(true). A failed
        // request or an internal grouping error leaves it showing.
        setLoading(false);

        engineId = "104020210192";
        enginePackage = "air.ps.engine";
        softwareId = "YOUR_SOFTWARE_APP_ID";
        packageName = getApplicationContext().getPackageName();
        fromCourseWare = getIntent().getBooleanExtra(FROM_COURSE_WARE_EXTRA, false);

        // When a package lookup fails, a blank PackageInfo with versionName "0.0.0" is used
        // instead. The row title and the upgrade request then still have a version string.
        try {
            enginePackageInfo = getPackageManager().getPackageInfo(enginePackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            enginePackageInfo = new PackageInfo();
            enginePackageInfo.versionName = "0.0.0";
            e.printStackTrace();
        }
        try {
            appPackageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            appPackageInfo = new PackageInfo();
            appPackageInfo.versionName = "0.0.0";
            e.printStackTrace();
        }
        // Message 1 starts the service from both handlers here, so the instance may already exist
        // when onStart's message 0 polls for it.
        engineHandler.sendEmptyMessage(1);
        softwareHandler.sendEmptyMessage(1);
    }

    /**
     * The engine and software checks each use their own UpgradeRequests instance.
     */
    private UpgradeRequests engineChecker = new UpgradeRequests();
    // 0: check for upgrades, 1: start the upgrade service, 2: pass the app lists to the service
    @SuppressLint("HandlerLeak")
    private Handler engineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The check waits for the service instance and re-posts itself every 500 ms
                    // until AppsUpgradingDialogService.getInstance() returns non-null.
                    if (AppsUpgradingDialogService.getInstance() == null) {
                        engineHandler.sendEmptyMessageDelayed(0, 500);
                        break;
                    }
                    // Sends the engine id with the installed engine version, which is "0.0.0" when
                    // the engine is not installed.
                    engineChecker.checkAppsUpgrade(engineId, enginePackageInfo.versionName, new HttpRequest.OnResponseListener() {
                        @Override
                        public void responseSuccess(Object o) {
                            handleInfo((ResponseInfo) o);
                        }

                        public void handleInfo(ResponseInfo<ArrayList<AppInfoEntity>> softwareUpgrades) {
                            // Replies that arrive after finish() are dropped, so no toast or view
                            // update touches a closing screen.
                            if(isFinishing()){
                                return;
                            }
                            // A null reply, or a reply with an empty list, counts as up to date. A
                            // reply whose list is null is not caught here and goes on to
                            // analyzeApps.
                            if (null == softwareUpgrades || (softwareUpgrades.getInfo() != null && softwareUpgrades.getInfo().size() <= 0)) {

                                Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.engineName) + getResources().getString(R.string.alreadyNewestVersion), Toast.LENGTH_SHORT).show();
                                setLoading(true);
                                return;
                            }
                            engineGroups = appAnalyzer.analyzeApps(UpgradeAndRecoverActivity.this, softwareUpgrades.getInfo());

                            // Every later step needs exactly three groups, indexed 0, 1 and 2.
                            // Anything else shows the internal-error toast and leaves engineGroups
                            // as returned.
                            if (null == engineGroups || engineGroups.length != 3) {
                                Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.checkUpgradeInternalError), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // One formatted line is added per non-empty group. The text serves as
                            // a "nothing changed" test, and it is shown as a toast if relabelling
                            // throws.
                            StringBuffer sb = new StringBuffer();
                            if (engineGroups[0].size() > 0) {
                                sb.append(String.format(getString(R.string.hasAppsNewInstall), engineGroups[0].size()));
                                sb.append(Html.fromHtml("<br/>"));
                            }
                            if (engineGroups[1].size() > 0) {
                                sb.append(String.format(getString(R.string.hasAppsUpdate), engineGroups[1].size()));
                                sb.append(Html.fromHtml("<br/>"));
                            }
                            if (engineGroups[2].size() > 0) {
                                sb.append(String.format(getString(R.string.hasAppUninstall), engineGroups[2].size()));
                                sb.append(Html.fromHtml("<br/>"));
                            }
                            if (TextUtils.isEmpty(sb)) {
                                Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.engineName) + getResources().getString(R.string.alreadyNewestVersion), Toast.LENGTH_SHORT).show();
                                setLoading(true);
                            } else {
                                Toast.makeText(UpgradeAndRecoverActivity.this, getString(R.string.after_tested) + getString(R.string.engine_version_needs_to_be_updated), Toast.LENGTH_SHORT).show();
                                try {
                                    // The new version shown on the row is taken from the first
                                    // entry of the reply.
                                    String version = softwareUpgrades.getInfo().get(0).getVersion().toString();
                                    UpgradeEntity entity = upgradeList.get(1);
                                    // The engine row is relabelled only while its title still
                                    // shows the installed version. setLoading(true) is called only
                                    // when that match happens.
                                    if ((getString(R.string.engine_version_number) + enginePackageInfo.versionName).equals(entity.getTitleInfo())) {
                                        entity.setTitleInfo(getString(R.string.engine_version_number) + version);
                                        entity.setBtnText(getString(R.string.exist_update));
                                        entity.setEntityId(1);
                                        setLoading(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Toast.makeText(UpgradeAndRecoverActivity.this, "" + sb, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void responseError(Response o) {
                            // An error reply shows the network-error toast, and the checking
                            // layout stays as it was.
                            if(isFinishing()){
                                return;
                            }
                            Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.checkUpgradeNetworkError), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 1:
                    // Starts the upgrade service with is_force set to true.
                    Intent intent = new Intent(UpgradeAndRecoverActivity.this, AppsUpgradingDialogService.class);
                    intent.putExtra("is_force", true);
                    startService(intent);
                    break;
                case 2:
                    // Hands over the three groups in order, then starts the upgrade with type 1.
                    // The same 1 is the engine row's index when progress reports come back through
                    // remoteCallback.
                    if (engineGroups != null && engineGroups.length >= 3) {
                        AppsUpgradingDialogService.getInstance().applyAppLists(engineGroups[0], engineGroups[1], engineGroups[2]);
                        AppsUpgradingDialogService.getInstance().startUpgrade(1);
                    }

                    break;
            }
        }
    };

    private UpgradeRequests softwareChecker = new UpgradeRequests();
    // 0: check for upgrades, 1: start the upgrade service, 2: pass the app lists to the service
    @SuppressLint("HandlerLeak")
    private Handler softwareHandler = new Handler() {
         @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Same 500 ms polling for the service instance as the engine check.
                    if (AppsUpgradingDialogService.getInstance() == null) {
                        softwareHandler.sendEmptyMessageDelayed(0, 500);
                        break;
                    }
                    // Sends the software id with this app's own installed version.
                    softwareChecker.checkAppsUpgrade(softwareId, appPackageInfo.versionName, new HttpRequest.OnResponseListener() {
                        @Override
                        public void responseSuccess(Object o) {
                            handleInfo((ResponseInfo) o);
                        }

                        public void handleInfo(ResponseInfo<ArrayList<AppInfoEntity>> softwareUpgrades) {
                            if(isFinishing()){
                                return;
                            }
                            // As in the engine check, a null reply or an empty list shows the
                            // up-to-date toast and reveals the list. Here the app name is used in
                            // the message.
                            if (null == softwareUpgrades || (softwareUpgrades.getInfo() != null && softwareUpgrades.getInfo().size() <= 0)) {
                                Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.appName) + getResources().getString(R.string.alreadyNewestVersion), Toast.LENGTH_SHORT).show();
                                setLoading(true);
                                return;
                            }
                            softwareGroups = appAnalyzer.analyzeApps(UpgradeAndRecoverActivity.this, softwareUpgrades.getInfo());

                            if (null == softwareGroups || softwareGroups.length != 3) {
                                Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.checkUpgradeInternalError), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            StringBuffer sb = new StringBuffer();

                            if (softwareGroups[0].size() > 0) {
                                sb.append(String.format(getString(R.string.hasAppsNewInstall), softwareGroups[0].size()));
                                sb.append(Html.fromHtml("<br/>"));
                            }
                            if (softwareGroups[1].size() > 0) {
                                sb.append(String.format(getString(R.string.hasAppsUpdate), softwareGroups[1].size()));
                                sb.append(Html.fromHtml("<br/>"));
                            }
                            if (softwareGroups[2].size() > 0) {
                                sb.append(String.format(getString(R.string.hasAppUninstall), softwareGroups[2].size()));
                                sb.append(Html.fromHtml("<br/>"));
                            }
                            if (TextUtils.isEmpty(sb)) {
                                // When all three groups are empty, sb is empty, so appending it
                                // changes nothing in the toast.
                                Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.appName) + getResources().getString(R.string.alreadyNewestVersion) + sb.toString(), Toast.LENGTH_SHORT).show();
                                adapter.notifyDataSetChanged();
                                setLoading(true);
                            } else {
                                Toast.makeText(UpgradeAndRecoverActivity.this, getString(R.string.after_tested) + getString(R.string.soft_version_need_to_update), Toast.LENGTH_SHORT).show();
                                // The version is read before the try block, so the toast fallback
                                // below does not cover a failure here.
                                String version = softwareUpgrades.getInfo().get(0).getVersion().toString();
                                try {
                                    // Every row is scanned, and any row whose title still equals
                                    // the software label plus the installed version gets the new
                                    // version and the update button text.
                                    for (int i = 0; i < upgradeList.size(); i++) {
                                        UpgradeEntity entity = upgradeList.get(i);
                                        if ((getString(R.string.software_version_number) + appPackageInfo.versionName).equals(entity.getTitleInfo())) {
                                            entity.setTitleInfo(getString(R.string.software_version_number) + version);
                                            entity.setBtnText(getString(R.string.exist_update));
                                            entity.setEntityId(1);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Toast.makeText(UpgradeAndRecoverActivity.this, sb, Toast.LENGTH_SHORT).show();
                                }
                                // Unlike the engine branch, the list is revealed whether or not a
                                // row matched.
                                setLoading(true);

                            }

                        }

                        @Override
                        public void responseError(Response o) {
                            if(isFinishing()){
                                return;
                            }
                            Toast.makeText(UpgradeAndRecoverActivity.this, getResources().getString(R.string.checkUpgradeNetworkError), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 1:
                    Intent intent = new Intent(UpgradeAndRecoverActivity.this, AppsUpgradingDialogService.class);
                    intent.putExtra("is_force", true);
                    // Same start request as the engine handler, with extra_first additionally set
                    // to false.
                    intent.putExtra("extra_first", false);
                    startService(intent);
                    break;
                case 2:
                    if (softwareGroups != null && softwareGroups.length >= 3) {
                        AppsUpgradingDialogService.getInstance().applyAppLists(softwareGroups[0],
                                softwareGroups[1], softwareGroups[2]);
                        // Type 0 matches the software row's index, which remoteCallback uses to
                        // place progress text.
                        AppsUpgradingDialogService.getInstance().startUpgrade(0);
                    }
                    break;
            }
        }
    };

    /**
     * On connect, the binder is wrapped as ExecuteServiceAIDL and remoteCallback is registered
     * through exchangeEntity with a null entity. A RemoteException is only logged.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @SuppressLint("LongLogTag")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("UpgradeAndRecoverActivity", "onServiceConnected");
            remoteService = ExecuteServiceAIDL.Stub.asInterface(service);
            if (remoteService != null) {
                try {
                    remoteService.exchangeEntity(null, remoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private ExecuteServiceAIDL remoteService;
    /**
     * The service is started before binding, so under Android rules it keeps running after the
     * unbind in onDestroy. BIND_AUTO_CREATE creates it if needed.
     */
    private void bindUpgradeService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, AppsUpgradingDialogService.class));
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The service reports progress as text for row appType, which must be 0 (software) or 1
     * (engine) to index upgradeList. The text replaces the row's button text, and the exact value
     * "100%" finishes the activity.
     */
    UpgradeCallBackAIDL.Stub remoteCallback = new UpgradeCallBackAIDL.Stub() {
        @Override
        public void onUpgradeProgress(String progress, int appType) throws RemoteException {
            upgradeList.get(appType).setBtnText(progress);
            if (!TextUtils.isEmpty(progress) && progress.equals("100%")) {
                finish();
            }
            if (adapterRef != null && adapterRef.get() != null) {
                adapterRef.get().notifyDataSetChanged();
            }
        }
    };
}
