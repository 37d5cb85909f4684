/*
 * Starts or stops an external engine app that is identified by package name and app id. Both start
 * methods work on a new thread. They ask AppUtils.hasAppUpgrade whether the engine needs an
 * upgrade and, if so, open CheckAppsUpgradeActivity with the package, the id and a courseware flag
 * instead of starting anything. Otherwise startEngine launches an activity for the folder path,
 * while startEngineByBroadcast sends a broadcast that carries the path. stopEngine sends an end
 * broadcast on the caller's thread, and failures on the worker threads are only printed and never
 * reach the caller.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvafen.tv189.elippadtm.activity.CheckAppsUpgradeActivity;

public class EngineClient {
	/**
	 * Checked exception for engine start failures, with an optional message tag and cause.
	 */
	public static class StartError extends Exception {
		private static final long serialVersionUID = 1L;

		public StartError() {
			super();
		}

		public StartError(String tag, Throwable e) {
			super(tag, e);
		}

		public StartError(String tag) {
			super(tag);
		}

		public StartError(Throwable e) {
			super(e);
		}
	}

	public static void startEngine(final Context context, final String path)
			throws StartError {
		// Returns at once; the upgrade check and the launch happen on this thread.
		new Thread() {

			@Override
			public void run() {
				boolean hasAppUpgrade = AppUtils.hasAppUpgrade(context,
						"air.ps.engine",
						"104020210192");
				if (hasAppUpgrade) {
					Intent intent = new Intent(context,
							CheckAppsUpgradeActivity.class);
					intent.putExtra("app_id",
							"104020210192");
					intent.putExtra("app_package_name",
							"air.ps.engine");
					intent.putExtra(
							CheckAppsUpgradeActivity.fromCourseWareKey,
							true);
					// NEW_TASK is required by Android when an activity is started from a context
					// that may not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					try {
						Uri uri = Uri.parse("file://" + path);
						Intent intent = new Intent(
								"com.zalvafen.tv189.cwext.action.START_ENGINE");
						intent.setDataAndType(uri,
								"application/enginefolder");
						intent.putExtra("ExtraPath", path);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(
								intent);
					} catch (Exception e) {
						try {
							throw new StartError();
						} catch (StartError e1) {
							e1.printStackTrace();
						}
					}
					super.run();
				}
			}

		}.start();

	}
	
	/**
	 * 通过广播开启引擎
	 * @param context
	 * @param path
	 * @throws StartError
	 */
	public static void startEngineByBroadcast(final Context context, final String path)
			throws StartError {
		new Thread() {

			@Override
			public void run() {
				boolean hasAppUpgrade = AppUtils.hasAppUpgrade(context,
						"air.ps.engine",
						"104020210192");
				if (hasAppUpgrade) {
					Intent intent = new Intent(context,
							CheckAppsUpgradeActivity.class);
					intent.putExtra("app_id",
							"104020210192");
					intent.putExtra("app_package_name",
							"air.ps.engine");
					intent.putExtra(
							CheckAppsUpgradeActivity.fromCourseWareKey,
							true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					try {
						
								Intent intent = new Intent();
								intent.setAction("com.zalvafen.tv189.cwext.ACTION_ENGINE_START");
								intent.putExtra("ExtraPath", path);
								intent.putExtra("teacherCommand", true);
								context.sendBroadcast(intent);
							
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.run();
				}
			}

		}.start();

	}

	/**
	 * Sends the end broadcast right away, without the upgrade check; any exception is printed.
	 */
	public static void stopEngine(Context context) throws StartError {
		try {
			Intent intent = new Intent();
			intent.setAction("com.zalvafen.tv189.cwext.ACTION_ENGINE_END");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
