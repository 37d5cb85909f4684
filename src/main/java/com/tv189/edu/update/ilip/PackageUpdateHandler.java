/*
 * Update handler for one package pair that reuses ZipUpdateHandler unchanged.
 */
package com.tv189.edu.update.ilip;

import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.zip.FolderLocalCopy;
import com.tv189.edu.update.zip.ZipServerCopy;
import com.tv189.edu.update.zip.ZipUpdateHandler;

/**
 * 包的更新处理，逻辑沿用ZipUpdateHandler。
 */
public class PackageUpdateHandler extends ZipUpdateHandler {

	public PackageUpdateHandler(ZipServerCopy serverCopy, FolderLocalCopy localCopy, UpdateLog log) {
		super(serverCopy, localCopy, log);
	}
}
