/*
 * Reads two settings from the running ElipApp instance once, when the class loads. Both need
 * ElipApp.getInstance() to return the app, so touching AppConfig before that point fails at class
 * initialisation.
 */
package com.zalvafen.tv189.elipcomlib.config;

import com.zalvafen.tv189.elipcomlib.utils.AppUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.io.File;

public class AppConfig {
	/**
	 * Boolean.valueOf gives true only for "true" in any letter case, and any other text in the
	 * resource gives false.
	 */
	public static final boolean debugEnabled = Boolean.valueOf(ElipApp.getInstance().getApplicationContext().getResources().getString(R.string.system_debug_on));
	/**
	 * 渠道号
	 * */
	public static final String channelCode = AppUtils.getChannelId(ElipApp.getInstance().getApplicationContext());
	/**
	 * Joined with File.separator, the channel file path reads /KsDownload/assert/channel.txt on
	 * Android.
	 */
	public interface PathConstants {
		/**
		 * 频道号文件位置
		 * */
		String channelFilePath = "/KsDownload/assert" + File.separator + "channel.txt";
	}
}
