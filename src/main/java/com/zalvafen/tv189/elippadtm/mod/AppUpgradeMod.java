/*
 * Compares a server-supplied app list against the packages installed on the device, then drives
 * the installs and uninstalls that result. analyzeApps asks getPackageInfo whether each package is
 * present, needUpdate whether the server version is newer, and getAppInfoFromListByPName whether a
 * package is already queued. It splits the entries into install, update and delete lists and moves
 * this app's own package to the head of the update list. startInstall and uninstall report
 * progress by posting Messages that carry the app name, package name and an optional list position
 * to the caller's Handler.
 */
package com.zalvafen.tv189.elippadtm.mod;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.utils.ShellUtils;
import com.zalvafen.tv189.elippadtm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class AppUpgradeMod {
	private static final String TAG = "UpgradeMod";

	public AppUpgradeMod() {

	}

	/**
	 * 解析从服务器获得的应用信息，根据其是否安装，以及是否需要更新生成未安装列表、更新列表和卸载列表
	 * 
	 * @param context
	 * @param resource
	 *            ，从服务器获得的应用简略信息列表
	 * @return 返回存储了未安装、更新与卸载列表的List数组，该数组保证一定有三个元素。索引0为未安装的APK列表，索引1为需要更新的APK列表，索引2为需要卸载的APK列表。
	 *         如果没有为空数组，而是长度为0的列表。如果传入resource为空，则返回null。
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<AppInfoEntity>[] analyzeApps(Context context,
			ArrayList<AppInfoEntity> resource) {
		ArrayList<AppInfoEntity>[] needDownload = null;
		// Reused across iterations and overwritten for each entry that takes the install or update
		// branch.
		PackageInfo pinfo = null;
		if (null != resource && !resource.isEmpty()) {
			needDownload = new ArrayList[3];
			ArrayList<AppInfoEntity> notInstalledList = new ArrayList<AppInfoEntity>();
			ArrayList<AppInfoEntity> needUpdateList = new ArrayList<AppInfoEntity>();
			ArrayList<AppInfoEntity> needDeleteList = new ArrayList<AppInfoEntity>();
			for (AppInfoEntity entity : resource) {
				// An isupdate of 1, 2, 3 or 4 leads to the install or update lists, 5 leads to the
				// delete list, and any other value is skipped.
				if (entity.getIsupdate() == 1
						|| entity.getIsupdate() == 4
						|| entity.getIsupdate() == 2
						|| entity.getIsupdate() == 3
						|| entity.getIsupdate() == 4) {
					// A null PackageInfo means the package is not installed on this device.
					pinfo = this.getPackageInfo(context, entity.getAppName());
					if (pinfo == null) {
						// Duplicate package names, compared case-insensitively, are dropped, so
						// the first server entry wins.
						if (this.getAppInfoFromListByPName(notInstalledList,
								entity.getAppName()) == null) {
							notInstalledList.add(entity);
						}
					} else {
						// An installed package is queued only when the server version is strictly
						// newer; an equal or older version is only logged. A blank installed
						// versionName also counts as needing an update.
						if (this.needUpdate(pinfo.versionName,
								entity.getVersion())) {
							if (this.getAppInfoFromListByPName(needUpdateList,
									entity.getAppName()) == null) {
								needUpdateList.add(entity);
							}
							Log.d(AppUpgradeMod.TAG, entity.getAppName() + ":"
									+ entity.getName()
									+ " has existed and have new version,old ver="
									+ pinfo.versionName + ",new ver="
									+ entity.getVersion() + ".");
						} else {
							Log.d(AppUpgradeMod.TAG, entity.getAppName() + ":"
									+ entity.getName()
									+ " has existed and have the same versionName "
									+ entity.getVersion()
									+ ",not to download and install.");
						}
					}
				} else if (entity.getIsupdate() == 5) {
					// A package is queued for deletion only if it is currently installed and not
					// already in the list.
					if (null != getPackageInfo(context, entity.getAppName())
							&& getAppInfoFromListByPName(needDeleteList,
									entity.getAppName()) == null) {
						needDeleteList.add(entity);
					}
				}
			}
			// Runs after the loop so the reordering sees the complete update list.
			makeTmAppToFirst(context, needUpdateList);
			needDownload[0] = notInstalledList;
			needDownload[1] = needUpdateList;
			needDownload[2] = needDeleteList;

		}
		return needDownload;
	}

	/**
	 * 判断是否需要更新
	 * 
	 * @param installed
	 *            ，已安装版本
	 * @param latest
	 *            ，最新版本
	 * @return 如果已安装版本为空，或最新版本大于已安装版本，则返回true。否则为false。
	 */
	public boolean needUpdate(String installed, String latest) {
		// Starting at true makes a blank installed version return true without looking at latest.
		boolean ret = true;
		if (!StringUtils.isBlank(installed)) {
			// A blank latest, a latest with no dot, or one equal to installed ignoring case never
			// triggers an update.
			if (StringUtils.isBlank(installed) || StringUtils.isBlank(latest)
					|| installed.equalsIgnoreCase(latest)
					|| !latest.contains(".")) {
				ret = false;
			} else {
				// instArr holds the parts of latest and latArr the parts of installed, so the loop
				// asks whether latest is higher at the first part that differs.
				String[] instArr = latest.split("\\.");
				String[] latArr = installed.split("\\.");
				ret = false;
				try {
					// Only the first three parts are compared, and never more than the shorter
					// version has. Installed 1.2.3 against latest 1.3.0 gives 1=1, then 3>2, so
					// the result is true. 1.2 against 1.2.1 compares two equal parts and stays
					// false.
					for (int i = 0; i < Math.min(3,
							Math.min(instArr.length, latArr.length)); i++) {
						if (Integer.valueOf(instArr[i]) > Integer
								.valueOf(latArr[i])) {
							ret = true;
							break;
						} else if (Integer.valueOf(instArr[i]) < Integer
								.valueOf(latArr[i])) {
							ret = false;
							break;
						}
					}
				} catch (NumberFormatException e) {
					// Any non-numeric part, such as 1.2.3-beta, makes the versions count as not
					// newer.
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * 根据包名，从一组应用信息列表中获取与该包名对应的应用信息
	 * 
	 * @param plist
	 *            ，从服务端获取的应用信息列表
	 * @param packageName
	 *            ，要获取的应用的包名
	 * @return 如果列表为空或者列表中无对应的应用信息，返回null，否则返回对应的应用信息。
	 */
	public AppInfoEntity getAppInfoFromListByPName(
			ArrayList<AppInfoEntity> plist, String packageName) {
		AppInfoEntity appInfoEntity = null;
		// An empty list or package name returns null without scanning, and entries with a null
		// appName are skipped.
		if (null != plist && plist.size() > 0
				&& !TextUtils.isEmpty(packageName)) {
			for (AppInfoEntity entity : plist) {
				if (entity.getAppName() != null
						&& entity.getAppName().equalsIgnoreCase(packageName)) {
					appInfoEntity = entity;
					break;
				}
			}
		}
		return appInfoEntity;
	}

	/**
	 * 获取指定包名的PackageInfo
	 * 
	 * @param context
	 * @param packageName
	 * @return 如果传入的包名为空或空字符串或者未安装，返回null。否则返回对应的PackageInfo对象。
	 */
	public PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo pinfo = null;
		// An empty name skips the PackageManager query and yields null.
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager pmgr = context.getPackageManager();
			try {
				// Flags 0 requests only the basic fields, which include the versionName that
				// analyzeApps compares.
				pinfo = pmgr.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package is the normal not-installed case, so it is logged at debug
				// level and null is returned.
				Log.d(AppUpgradeMod.TAG, "Package:" + packageName
						+ " not found.");
			}
		}
		return pinfo;
	}

	/**
	 * 将更新列表中TM本身应用放到列表首位。
	 * 
	 * @param context
	 * @param updateList
	 */
	private void makeTmAppToFirst(Context context,
			ArrayList<AppInfoEntity> updateList) {
		if (null != updateList) {
			for (AppInfoEntity entity : updateList) {
				// The server name is trimmed but compared case-sensitively with the context's
				// package name.
				if (entity.getAppName() != null
						&& entity.getAppName().trim()
								.equals(context.getPackageName())) {
					// Removing inside the for-each works only because break ends the loop at once;
					// continuing would throw ConcurrentModificationException. The other entries
					// keep their relative order.
					updateList.remove(entity);
					updateList.add(0, entity);
					break;
				}
			}
		}
	}

	/**
	 * 将大小由字节转换为MB
	 * 
	 * @param size
	 */
	public double byte2MB(long size) {
		double ret = 0;
		if (size != 0) {
			// Divides by 1024 twice, then truncates rather than rounds to two decimals: 1,000,000
			// bytes gives 0.9536, which becomes 95.36, then 95, so 0.95.
			ret = size / 1024D / 1024D;
			// 截断保留两位小数
			ret = (double) ((int) (ret * 100)) / 100;
		}
		return ret;
	}

	/**
	 * 删除整个文件夹
	 * 
	 * @param path
	 *            String 文件夹路径及名称 如pushVideo/graduate
	 * 
	 */
	public static void delFolder(String path) {
		try {
			delAllFile(path); // 删除完里面所有内容
			String filePath = path;
			// The contents must go first because File.delete does not remove a non-empty
			// directory.
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹
			LogUtils.debug("Upgrade-->delete " + path + " directory success");
		} catch (Exception e) {
			LogUtils.debug("Upgrade-->delete " + path + " directory error");
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件夹里面的所有文件
	 * 
	 * @param path
	 *            String 文件夹路径及名称 如pushVideo/graduate
	 * 
	 */
	public static void delAllFile(String path) {
		File file = new File(path);
		// A missing path or a plain file is left untouched, and the method returns silently.
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; tempList != null && i < tempList.length; i++) {
			// A separator is inserted only when path does not already end with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
			}
		}
	}

	/***
	 * 通过系统安装界面安装Apk
	 * 
	 * @param filePath
	 * @param handler
	 * @param appinfoEntity
	 */
	public void startInstall(String filePath, Handler handler,
			AppInfoEntity appinfoEntity, int... position) {

		// handler and appinfoEntity are dereferenced on both branches, so neither may be null. An
		// empty path or a missing file takes the else branch.
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			// 如果文件存在
			Intent intent = new Intent();
			// ACTION_VIEW with the APK MIME type hands the file to the system package installer.
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK allows starting the installer from a context that is not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ElipApp.getInstance().startActivity(intent);

			// Message 1000 goes out one second after the installer is launched and, unlike message
			// 5, carries no list position.
			Message msg = handler
					.obtainMessage(1000);
			Bundle bundle = new Bundle();
			bundle.putString("APPNAME_KEY", appinfoEntity.getName());
			bundle.putString("PACKAGE_NAME_KEY", appinfoEntity.getAppName());
			msg.setData(bundle);
			handler.sendMessageDelayed(msg, 1000);

		} else {
			// 安装包不存在
			Message msg = handler
					.obtainMessage(5);
			// Message 5 is sent immediately when the APK file is absent.
			Bundle bundle = new Bundle();
			bundle.putString("APPNAME_KEY", appinfoEntity.getName());
			bundle.putString("PACKAGE_NAME_KEY", appinfoEntity.getAppName());
			// Only the first varargs value is used as the list position, and any extra values are
			// ignored.
			if (position.length > 0) bundle.putInt("LIST_POSITION", position[0]);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 应用卸载
	 * 
	 * @param handler
	 * @param appinfoEntity
	 */
	public void uninstall(final Handler handler,
			final AppInfoEntity appinfoEntity, final int... position) {
		// An entity without a package name fails at once on the calling thread with message 102
		// instead of starting the worker.
		if (null != appinfoEntity
				&& !TextUtils.isEmpty(appinfoEntity.getAppName())) {

			// The shell uninstall runs on its own thread, and Handler.sendMessage delivers each
			// message on the handler's looper thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 卸载开始
					Message startUninstall = handler
							.obtainMessage(101);
					Bundle startBundle = new Bundle();
					startBundle.putString("APPNAME_KEY",
							appinfoEntity.getName());
					startBundle.putString("PACKAGE_NAME_KEY",
							appinfoEntity.getAppName());
					startUninstall.setData(startBundle);
					// Message 101 is posted before the uninstall call, so the receiver gets it
					// before the result message.
					handler.sendMessage(startUninstall);

					// 卸载
					Message uninstallEndMsg;
					// The boolean from ShellUtils chooses 103 when true and 102 when false.
					if (ShellUtils.uninstallPackage(appinfoEntity.getAppName())) {
						uninstallEndMsg = handler
								.obtainMessage(103);
					} else {
						uninstallEndMsg = handler
								.obtainMessage(102);
					}
					Bundle endBundle = new Bundle();
					endBundle.putString("APPNAME_KEY", appinfoEntity.getName());
					endBundle.putString("PACKAGE_NAME_KEY",
							appinfoEntity.getAppName());
					if (position.length > 0) endBundle.putInt("LIST_POSITION", position[0]);
					uninstallEndMsg.setData(endBundle);
					handler.sendMessage(uninstallEndMsg);
				}
			}, "ElipTM uninstall Thread").start();
		} else {
			Message uinstallErrorMsg = handler
					.obtainMessage(102);
			Bundle errorBundle = new Bundle();
			// A null entity still produces message 102, only without the name keys.
			if (null != appinfoEntity) {
				errorBundle.putString("APPNAME_KEY", appinfoEntity.getName());
				errorBundle
						.putString("PACKAGE_NAME_KEY", appinfoEntity.getAppName());
			}
			if (position.length > 0) errorBundle.putInt("LIST_POSITION", position[0]);
			uinstallErrorMsg.setData(errorBundle);
			handler.sendMessage(uinstallErrorMsg);
		}
	}

}
