/*
 * Runs shell commands synchronously by starting /system/bin/sh -c on a worker thread and polling a
 * static done flag until output arrives or a timeout passes. The class-level lock on
 * runShellCommand lets one call at a time use the static result, flag, builder and process.
 * isShellSuccess and uninstallPackage build on it, treating output that contains "success" as
 * success. Two further helpers map a pid to a process name and a process name to an installed
 * package.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Shell帮助类,如：卸载Apk等.
 * 
 */
public class ShellUtils {
	/** 公共存储变量,用于保存shell执行结果 */
	private static String shellResult = null;
	/** 公共判断变量 */
	private static boolean done = false;
	/** 唯一进程builder，避免互斥 */
	private static ProcessBuilder processBuilder = null;
	/** 唯一进程，避免互斥 */
	private static Process process = null;

	/**
	 * 卸载应用软件.
	 * 
	 * @param packageName
	 *            包名.
	 * @return 是否卸载成功.
	 */
	public static boolean uninstallPackage(String packageName) {
		return isShellSuccess("pm", "uninstall", packageName);
	}

	/**
	 * 判断shell是否成功执行.
	 * 
	 * @param command
	 *            命令串.
	 * @return true:shell执行成功; false:shell执行失败.
	 */
	public static boolean isShellSuccess(String... command) {
		boolean flag = false;

		String msg = runShellCommand(command);
		// The check ignores case. Null output, from a timeout or a failed run, counts as failure.
		if (msg != null && msg.toLowerCase().contains("success")) {
			flag = true;
			LogUtils.debug("shell-->success:" + msg);
		} else {
			LogUtils.debug("shell-->fail:" + Arrays.toString(command)
					+ "\n MSG:" + msg);
		}
		return flag;
	}

	/**
	 * 同步运行Shell,取得返回值.
	 * 
	 * @param command
	 *            shell命令.
	 * @return shell结果.
	 */
	public synchronized static String runShellCommand(String... command) {
		// Reset on every call, so a result from an earlier command is never returned.
		shellResult = null;
		done = false;
		if (command == null || command.length < 1) {
			return shellResult;
		}
		// Created on the first call and then reused. Its initial command is replaced on each run
		// by the sh -c list, so only the merged error stream carries over.
		if (processBuilder == null) {
			processBuilder = new ProcessBuilder(command);
			processBuilder.redirectErrorStream(true);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream is = null;
				try {
					List<String> cmds = new ArrayList<String>();
					cmds.add("/system/bin/sh");
					cmds.add("-c");

					StringBuffer sb = new StringBuffer();
					// The arguments are joined with single spaces and the shell re-splits them.
					// For example, {"pm","uninstall","a.b"} becomes "pm uninstall a.b", and an
					// argument containing spaces becomes several words.
					for (String s : command) {
						sb.append(s + " ");
					}
					cmds.add(sb.toString().trim());

					processBuilder.command(cmds);

					ByteArrayOutputStream cacher = new ByteArrayOutputStream();
					process = processBuilder.start();
					is = process.getInputStream();
					byte[] b = null;
					int i = -1;
					// Reads byte by byte until the process closes its output.
					while ((i = is.read()) != -1) {
						cacher.write(i);
					}
					cacher.flush();
					b = cacher.toByteArray();
					shellResult = new String(b);
					// The flag is set only after the output is read. If an exception occurs, it
					// stays false and the caller waits out the full timeout.
					done = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (process != null) {
						process.destroy();
					}
				}
			}
		}).start();

		// 1200 polls of 500 ms give a 600-second limit, and a finished command is noticed at most
		// 500 ms late.
		int max = 600 * 2;
		for (int i = 0; i < max; i++) {
			try {
				Thread.sleep(500);
				if (done) {
					LogUtils.debug("shellCommAndReturn excute done rslt is :"
							+ shellResult + " , " + Arrays.toString(command));
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (i == max - 1) {
				LogUtils.debug("shellCommAndReturn index " + i + ":"
						+ Arrays.toString(command));
				LogUtils.debug("shellCommAndReturn excute TimeOut :"
						+ (max * 500 / 1000) + "s");
			}
		}
		// Also kills a process that is still running when the wait times out.
		if (process != null) {
			process.destroy();
		}
		return shellResult;
	}

	/**
	 * 根据pid获取当前进程名.
	 * 
	 * @param context
	 *            上下文.
	 * @param pid
	 *            pid.
	 * @return 当前进程名.
	 */
	public static String getProcessNameByPid(Context context, int pid) {
		// Scans the running app processes for the pid and returns null when none matches.
		List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = list.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * 根据进程名获取应用程序包信息.
	 * 
	 * @param context
	 *            上下文.
	 * @param process
	 *            进程名.
	 * @return 包信息.
	 */
	public static PackageInfo getPackageInfoByProcess(Context context,
			String process) {
		// Returns the first installed package whose application process name equals the given
		// name, or null if none matches.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> list = pm.getInstalledPackages(1 << 6);
		int size = list.size();
		for (int index = 0; index < size; index++) {
			PackageInfo pi = list.get(index);
			if (pi.applicationInfo.processName.equals(process)) {
				return pi;
			}
		}
		return null;
	}

}
