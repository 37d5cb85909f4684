/*
 * Starts OneTimeInitService and then ExtensionService whenever a broadcast reaches this receiver,
 * without checking the intent's action.
 */
package com.zalvafen.tv189.cwext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @description 监听开机重启，然后重启服务
 */
public class BootedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		context.startService(new Intent(context, OneTimeInitService.class));
		context.startService(new Intent(context, ExtensionService.class));
	}

}
