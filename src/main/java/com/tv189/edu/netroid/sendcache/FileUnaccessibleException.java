/*
 * Checked exception BundleCache throws when its cache file cannot be created, read or written,
 * carrying either the cause or a message.
 */
package com.tv189.edu.netroid.sendcache;

public class FileUnaccessibleException extends Exception {
	private static final long serialVersionUID = -8175252526346362324L;

	public FileUnaccessibleException(Throwable throwable) {
		super(throwable);
	}

	public FileUnaccessibleException(String msg) {
		super(msg);
	}
}
