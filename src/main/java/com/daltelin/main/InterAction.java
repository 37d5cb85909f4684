package com.daltelin.main;

import com.daltelin.bean.Member;
import com.daltelin.control.MyControlPoint;
import com.daltelin.device.MyDevice;
import com.daltelin.server.JServer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds one shared instance. newInstance stops the previous one before replacing it.
 */
public class InterAction {

	private static InterAction sInstance;
	private MyDevice mDevice;
	MyControlPoint mControlPoint;
	private JServer mServer;
	private OnInterActionListener mListener;
	private HttpUtils mHttp;
	public static final long TEACHER_SEARCH_WAIT_TIME = 5 * 1000;

	private InterAction(String deviceName, OnInterActionListener listener) {
		init(deviceName, listener);
	}

	public static InterAction getInstance() {
		return sInstance;
	}

	public static InterAction newInstance(String deviceName, OnInterActionListener listener) {
		if (sInstance != null) {
			// stop returns at once, so the old services may still be shutting down when the new
			// instance is built.
			sInstance.stop();
		}
		sInstance = new InterAction(deviceName, listener);
		return sInstance;
	}

	private void init(String deviceName, OnInterActionListener listener) {
		mListener = listener;
		mDevice = new MyDevice(deviceName);
		mControlPoint = new MyControlPoint(listener);
		mServer = new JServer(listener);
		mHttp = new HttpUtils();
	}

	/**
	 * Returns at once. Services start on a new thread in the order device, control point, server.
	 * stop and restart shut them down in reverse order.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				mDevice.start();
				mControlPoint.start();
				mServer.start();
			}
		}).start();
	}

	public void stop() {
		new Thread(new Runnable() {
			public void run() {
				mServer.stop();
				mControlPoint.stop();
				mDevice.stop();
			}
		}).start();
	}

	public void restart() {
		new Thread(new Runnable() {
			public void run() {
				mServer.stop();
				mControlPoint.stop();
				mDevice.stop();

				mDevice.start();
				mControlPoint.start();
				mServer.start();
			}
		}).start();
	}

	public void search() {
	}

	private void send(final String friendlyName, final String msg) {

		String ip = "";
		// Names match case-insensitively, and the last match wins. With no match, ip stays empty
		// and the URL has no host.
		for (Member iMember : mControlPoint == null ? new HashSet<Member>() : mControlPoint.getMemberList()) {
			ip = friendlyName.equalsIgnoreCase(iMember.getFriendlyName()) ? iMember.getIp() : ip;
		}
		// Posts msg as the form field "msg" to the peer's JServer port and path.
		final String url = "http://" + ip + ":" + JServer.mPort + JServer.mUrlStr;
		RequestParams params = new RequestParams();
		params.addBodyParameter("msg", msg);
		mHttp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<HttpUtils>() {
			public void onFailure(HttpException error, String errorMsg) {
				mListener.onSendFailed(url, friendlyName, msg, error, errorMsg);
			}

			public void onSuccess(ResponseInfo<HttpUtils> response) {
				mListener.onSendSuccess(url, friendlyName, msg, response);
			}
		});
	}

	public void sendTo(String friendlyName, String msg) {
		send(friendlyName, msg);
	}

	public void sendToSome(List<String> list, String msg) {
		for (String iName : list) {
			send(iName, msg);
		}
	}

	public void sendToAll(String msg) {
		for (String iName : getFriendlyNameList()) {
			send(iName, msg);
		}
	}

	public List<String> getFriendlyNameList() {
		List<String> list = new ArrayList<String>();
		for (Member iMember : mControlPoint == null ? new HashSet<Member>() : mControlPoint.getMemberList()) {
			list.add(iMember.getFriendlyName());
		}
		return list;
	}

}
