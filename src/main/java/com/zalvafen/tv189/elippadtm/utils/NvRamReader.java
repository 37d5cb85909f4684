/*
 * Reads raw records from the NV RAM agent service over Binder. The constructor looks up the hidden
 * android.os.ServiceManager by reflection and wraps the returned binder in the AIDL proxy. If any
 * step fails, the proxy stays null and every read returns null.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.os.IBinder;
import android.os.RemoteException;

import com.android.nvram.agent.NvRamAgent;

import java.lang.reflect.Method;

public class NvRamReader {
	private NvRamAgent nvRamAgent = null;

	public NvRamReader() {
		nvRamAgent = connectNvRamAgent();
	}

	public String readNvRam(int fileLid, int recNum, int recLen) {
		String result = null;
		if (nvRamAgent != null && recNum >= 0 && recLen > 0) {
			try {
				byte[] array = nvRamAgent.readFile(fileLid);
				// recNum serves as the starting byte offset, and the copy stops at the file's end;
				// a 40-byte file read with offset 0 and length 64 copies 40 bytes.
				int len = Math.min(recLen, array.length - recNum);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < len; i++) {
					sb.append((char) array[recNum + i]);
				}
				// trim strips padding such as trailing NUL bytes, since it removes every char up
				// to U+0020.
				result = sb.toString().trim();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private NvRamAgent connectNvRamAgent() {
		NvRamAgent proxy = null;
		try {
			IBinder binder = getServiceBinder("NvRAMAgent");
			proxy = NvRamAgent.Stub.asInterface(binder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxy;
	}

	private IBinder getServiceBinder(String name) {
		IBinder serviceBinder = null;
		try {
			@SuppressWarnings("rawtypes")
			Class serviceManagerClass = Class
					.forName("android.os.ServiceManager");
			@SuppressWarnings("unchecked")
			Method getService = serviceManagerClass.getMethod("getService",
					String.class);
			serviceBinder = (IBinder) getService.invoke(null, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serviceBinder;
	}

}
