/*
 * Sends app logs through Logback via SLF4J, configured from the bundled logback/logback.xml asset
 * with a log directory and a level switch passed in as context properties. setDebug stores the
 * flag and then reconfigures. Only that path assigns the root logger, so debug and info drop every
 * message until setDebug has run once. Each message gets a prefix with the calling thread id and
 * the caller's short class and method name, found by walking a fresh stack trace.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.content.res.AssetManager;
import android.os.Environment;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.android.volley.VolleyLog;
import com.zalvafen.tv189.elipcomlib.utils.AppUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class AppLogger {

	private static boolean debugEnabled = false;
	private static boolean configured = false;
	private static boolean configLoaded = false;
	private static Logger logger = null;
	private static String logDir = null;
    /**
     * Default log location on external storage; UserPrefs.getLogPath saves it when no log path has
     * been stored.
     */
    public static String logDirectory = Environment.getExternalStorageDirectory() + "/PearsonLog/logback";
	
	private static void configureLogback() {
		AssetManager am = ElipApp.getInstance().getAssets();
		InputStream is = null;
		try {
			is = am.open("logback/logback.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		try {
			JoranConfigurator configurator = new JoranConfigurator();
			configurator.setContext(lc);
			// The reset comes before the properties are added because a Logback reset also clears
			// context properties. It also drops appenders from any earlier configuration, so
			// repeated setDebug calls don't stack them.
			lc.reset();
			logDir = AppUtils.getLogDir(20971520L);
			lc.putProperty("LOG_DIR", logDir);
			// Reads the flag that setDebug assigned just before calling here: ALL when debug is
			// on, ERROR otherwise.
			lc.putProperty("LOG_SWICH", (isDebug() ? "ALL" : "ERROR"));

			configurator.doConfigure(is);
			logger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
			logger.info("******* LogBack reConfiged To 'logback/logback.xml' ********");
		} catch (JoranException je) {
			// 配置失败时忽略，只关闭输入流
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void debug(String tag, String msg, Object... args) {
		if (logger != null && logger.isDebugEnabled()) {
			Marker marker = MarkerFactory.getMarker(tag);
			logger.debug(marker, formatMessage(msg, args));
		}
	}

	public static void info(String tag, String msg, Object... args) {
		if (logger != null && logger.isInfoEnabled()) {
			Marker marker = MarkerFactory.getMarker(tag);
			logger.info(marker, formatMessage(msg, args));
		}
	}

	private static String formatMessage(String msg, Object... args) {
		if (!StringUtils.isBlank(msg)) {
			// Formatting runs only when arguments are given, so a message with a literal percent
			// sign and no args is logged as is.
			if (args != null && (args == null || args.length > 0)) {
				msg = String.format(Locale.US, msg, args);
			}

			StackTraceElement[] stes = new Throwable().fillInStackTrace()
					.getStackTrace();
			String method = "<unknown>";
			// Index 0 is this method and index 1 is debug or info, so the caller is at index 2.
			// Its class name is cut after the last dot and the last dollar, so com.a.Main$1
			// becomes 1 and com.a.Main becomes Main.
			int retry = 2;
			if (stes != null && stes.length > retry) {
				for (int i = retry; i < stes.length; i++) {
					final StackTraceElement ste = stes[i];
					if (ste.getClass().equals(VolleyLog.class)) {
						continue;
					} else {
						String className = ste.getClassName();
						int dotIdx = className.lastIndexOf('.');
						className = className.substring(dotIdx + 1);
						int dollarIdx = className.lastIndexOf('$');
						className = className.substring(dollarIdx + 1);
						method = className + "." + ste.getMethodName();
						break;
					}
				}
			}

			long tid = Thread.currentThread().getId();
			// Example: on thread 7, a caller com.a.Main.run passing "n=%d" with 3 produces "[7]
			// Main.run: n=3".
			return String.format(Locale.US, "[%d] %s: %s", tid, method, msg);
		} else {
			return "format is null ";
		}
	}

	public static void setDebug(boolean en) {
		debugEnabled = en;
		configureLogback();
	}

	public static boolean isDebug() {
		return debugEnabled;
	}
}
