/*
 * Handles two broadcasts. The start action stops any running engine and rating through
 * ExtensionService, then opens the engine activity for the given folder path. The end action only
 * stops them.
 */
package com.zalvafen.tv189.cwext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StartAndEndEngineReceiver extends BroadcastReceiver {

	private static final String ACTION_ENGINE_START = "com.zalvafen.tv189.cwext.ACTION_ENGINE_START"; // 启动课件引擎Action
	private static final String ACTION_ENGINE_END = "com.zalvafen.tv189.cwext.ACTION_ENGINE_END"; // 结束课件引擎Action

	private static final String ACTION_START_ENGINE = "com.zalvafen.tv189.cwext.action.START_ENGINE"; // 启动课件引擎Action
	private static final String MINE_TYPE = "application/enginefolder"; // 启动课件引擎MINETYPE
	private static final String SCHEME_FILE = "file://"; // 启动课件引擎SCHEME
	private static final String EXTRA_PATH = "ExtraPath"; // 启动课件引擎EXTRA
	public static final String EXTRA_FLAG = "ExtraFlag"; // 启动课件引擎EXTRA
	public static final String TEACHER_COMMAND = "teacherCommand";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_ENGINE_START)) {
			ExtensionService.stopEngineAndRating(context);
			startEngine(context, intent.getStringExtra(EXTRA_PATH), intent.getBooleanExtra(TEACHER_COMMAND, false));
		} else if (intent.getAction().equals(ACTION_ENGINE_END)) {
			ExtensionService.stopEngineAndRating(context);
		}
	}

	private void startEngine(Context context, String extraString, boolean teacherCommand) {
		try {
			Uri uri = Uri.parse(SCHEME_FILE + extraString);
			Intent intent = new Intent(ACTION_START_ENGINE);
			intent.setDataAndType(uri, MINE_TYPE);
			// NEW_TASK is required because the activity is started from the application context,
			// not from an activity.
			int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
			intent.setFlags(flags);
			intent.putExtra(EXTRA_PATH, extraString);
			intent.putExtra(EXTRA_FLAG, true);
			intent.putExtra(TEACHER_COMMAND, teacherCommand);
			context.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
