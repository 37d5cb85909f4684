/*
 * On screen-on, asks the user service to retry login.
 */
package com.zalvafen.tv189.elippadtm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvafen.tv189.elippadtm.service.UserMgrService;

/**
 * 亮屏时检查登录状态，空闲或出错时重新登录
 */
public class ScreenOnAndOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. The check for a null instance skips the retry when the
		// service is not running.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && UserMgrService.getInstance() != null) {
			UserMgrService.getInstance().sendRetryMessage();
		}
	}
}
