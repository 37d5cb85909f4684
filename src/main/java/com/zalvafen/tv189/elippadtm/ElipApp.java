/*
 * Application subclass that sets up process-wide services at startup and then holds shared session
 * state for the rest of the app. onCreate builds two request queues, restores the saved user,
 * reads the debug flag, and registers a receiver that swaps the API, upload and resource hosts at
 * runtime. It then installs itself as the default crash handler, merges the channel config, and
 * configures the image loader with a disk cache, in that order because initImageLoader reads
 * diskCache. Other code reaches the running instance through the static field and reads or writes
 * the user, role, token, permissions and hosts kept here. launchHomeActivity and
 * returnToForeground choose which screen to bring up from the stored user type, the role and the
 * running tasks, and they and the crash handler finish every activity in the registered list.
 */
package com.zalvafen.tv189.elippadtm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.duowan.mobile.netroid.NetroidLog;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalvafen.tv189.cwext.UrlHolder;
import com.zalvafen.tv189.elipcomlib.MediaPlayer.MediaPlayerManager;
import com.zalvafen.tv189.elipcomlib.config.AppConfig;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.utils.ActivityStack;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils2;
import com.zalvafen.tv189.elipcomlib.utils.TextFileUtils;
import com.zalvafen.tv189.elipcomlib.utils.PropertiesMerger;
import com.zalvafen.tv189.elippadtm.activity.DefaultActivity;
import com.zalvafen.tv189.elippadtm.activity.QrCodeActivity;
import com.zalvafen.tv189.elippadtm.activity.StudentRegisterActivity;
import com.zalvafen.tv189.elippadtm.activity.UserLoginActivity;
import com.zalvafen.tv189.elippadtm.entity.HostConfig;
import com.zalvafen.tv189.elippadtm.utils.AppInitializer;
import com.zalvafen.tv189.elippadtm.utils.AppLogger;
import com.zalvafen.tv189.elippadtm.utils.DeviceSettings;
import com.zalvafen.tv189.elippadtm.utils.HostPrefs;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.zalvafen.tv189.elippadtm.utils.SystemInfo;
import com.zalvafen.tv189.elippadtm.utils.ToastUtils;
import com.zalvafen.tv189.elippadtm.utils.UserPrefs;
import com.zalvafen.tv189.elippadtm.views.FileCache;
import com.zalvafen.tv189.elipstudent.MainActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements UncaughtExceptionHandler so that onCreate can register this instance as the handler
 * for threads without one of their own; uncaughtException then writes a crash log, shows a toast
 * and closes activities.
 */
public class ElipApp extends Application implements Thread.UncaughtExceptionHandler {
    /**
     * Assigned to this in onCreate; getAppContext returns it as is, so it is null until the
     * framework has created the application.
     */
    private static ElipApp instance;
    private RequestQueue requestQueue;
    private String sessionKey;
    private String token;
    /**
     * Restored from UserPrefs in onCreate and written back by setUserInfo; null means no stored
     * user, which launchHomeActivity treats like any non-"1" user type and uncaughtException turns
     * into an empty user id in the log file name.
     */
    private UserInfoBean userInfo;
    // 全局保留一份权限数据
    private ArrayList<PermissionBean> permissions = new ArrayList<PermissionBean>();
    /**
     * Comes from the system_debug_on string resource; Boolean.valueOf yields true only for a
     * case-insensitive "true", and any other text gives false.
     */
    private boolean debugOn;
    private ImageLoaderConfiguration imageLoaderConfig = null;
    /**
     * -1 means no role chosen yet; launchHomeActivity records 1 for the MainActivity of the
     * elipstudent package and 2 for the elipteacher one, and always starts a screen while the role
     * is negative.
     */
    private int userRole = -1;
    private HostConfig hostInfo = null;
    private boolean initialized = false;
    /**
     * Assigned in onCreate before initImageLoader runs, because the configuration built there
     * takes this object as the loader's disk cache; with the order reversed the loader would be
     * configured with null.
     */
    private FileCache diskCache;
    /**
     * Default display options for the image loader: the nophoto drawable is shown while loading,
     * for an empty URI and on failure, and images are cached both in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nophoto)
            .showImageForEmptyUri(R.drawable.nophoto).showImageOnFail(R.drawable.nophoto).cacheInMemory(true)
            .cacheOnDisk(true).build();
    /**
     * Filled through addActivity; finishAllActivities calls finish on each entry but never removes
     * it, so entries stay until removeActivity is called.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();
    private boolean autoLaunch = true;
    /**
     * Loaded eagerly in onCreate and again lazily by getTypeface if it is still null.
     */
    private Typeface typeface;

