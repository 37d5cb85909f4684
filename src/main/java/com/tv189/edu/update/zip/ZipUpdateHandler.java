/*
 * Binds the generic update handler to a ZipServerCopy and a FolderLocalCopy by casting the stored
 * copies. The cache folder and URL are null when there is no server copy.
 */
package com.tv189.edu.update.zip;

import com.tv189.edu.update.UpdateHandler;
import com.tv189.edu.update.UpdateLog;

import java.io.File;

public class ZipUpdateHandler extends UpdateHandler<ZipPackage> {
	
	public ZipUpdateHandler(ZipServerCopy serverCopy, FolderLocalCopy localCopy, UpdateLog log) {
		super(serverCopy, localCopy, log);
	}
	
	@Override
	public File getCacheDir() {
		return mServerCopy == null ? null : ((ZipServerCopy) mServerCopy).getDownloadDir();
	}
	
	@Override
	public File getLocalDir() {
		return ((FolderLocalCopy) mLocalCopy).getDir();
	}
	
	@Override
	public String getUrl() {
		return mServerCopy == null ? null : ((ZipServerCopy) mServerCopy).getUrl();
	}
	
	@Override
	public void updateLocalVersion() {
		// Records the server's version as the local copy's version.
		mLocalCopy.setVersion(mServerCopy.getVersion());
	}
}
