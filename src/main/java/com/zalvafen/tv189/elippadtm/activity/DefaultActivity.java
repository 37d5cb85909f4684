/*
 * Entry screen that hides the system navigation, writes display, telephony and build details to
 * the log, asks the application object to disable setup wizards, and opens LoadingActivity on top
 * of itself. It does not finish in onCreate. It stays underneath and closes itself in a later
 * onResume once the user manager service reports login state 34. While it is in front, back and
 * home key events are swallowed.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.StackActivity;
import com.zalvafen.tv189.elippadtm.service.UserMgrService;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;

public class DefaultActivity extends StackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Immersive sticky with hidden navigation keeps the navigation bar off screen; a swipe
		// shows it only briefly before it hides again.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().setAttributes(params);
		logDisplayMetrics();
		logTelephonyInfo();
		logBuildInfo();
		ElipApp.getInstance().disableSetupWizards();
		// LoadingActivity is started without finishing this one, so returning here triggers the
		// login check in onResume.
		startActivity(new Intent(this, LoadingActivity.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service instance may not exist yet, in which case the activity stays open.
		if (UserMgrService.getInstance() != null) {
			if (UserMgrService.getInstance().getLoginState() == 34) {
				LogUtils.debug("DefaultActivity", "has been logined,finish.");
				finish();
			}
		}
	}

	/**
	 * 打印分辨率信息
	 */
	private void logDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		String densityStr = "";
		// Maps densityDpi to a label; a density not listed among the cases leaves the label empty
		// in the log line.
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			densityStr = "DENSITY_LOW";
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			densityStr = "DENSITY_MEDIUM";
			break;

		case DisplayMetrics.DENSITY_TV:
			densityStr = "DENSITY_TV";
			break;

		case DisplayMetrics.DENSITY_HIGH:
			densityStr = "DENSITY_HIGH";
			break;

		case 320:
			densityStr = "DENSITY_XHIGH";
			break;

		case DisplayMetrics.DENSITY_XXHIGH:
			densityStr = "DENSITY_XXHIGH";
			break;

		case 640:
			densityStr = "DENSITY_XXXHIGH";
			break;

		default:
			break;
		}
		Log.d("DisplayMetrics", "DENSITY=" + densityStr + ",resolution="
				+ dm.widthPixels + "x" + dm.heightPixels);
	}

	private void logTelephonyInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Each field is prefixed with a newline so the joined string logs one field per line.
		String DeviceId = "\nDeviceId(IMEI) = " + tm.getDeviceId();
		String DeviceSoftwareVersion = "\nDeviceSoftwareVersion = "
				+ tm.getDeviceSoftwareVersion();
		String Line1Number = "\nLine1Number = " + tm.getLine1Number();
		String NetworkCountryIso = "\nNetworkCountryIso = "
				+ tm.getNetworkCountryIso();
		String NetworkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
		String NetworkOperatorName = "\nNetworkOperatorName = "
				+ tm.getNetworkOperatorName();
		String NetworkType = "\nNetworkType = " + tm.getNetworkType();
		String PhoneType = "\nPhoneType = " + tm.getPhoneType();
		String SimCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
		String SimOperator = "\nSimOperator = " + tm.getSimOperator();
		String SimOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
		String SimSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
		String SimState = "\nSimState = " + tm.getSimState();
		String SubscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
		String VoiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
		String info = DeviceId + DeviceSoftwareVersion + Line1Number
				+ NetworkCountryIso + NetworkOperator + NetworkOperatorName
				+ NetworkType + PhoneType + SimCountryIso + SimOperator
				+ SimOperatorName + SimSerialNumber + SimState + SubscriberId
				+ VoiceMailNumber;
		// Logged at error level under the same "info" tag that logBuildInfo uses at info level.
		android.util.Log.e("info", info);
	}

	/**
	 * Static and uses no instance state, so it can be called without this activity. It writes one
	 * "NAME value" line per android.os.Build field and joins them into a single log entry.
	 */
	public static void logBuildInfo() {
		StringBuilder sb = new StringBuilder();

		sb.append("PRODUCT ").append(android.os.Build.PRODUCT).append("\n");
		sb.append("BOARD ").append(android.os.Build.BOARD).append("\n");
		sb.append("BOOTLOADER ").append(android.os.Build.BOOTLOADER)
				.append("\n");
		sb.append("BRAND ").append(android.os.Build.BRAND).append("\n");
		sb.append("CPU_ABI ").append(android.os.Build.CPU_ABI).append("\n");
		sb.append("CPU_ABI2 ").append(android.os.Build.CPU_ABI2).append("\n");
		sb.append("DEVICE ").append(android.os.Build.DEVICE).append("\n");
		sb.append("DISPLAY ").append(android.os.Build.DISPLAY).append("\n");
		sb.append("FINGERPRINT ").append(android.os.Build.FINGERPRINT)
				.append("\n");
		sb.append("HARDWARE ").append(android.os.Build.HARDWARE).append("\n");
		sb.append("HOST ").append(android.os.Build.HOST).append("\n");
		sb.append("ID ").append(android.os.Build.ID).append("\n");
		sb.append("MANUFACTURER ").append(android.os.Build.MANUFACTURER)
				.append("\n");
		sb.append("MODEL ").append(android.os.Build.MODEL).append("\n");
		sb.append("PRODUCT ").append(android.os.Build.PRODUCT).append("\n");
		sb.append("RADIO ").append(android.os.Build.RADIO).append("\n");
		sb.append("SERIAL ").append(android.os.Build.SERIAL).append("\n");
		sb.append("TAGS ").append(android.os.Build.TAGS).append("\n");
		sb.append("TIME ").append(android.os.Build.TIME).append("\n");
		sb.append("TYPE ").append(android.os.Build.TYPE).append("\n");
		sb.append("VERSION.CODENAME ")
				.append(android.os.Build.VERSION.CODENAME).append("\n");
		sb.append("VERSION.RELEASE ")
				.append(android.os.Build.VERSION.RELEASE).append("\n");
		sb.append("VERSION.INCREMENTAL ")
				.append(android.os.Build.VERSION.INCREMENTAL).append("\n");
		sb.append("VERSION.SDK ").append(android.os.Build.VERSION.SDK)
				.append("\n");
		sb.append("VERSION.SDK_INT ")
				.append(android.os.Build.VERSION.SDK_INT).append("\n");
		sb.append("USER ").append(android.os.Build.USER).append("\n");

		android.util.Log.i("info", sb.toString());
	}

	/* 屏蔽返回键和Home键 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the event so back and home never reach the default handling;
		// every other key goes to the superclass.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			android.util.Log.e("devuser", "getKey");
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
