/*
 * Starts the upload service when a broadcast arrives, so that answer records saved locally are
 * uploaded again.
 */
package com.zalvafen.tv189.elippadtm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvafen.tv189.elippadtm.service.UploadTextService;

/**
 * 服务器地址就绪后，补传本地保存的未上传成功的答题记录
 */
public class ReporterLocalData extends BroadcastReceiver {

	/**
	 * Every broadcast this receiver gets starts the service. It does not check the action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, UploadTextService.class));
	}
}
