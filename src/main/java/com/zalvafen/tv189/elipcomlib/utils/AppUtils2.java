package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.mod.AppUpgradeMod;
import com.zalvafen.tv189.elippadtm.mod.account.UpgradeRequests;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

public class AppUtils2 {
    public static boolean hasAppUpgrade(Context context, String appName, String scr) {
        UpgradeRequests upgradeRequests = new UpgradeRequests();
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        boolean needUpdate = false;
        try {
            packageInfo = packageManager.getPackageInfo(appName, 0);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
            needUpdate = true;
            return needUpdate;
        }
        try {
            ResponseInfo<ArrayList<AppInfoEntity>> responseInfo = upgradeRequests.checkAppsUpgrade(scr,
                    packageInfo.versionName, null,true);
            if (null != responseInfo && null != responseInfo.getInfo()) {
                ArrayList<AppInfoEntity>[] appInfoEntities = new AppUpgradeMod().analyzeApps(context,
                        responseInfo.getInfo());
                if (null != appInfoEntities && appInfoEntities.length == 3) {

                    needUpdate = (appInfoEntities[0].size() > 0 || appInfoEntities[1].size() > 0);
                }
            } else {
                Log.d("AppUtils", ElipApp.getInstance().getString(R.string.rspsDataErr));
            }
        } catch (NetroidError e) {
            e.printStackTrace();
        }

        return needUpdate;
    }
}
