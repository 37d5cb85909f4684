/*
 * Static helpers with no shared fields; any state persists only in SharedPreferences, UserPrefs
 * and files. They cover a cached screen width, date-based expiry and book permission checks, and
 * external storage discovery by parsing mount output to choose a log folder. They also read
 * channel IDs from IDS.txt, check running services and app upgrades, and hand a voice recording to
 * ResultReportService for upload.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;
import com.zalvafen.tv189.cwext.ResultReportService;
import com.zalvafen.tv189.elipcomlib.beans.OutlinePermission;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.mod.AppUpgradeMod;
import com.zalvafen.tv189.elippadtm.mod.account.UpgradeRequests;
import com.zalvafen.tv189.elippadtm.utils.UserPrefs;
import com.zalvafen.tv189.pearson.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppUtils {

    /**
     * The first call measures the display and stores it, and every later call returns the stored
     * width without measuring again.
     */
    public static int getWindowWidth(Context con) {
        int windowWidth = 0;
        SharedPreferences sp = con.getSharedPreferences("SP_NAME_WINDOW",
                Context.MODE_PRIVATE);
        if (sp.contains("SP_WINDOW_WIDTH")) {
            windowWidth = sp.getInt("SP_WINDOW_WIDTH", 0);
        }
        // A missing or non-positive stored value triggers a new measurement; this step casts the
        // context to Activity, so a non-Activity context fails here.
        if (windowWidth <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(
                    dm);
            windowWidth = dm.widthPixels;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("SP_WINDOW_WIDTH", windowWidth);
            // commit writes synchronously, so the value is saved before the method returns.
            editor.commit();
        }
        return windowWidth;
    }

    /**
     * 判断时间是否已过期.
     *
     * @param validityPeriodStr //有效期字段.
     * @return 是否已过期.
     */
    public static boolean isExpired(String validityPeriodStr) {
        //验证时间是否过期.
        long validityTime = 0;
        // Parses in the device's default time zone; the string must match this exact pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // On a parse failure validityTime stays 0, which is always before now, so an
            // unparseable date counts as expired.
            validityTime = format.parse(validityPeriodStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i("Util", "validityTime:" + validityTime + " currentTimeMillis:" + System.currentTimeMillis());
        return validityTime < System.currentTimeMillis();
    }

    /**
     * 图书授权验证
     *
     * @param bookId //图书ID
     * @return 图书是否有效
     */
    public static boolean isBookAuthorized(String bookId) {
        // Only entries whose book ID matches are examined. Status "S004" returns true at once. A
        // matching entry that has not yet expired returns false, while an expired one lets the
        // loop go on. No match, or only expired matches, gives true.
        List<PermissionBean> list = ElipApp.getInstance().getPermissions();
        for (PermissionBean permissionBean : list) {
            if (!bookId.equals(permissionBean.getBookId()))
                continue;
            //验证图书状态
            if (permissionBean.getStatus() != null && permissionBean.getStatus().equals("S004"))
                return true;
            if (!isExpired(permissionBean.getValidityPeriod()))
                return false;
        }

        return true;
    }

    /**
     * 验证硬件授权
     *
     * @param bookId  //图书ID
     * @param context //上下文引用
     * @return 图书是否有效
     */
    public static boolean isMacAuthorized(String bookId, Context context) {
        String json = null;
        try {
            // The permission file is looked up by the current MAC address; any read failure counts
            // as not authorized.
            json = FileUtils3.readPermissionFile(getMacAddress6(context), context);
        } catch (Exception e) {
            return false;
        }
        OutlinePermission outlinePermission = new Gson().fromJson(json, OutlinePermission.class);
        // The MAC stored inside the file must also equal the device's current MAC.
        if (!outlinePermission.getMacAddress().equals(getMacAddress6(context)))
            return false;
        List<PermissionBean> list = outlinePermission.getPermissionBeens();
        // The first entry with a matching book ID decides: status "S004" gives true, otherwise the
        // result is true only while it has not expired. No matching entry gives false.
        for (PermissionBean permissionBean : list) {
            if (!bookId.equals(permissionBean.getBookId()))
                continue;
            //验证图书状态
            if (permissionBean.getStatus() != null && permissionBean.getStatus().equals("S004"))
                return true;
            return !isExpired(permissionBean.getValidityPeriod());
        }
        return false;
    }

    /**
     * 获取硬件地址
     *
     * @param context //上下文引用
     * @return 硬件地址
     */
    public static String getMacAddress6(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 判断集合是否(null 或者 size=0)
     */
    public static boolean isCollectionEmpty(Collection<?> coll) {
        return (coll == null || coll.isEmpty());
    }

    /**
     * Returns a list of External Storage Directories.<br>
     * It could possibly return all mount paths in the system.
     *
     * @return a list of File objects pointing to external storage(s)
     * available in the device
     */
    public static List<File> getExternalStorages() {
        // Runs the mount command and keeps lines without "secure" or "asec" that mention fat or
        // fuse. For each, the second space-separated column is taken as the mount point; for
        // example, "/dev/fuse /storage/emulated fuse rw" yields "/storage/emulated".
        try {
            List<File> sdCardPossibleCardList = new ArrayList<File>();
            InputStream is = Runtime.getRuntime().exec("mount").getInputStream();
            InputStreamReader isReader = new InputStreamReader(is);
            // Mount points are joined with '*' and split afterwards. If no line matches, splitting
            // the empty string yields one empty element, so the list holds a single File with an
            // empty path.
            String path = new String();
            BufferedReader bufferedReader = new BufferedReader(isReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (!line.contains("secure") && !line.contains("asec")) {
                    if (line.contains("fat")) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1)
                            path = path.concat(columns[1] + "*");
                    } else if (line.contains("fuse")) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1)
                            path = path.concat(columns[1] + "*");
                    }
                }
            }
            String paths[] = path.split("\\*");
            for (String pathOfArray : paths)
                sdCardPossibleCardList.add(new File(pathOfArray));

            // Duplicates are removed using File.equals, which compares paths.
            return removeDuplicates(sdCardPossibleCardList);
        } catch (Exception e) {
            LogUtils.error("e.toString()=" + e.toString());
        }
        // Null is returned only when running or reading the mount command throws.
        return null;
    }

    /**
     * Keeps the first occurrence of each element in its original order, using equals and hashCode;
     * for example, [a, b, a] becomes [a, b].
     */
    public static List removeDuplicates(List s) {
        Set<Object> set = new HashSet<Object>();
        List<Object> newList = new ArrayList<Object>();
        for (Iterator<Object> iter = s.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    /**
     * 选择日志存储目录
     */
    public static String getLogDir(long cappSize) {
        // cappSize is the free space, in bytes, that the chosen folder must offer.
        String logUrl = null;
        File file = new File(UserPrefs.getLogPath(ElipApp.getInstance().getBaseContext()));
        if (!file.exists()) file.mkdirs();
        // The current UserPrefs log path is kept if its volume has at least cappSize free.
        if (file.getFreeSpace() >= cappSize) {
            logUrl = UserPrefs.getLogPath(ElipApp.getInstance().getBaseContext());
        } else {
            List<File> dirs = getExternalStorages();
            // With no storage found, null is written to UserPrefs as the log path and returned.
            if (null == dirs || dirs.isEmpty()) {
                UserPrefs.setLogPath(ElipApp.getInstance().getBaseContext(), logUrl);
                return logUrl;
            }
            // Collects paths to drop: those under storage or mnt that also contain legacy or obb,
            // and every path under neither storage nor mnt.
            List<File> dirs1 = new ArrayList<File>();
            for (File dir : dirs) {
                if (dir.getPath().contains("storage") || dir.getPath().contains("mnt")) {
                    if (dir.getPath().contains("legacy") || dir.getPath().contains("obb")) {
                        dirs1.add(dir);
                    }
                } else {
                    dirs1.add(dir);
                }
            }
            dirs.removeAll(dirs1);
            for (File dir : dirs) {
                // The first remaining volume with more than cappSize free wins, but its
                // AppLog/logback folder is used only if it already exists; otherwise the old
                // UserPrefs path is kept.
                if (dir.getFreeSpace() > cappSize) {
                    logUrl = dir.getPath() + "/AppLog/logback";
                    File log = new File(logUrl);
                    if (!log.exists()) {
                        logUrl = UserPrefs.getLogPath(ElipApp.getInstance().getBaseContext());
                    }
                    UserPrefs.setLogPath(ElipApp.getInstance().getBaseContext(), logUrl);
                    return logUrl;
                }
            }
        }
        // If no volume qualifies, logUrl is still null here and null is saved.
        UserPrefs.setLogPath(ElipApp.getInstance().getBaseContext(), logUrl);
        return logUrl;
    }

    /**
     * @return channelID
     */
    public static String getChannelId(Context con) {
        // Returns the value of the first pair whose name equals "channelID" ignoring case, or ""
        // when there is none.
        String channelId = "";
        List<NameValuePair> idsList = loadChannelIds(con);
        if (idsList != null && idsList.size() > 0) {
            for (int i = 0; i < idsList.size(); i++) {
                NameValuePair idNV = idsList.get(i);

                String name = idNV.getName();
                if ("channelID".equalsIgnoreCase(name)) {
                    channelId = idNV.getValue();
                    break;
                }
            }
        }
        return channelId;
    }

    /**
     * 读取／assets/IDS.txt 文件
     * 及文件目录(contex.getFilesDir()) /IDS.txt，
     * 返回其中的 key => value 数据
     */
    public static ArrayList<NameValuePair> loadChannelIds(Context context) {
        final Resources resources = context.getResources();
        final AssetManager assetManager = resources.getAssets();

        ArrayList<NameValuePair> idsList = new ArrayList<NameValuePair>();
        // load from assets/IDS.txt
        try {
            int channelCount = 0;
            InputStream inputStream = assetManager.open("IDS.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String tempString = reader.readLine();

            while (tempString != null) {
                // Lines starting with "//" are comments. Only lines splitting into exactly two
                // parts on ':' are kept, so "a:b:c" or a value containing a colon is dropped.
                if (tempString.startsWith("//")) {
                    // 注释（不读取）
                } else if (tempString.contains(":")) {
                    String[] idNV = tempString.split(":");
                    if (2 == idNV.length) {
                        String key = idNV[0];
                        // The key is normalised to "channelID" whatever its case in the file.
                        if ("channelID".equalsIgnoreCase(key)) {
                            channelCount += 1;
                            idsList.add(new BasicNameValuePair("channelID", idNV[1]));
                        } else
                            idsList.add(new BasicNameValuePair(idNV[0], idNV[1]));
                    }
                }
                tempString = reader.readLine();
            }// while (tempString != null)
            // Without a channel ID in assets, the copy in the files folder is tried; when one is
            // found, IdsFileSyncer is started to sync the ID file.
            if (channelCount == 0) {
                loadChannelIdFromFile(context, idsList);
            } else {
                // 在取得ID后，同步一次ID信息文件.
                IdsFileSyncer syncer = new IdsFileSyncer(context);
                syncer.start();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            // A missing assets file also falls back to the files-folder copy, adding to the same
            // list.
            loadChannelIdFromFile(context, idsList);
        } catch (IOException e) {
            Log.e("Util", e.toString());
        } catch (IndexOutOfBoundsException e) {
            Log.e("Util", e.toString());
        }
        return idsList;
    }

    /**
     * filesDir/IDS.txt
     */
    private static void loadChannelIdFromFile(Context context, ArrayList<NameValuePair> idsList) {
        // Appends at most one pair to the caller's list: the first channelID line it finds,
        // ignoring other keys.
        final File idFile = new File(context.getFilesDir() + "/IDS.txt");
        if (idFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(idFile);
                BufferedReader fisReader = new BufferedReader(new InputStreamReader(fis, "utf-8"));

                String lineText = fisReader.readLine();
                while (lineText != null) {
                    if (lineText.startsWith("//")) {
                        // 注释（不读取）
                    } else if (lineText.contains(":")) {
                        String[] idText = lineText.split(":");
                        if (2 == idText.length) {
                            String channValue = idText[0];
                            if ("channelID".equalsIgnoreCase(channValue)) {
                                channValue = idText[1];
                                idsList.add(new BasicNameValuePair("channelID", channValue));
                                break;
                            }
                        }
                    }
                    lineText = fisReader.readLine();
                }

                fis.close();
            } catch (Exception e) {
                Log.e("Util", e.toString());
            }
        }
    }

    /**
     * 服务是否开启
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Examines at most 100 running services and needs an exact full class name match.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean hasAppUpgrade(Context context, String appName, String scr) {
        UpgradeRequests upgradeRequests = new UpgradeRequests();
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        boolean needUpdate = false;
        try {
            // If the package is not installed, the method reports that an update is needed.
            packageInfo = packageManager.getPackageInfo(appName, 0);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
            needUpdate = true;
            return needUpdate;
        }
        try {
            // The upgrade response is returned directly to this call, so the request runs on the
            // calling thread.
            ResponseInfo<ArrayList<AppInfoEntity>> responseInfo = upgradeRequests.checkAppsUpgrade(scr,
                    packageInfo.versionName, null,true);
            if (null != responseInfo && null != responseInfo.getInfo()) {
                ArrayList<AppInfoEntity>[] appInfoEntities = new AppUpgradeMod().analyzeApps(context,
                        responseInfo.getInfo());
                // analyzeApps must return exactly three lists; an update is needed when the first
                // or second one is non-empty. A network error leaves the result false.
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

    /**
     * 口语评测录音上传：交给 ResultReportService 排队上传 /LANGWEN/<fileName>/<fileName>.wav
     */
    public static void uploadFile(String filePath, String fileName, String isTransCode, String resourceId,
                                  String transType, String userType, String serviceType, Context context) {
        // The base folder is the voice folder plus fileName twice plus the wav suffix, matching
        // the layout named in the comment above.
        String wavPath = VoiceRatingBean.getVoiceDir() + fileName + "/" + fileName + VoiceRatingBean.getVoicewav();
        Intent intent = new Intent(context, ResultReportService.class);
        intent.putExtra(ResultReportService.VOICE_FLAGS, ResultReportService.VOICE_FLAGS);
        intent.putExtra(ResultReportService.EXTRA_RECORD, "");
        // A null filePath is treated as empty, so the upload entry is then just fileName.
        intent.putExtra(ResultReportService.EXTRA_UPLOAD_FILES, new String[] { (filePath == null ? "" : filePath) + fileName });
        intent.putExtra(ResultReportService.EXTRA_BASE_DIR, wavPath);
        intent.putExtra("isTransCode", isTransCode);
        intent.putExtra("resourceId", resourceId);
        intent.putExtra("transType", transType);
        intent.putExtra("userType", userType);
        intent.putExtra("serviceType", serviceType);
        intent.putExtra("version", String.valueOf(getVersionCode(context)));
        context.startService(intent);
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 if the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