    public boolean getAutoLaunch(){
        return autoLaunch;
    }
    public void setAutoLaunch(boolean autolaunch){
        this.autoLaunch = autolaunch;
    }

    /**
     * Returns the instance set in onCreate; only if that is still null does it construct one,
     * under a class lock with a second null check.
     */
    public static ElipApp getInstance() {
        if (instance == null) {
            synchronized (ElipApp.class) {
                if (null == instance) {
                    instance = new ElipApp();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the same field without any null check, so before onCreate it returns null.
     */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Volley queue exposed through getRequestQueue; RequestManager gets a separate Netroid
        // queue below, so two request queues exist side by side.
        requestQueue = Volley.newRequestQueue(this);
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        // Restores the saved user before anything else reads userInfo, such as launchHomeActivity
        // or the crash log name.
        userInfo = UserPrefs.getInstance(this).loadUserInfo();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Sets the system time zone to GMT+08:00 on every start; the platform allows this only
        // when the app holds the time zone permission.
        am.setTimeZone("GMT+08:00");

        debugOn = Boolean.valueOf(getResources().getString(R.string.system_debug_on));
        AppLogger.setDebug(debugOn);
        AppInitializer.init(this);
        // Forces isDownloadAll in the btn_state preferences to true on every start; commit writes
        // synchronously, so the value is stored before onCreate goes on.
        getSharedPreferences("btn_state", Context.MODE_PRIVATE).edit()
                .putBoolean("isDownloadAll", true).commit();
        // Initialize Typeface
        typeface = Typeface.createFromAsset(getAssets(), "fronts/huakang.ttc");
        // Both tags are set before the first LogUtils.debug call below, so the start message
        // already carries the tag.
        NetroidLog.setTag("ElipPadTM");
        LogUtils.setTag("ElipPadTM");
        // Code that sends through RequestManager uses this Netroid queue, not the Volley queue
        // held in requestQueue.
        RequestManager.getInstance().setQueue(Netroid.init(this));
        LogUtils.debug("ElipApp", "======ElipApp start.=========");

        // 初始化URL服务器变量
        ElipRequestUrlBuilder.getInstance().setContext(this);
        // Logs the hosts as they stand once the URL builder has its context, before any broadcast
        // or applyHostInfo changes them.
        LogUtils.debug("apiUrlHost=" + UrlHolder.getApiUrlHost());
        LogUtils.debug("uploadUrlHost=" + UrlHolder.getUploadUrlHost());
        LogUtils.debug("apiUrlHost=" + ElipRequestUrlBuilder.getInstance().getUrlHost());

        IntentFilter filter = new IntentFilter();
        // Hosts can be changed at runtime by broadcasting this action with api_url, upload_url and
        // res_url string extras.
        filter.addAction("com.zalvafen.tv189.elip.standalone.tm.hostinfo.ACTION_DATA_CHANGED");
        // Registered with a broadcast permission, so only senders that hold it reach this
        // receiver; the anonymous receiver has no reference kept, so it stays registered for the
        // life of the process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String apihost = intent.getStringExtra("api_url");
                String uploadhost = intent.getStringExtra("upload_url");
                String reshost = intent.getStringExtra("res_url");
                // Each extra is applied only when non-empty, so a broadcast carrying just res_url
                // leaves the API and upload hosts as they were. The API host goes to both
                // UrlHolder and the URL builder, while the upload and resource hosts go only to
                // UrlHolder.
                if (!TextUtils.isEmpty(apihost)) {
                    UrlHolder.setApiUrlHost(apihost);
                    ElipRequestUrlBuilder.getInstance().setUrlHost(apihost);
                }

                if (!TextUtils.isEmpty(uploadhost)) {
                    UrlHolder.setUploadUrlHost(uploadhost);
                }

                if (!TextUtils.isEmpty(reshost)) {
                    UrlHolder.setResUrlHost(reshost);
                }

                // Changes made by this receiver live in memory only; unlike applyHostInfo, nothing
                // here writes them to HostPrefs.
                Log.i("ElipApp", "apiUrlHost=" + UrlHolder.getApiUrlHost());
                Log.i("ElipApp", "uploadUrlHost=" + UrlHolder.getUploadUrlHost());
                Log.i("ElipApp", "apiUrlHost=" + ElipRequestUrlBuilder.getInstance().getUrlHost());
            }
        }, filter, "com.zalvafen.tv189.elippadtm.permission.ACCESS_USER_INFO", null);
        // 初始化Crash Handler
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Runs before image loader setup; IOExceptions are caught and logged inside initChannels,
        // so a failed merge does not stop onCreate.
        initChannels();
        // 缓存设置
        diskCache = new FileCache(new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getAppContext().getPackageName() + "/photo/")) {

        };
        // Must follow the diskCache assignment above, since the configuration built here passes
        // diskCache to the loader.
        initImageLoader();
        MediaPlayerManager.getInstance().init(this);
    }

    /**
     * @Title: initImageLoader
     * @Description: 初始化加载图片属性
     */
    public void initImageLoader() {
        // In-memory decoded images are capped at 600x800. Three download threads run at priority
        // 3, and only one size per image is cached. The disk limit is 16 MB (1024*1024*16 =
        // 16,777,216 bytes) and the frequency-limited memory cache holds 2 MB. Tasks run newest
        // first (LIFO), file names are hash codes, and downloads use 5 s connect and 30 s read
        // timeouts.
        imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(600,
                800)
                .threadPoolSize(3).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheSize(1024 * 1024 * 16)
                // memory cache limit 2M bytes
                .memoryCache(new UsingFreqLimitedMemoryCache(1024 * 1024 * 2)).tasksProcessingOrder(QueueProcessingType
                        .LIFO).diskCache(diskCache).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(
                        new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)).defaultDisplayImageOptions(displayOptions)
                .build();
        // ImageLoader is a process-wide singleton; Universal Image Loader ignores a second init
        // while a configuration is already set, so calling initImageLoader again does not replace
        // the first configuration.
        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    /**
     * @Title: launchHomeActivity
     * @Description:拉活学生或者老师Activity
     */
    public void launchHomeActivity() {
        PackageManager packageManager = getPackageManager();
        Class<?> launcherClass = null;
        // Only a user whose type is exactly the string "1" gets the MainActivity imported from the
        // elipstudent package; a null user, a null type or any other value gets the elipteacher
        // MainActivity.
        if (userInfo != null && userInfo.getUserType() != null && userInfo.getUserType().equals("1")) {
            launcherClass = MainActivity.class;
        } else {
            launcherClass = com.zalvafen.tv189.elipteacher.MainActivity.class;
        }

        // With no role yet (-1), the chosen home is always started and the role recorded: 1 for
        // the elipstudent screen and 2 for the elipteacher one.
        if (getUserRole() < 0) {
            if (launcherClass == com.zalvafen.tv189.elipstudent.MainActivity.class) {
                setUserRole(Integer.valueOf("1"));
            } else {
                setUserRole(Integer.valueOf("2"));
            }
            Intent intent = new Intent(this, launcherClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().startActivity(intent);
        } else {
            // With a role already set, switching between the two homes starts the new one and
            // finishes the old MainActivity found in ActivityStack; for example, role 1 with a
            // user type other than "1" sets role 2, starts the elipteacher screen and finishes the
            // elipstudent one.
            if (launcherClass == com.zalvafen.tv189.elipteacher.MainActivity.class && getUserRole() == Integer.valueOf
                    ("1")) {
                setUserRole(Integer.valueOf("2"));
                Intent intent0 = new Intent(this, launcherClass);
                intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getInstance().startActivity(intent0);
                Activity activity = (Activity) ActivityStack.getInstance().findActivity(MainActivity.class);
                ActivityStack.getInstance().finishActivity(activity);
            } else if (launcherClass == com.zalvafen.tv189.elipstudent.MainActivity.class && getUserRole() == Integer
                    .valueOf("2")) {
                setUserRole(Integer.valueOf("1"));
                Intent intent1 = new Intent(this, launcherClass);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getInstance().startActivity(intent1);
                Activity activity = (Activity) ActivityStack.getInstance().findActivity(com.zalvafen.tv189.elipteacher
                        .MainActivity.class);
                ActivityStack.getInstance().finishActivity(activity);
            } else if (launcherClass == com.zalvafen.tv189.elipteacher.MainActivity.class && getUserRole() == Integer
                    .valueOf("2")) {
                setUserRole(Integer.valueOf("2"));
                Intent intent = new Intent(this, launcherClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getInstance().startActivity(intent);
            } else if (launcherClass == MainActivity.class && getUserRole() == Integer.valueOf
                    ("1")) {
                setUserRole(Integer.valueOf("1"));
                Intent intent = new Intent(this, launcherClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getInstance().startActivity(intent);
            } else {
                LogUtils.debug("has been launched launcher,do nothing.");
            }
        }
        // Runs on every path, finishing each activity registered through addActivity whichever
        // branch was taken.
        finishAllActivities();
    }

    /**
     * @Title: returnToForeground
     * @Description:返回到前台
     */
    public void returnToForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        //该得到正在运行的activity列表
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        // get(0) requires a non-empty list; an empty result would throw IndexOutOfBoundsException
        // here.
        ActivityManager.RunningTaskInfo foregroundTask = runningTasks.get(0);
        ComponentName foregroundActivity = foregroundTask.topActivity;
        String pName = foregroundActivity.getPackageName();
        PackageManager pm = getPackageManager();
        try {
            // The app label is looked up only for the log line; a missing package is caught and
            // only its stack trace printed.
            String appName = pm.getPackageInfo(pName, 0).applicationInfo.loadLabel(pm).toString();
            LogUtils.error("ElipApp", "foregroundTask pName=" + pName + ",AppName='" + appName + "'.");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentActivityClassName = foregroundActivity.getClassName();
        // When the top activity is not the registration, login or QR screen, the code looks for a
        // task of this app to bring back; otherwise it restarts that top component itself.
        if (!StudentRegisterActivity.class.getName().equals(currentActivityClassName) &&
                !UserLoginActivity.class.getName().equals(currentActivityClassName) &&
                !QrCodeActivity.class.getName().equals(currentActivityClassName)) {
            // Walks every running task and keeps the first whose base activity belongs to this
            // package.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(Integer.MAX_VALUE);
            ActivityManager.RunningTaskInfo runningForegroundTask = null;
            for (ActivityManager.RunningTaskInfo runningTask : runningTaskInfoList) {
                LogUtils.error("ElipApp", "runningTask baseActivity=" + runningTask.baseActivity.getClassName());
                if (runningTask.baseActivity.getPackageName().equals(getInstance().getPackageName())) {
                    runningForegroundTask = runningTask;
                    break;
                }
            }
            // The found task is reopened only when the foreground task belongs to another package
            // and the found task's top is not DefaultActivity; its top activity class is then
            // started by name with NEW_TASK.
            if (runningForegroundTask != null
                    && foregroundTask != null
                    && !runningForegroundTask.baseActivity.getPackageName().equals(foregroundTask.baseActivity.getPackageName())
                    && !runningForegroundTask.topActivity.getClassName().equals(DefaultActivity.class.getName())
                    ) {
                LogUtils.error("ElipApp", "foregroundTask not is ElipTM and find it,to start " + runningForegroundTask
                        .topActivity.getClassName());
                Intent intent = new Intent();
                intent.setClassName(getInstance(), runningForegroundTask.topActivity.getClassName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                //没有找到在,启动默认界面
                ToastUtils.showToast(this, "goRegisterSelectActivity" + " ---> in if false" + " || ");
                LogUtils.error("ElipApp", "foregroundTask not is ElipTM not find it,to start " + UserLoginActivity.class
                        .getName());
                // Falls back to the login screen when no task of this app was found, when the
                // foreground already belongs to this app, or when the found task's top is
                // DefaultActivity.
                Intent intent = new Intent(this, UserLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            // Here the top is the registration, login or QR screen, so that same component is
            // started again in a new task.
            intent.setComponent(foregroundActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            ToastUtils.showToast(this, "goRegisterSelectActivity" + " ---> in if true" + " || "
                    + currentActivityClassName);
        }
    }

    public void addActivity(Activity act) {
        activities.add(act);
    }

    public void removeActivity(Activity act) {
        activities.remove(act);
    }

    /**
     * finish only requests that the activity close, so removal during its teardown happens after
     * this loop; removing from the ArrayList inside the for-each would throw
     * ConcurrentModificationException.
     */
    public void finishAllActivities() {
        for (Activity activity : this.activities) {
            activity.finish();
        }
    }

    public SystemInfo.DeviceInfo getSystemInfo() {
        // Stays null when SystemInfo throws NoSystemInfoException, so callers must handle a null
        // result.
        SystemInfo.DeviceInfo systemInfo = null;
        try {
            systemInfo = SystemInfo.getSystemInfo();
        } catch (SystemInfo.NoSystemInfoException e) {
            e.printStackTrace();
        }
        return systemInfo;
    }

    public void applyHostInfo(HostConfig info) {
        // info must be non-null, since its getters are called at once. Each host is persisted
        // through HostPrefs both on its own and together, then pushed into the URL builder and
        // UrlHolder, so new requests use the new hosts right away and later starts can read them
        // back.
        hostInfo = info;
        String apihost = info.getApihost();
        String uploadhost = info.getUploadhost();
        String reshost = info.getReshost();
        HostPrefs.saveApiHost(getInstance(), apihost);// 保存接口地址
        HostPrefs.saveUploadHost(getInstance(), uploadhost);
        HostPrefs.saveResHost(getInstance(), reshost);
        HostPrefs.saveHosts(getInstance(), apihost, uploadhost, reshost);// 保存接口地址，上传文件地址
        ElipRequestUrlBuilder.getInstance().setUrlHost(apihost);// 默认请求地址
        ElipRequestUrlBuilder.getInstance().setResHost(reshost);
        ElipRequestUrlBuilder.getInstance().setmUploadHost(uploadhost);

        UrlHolder.setApiUrlHost(apihost);// API_URL
        UrlHolder.setUploadUrlHost(uploadhost);
        UrlHolder.setResUrlHost(reshost);

    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int role) {
        this.userRole = role;
    }

    /**
     * Works only on a device that is not yet provisioned. It sets the time zone and locale, then
     * passes a vendor quick-setup wizard, the Google setup wizard and the Launcher3 home activity
     * to DeviceSettings.setComponentEnabled. Each step has its own try/catch, so a failure such as
     * a missing component or permission skips only that step.
     */
    public void disableSetupWizards() {
        // 如果没有经过启动向导,则需要手工设置一些启动向导的默认参数,防止弹出启动向导
        if (!DeviceSettings.isDeviceProvisioned(this)) {
            // set default timeZone to GMT+08:00
            try {
                DeviceSettings.setTimeZoneChina(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // set default locale to zh-cn
            try {
                DeviceSettings.setLocaleChina(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // disable MTK快速设置
            ComponentName mtkOobeCom = new ComponentName("com.mediatek.oobe",
                    "com.mediatek.oobe.WizardActivity");
            try {
                DeviceSettings.setComponentEnabled(this, mtkOobeCom);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // disable Google Setup 向导
            ComponentName googleSet = new ComponentName("com.google.android.setupwizard",
                    "com.google.android.setupwizard.SetupWizardActivity");
            try {
                DeviceSettings.setComponentEnabled(this, googleSet);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // disable Launcher3
            ComponentName launcherCom = new ComponentName("com.android.launcher3",
                    "com.android.launcher3.Launcher");
            try {
                DeviceSettings.setComponentEnabled(this, launcherCom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setDebugOn(boolean on) {
    }

    /**
     * Runs on the thread that threw. It flattens the trace, writes it to a file, starts the toast
     * thread, waits one second, then finishes the registered activities and everything in
     * ActivityStack. No earlier default handler is called from here.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final String crashtext = formatStackTrace(ex);
        ex.printStackTrace();
        //保存异常日志文件到文件系统
        String timeFormat = DateUtils.getInstance().formatNow("yyyyMMddHHmmss");
        // File name is T_ plus a 14-digit yyyyMMddHHmmss stamp, then _UID_ and the user id, then
        // .txt; with user id 42 the name ends in _UID_42.txt, and with no user it ends in
        // _UID_.txt.
        String logFileName = "T_" + timeFormat + "_UID_" + (userInfo == null ? "" : userInfo.getUserId()) + ".txt";
        TextFileUtils.writeToFile(getApplicationContext().getApplicationContext(), crashtext, logFileName);
        // 保存异常日志文件到文件系统结束
        handleException(ex);
        // 退出程序
        try {
            // The pause gives the toast thread started in handleException time to show its message
            // before activities are closed.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.finishAllActivities();
        //关闭所有Activity
        ActivityStack.getInstance().finishAll(true);
    }

    //自定义异常处理
    private boolean handleException(Throwable ex) {
        // Returns false only for a null throwable, and uncaughtException ignores the result.
        // Otherwise it starts a new thread, because the crashing thread is about to tear down the
        // UI.
        LogUtils.error("Application  handleException  ex" + ex);
        if (ex == null) {
            return false;
        }

        //使用 Toast 提醒异常
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the thread that shows it, so one is prepared here;
                // Looper.loop never returns, so this thread keeps running until the process ends.
                Looper.prepare();
                Toast.makeText(ElipApp.instance.getApplicationContext(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT)
                        .show();
                Looper.loop();
            }
        }.start();

        return true;
    }

    private String formatStackTrace(Throwable ex) {
        // Prefixes today's yyyyMMddHHmmss stamp with no separator, then flattens the trace to one
        // line: each newline becomes a comma and tabs are dropped, so "Error\n\tat A.b\n" becomes
        // "Error,at A.b," after the stamp.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        return new StringBuffer().append(DateUtils.formatToday("yyyyMMddHHmmss")).append(result.getBuffer()).toString().replaceAll("\n",
                ",").replace("\t", "");
    }

    /**
     * @Title: initChannels
     * @Description:初始化频道栏目
     */
    public void initChannels() {
        // Merges the asset file named by channel_path into the external copy at the channel file
        // path, passing channelId as the only business key. Nothing is merged if the external path
        // is empty or the asset is missing, and an IOException is logged with the
        // channel_copy_exception text.
        PropertiesMerger mProperMerger = new PropertiesMerger(this);

        ArrayList<String> businessKeyList = new ArrayList<String>();
        businessKeyList.add(getString(R.string.channelId));
        try {
            String copyPath = FileUtils2.getExternalPath(AppConfig.PathConstants.channelFilePath);
            if (!TextUtils.isEmpty(copyPath)) {
                String assetChannelPath = getString(R.string.channel_path);
                if (FileUtils2.isAssetExist(this, assetChannelPath)) {
                    mProperMerger.mergeConfig(assetChannelPath, copyPath, businessKeyList);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.info("ElipApp", getString(R.string.channel_copy_exception) + e);
        }
    }

    public ArrayList<PermissionBean> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<PermissionBean> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public void clearPermissions() {
        this.permissions.clear();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        // Keeps memory and storage in step: a non-null user is saved to UserPrefs and null clears
        // it, so the next onCreate restores the same state.
        this.userInfo = userInfo;
        if (null != userInfo) {
            UserPrefs.getInstance(this).saveUserInfo(userInfo);
        } else {
            UserPrefs.getInstance(this).clear();
        }
    }

    public boolean shouldLaunchHome() {
        // Checks userInfo for null first because hasAccount dereferences it; returns true only for
        // a stored user with a non-empty account number.
        return userInfo != null && hasAccount();
    }

    public boolean hasAccount() {
        // Requires a non-null userInfo; call it through shouldLaunchHome or after setUserInfo has
        // been given a user.
        return !TextUtils.isEmpty(userInfo.getAccountNo());
    }

    public Typeface getTypeface() {
        // Reloads from assets only if the field is still null; after that, every call returns the
        // same Typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), "fronts/huakang.ttc");
        }
        return typeface;
    }

}
