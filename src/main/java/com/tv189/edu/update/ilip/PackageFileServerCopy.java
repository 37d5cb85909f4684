/*
 * Server copy of one package, built from a BookPackage. ZipServerCopy.init receives the package
 * name as key, its version and path, a "<name>.download" folder, the bookId and two flags.
 */
package com.tv189.edu.update.ilip;

import com.tv189.edu.update.DotVersion;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.entity.BookPackage;
import com.tv189.edu.update.zip.ZipServerCopy;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 包服务器副本。
 */
public class PackageFileServerCopy extends ZipServerCopy {

	// BookPackage对象
	private BookPackage mBookPackge;

	/**
	 * Used for an empty server half when only a local package exists.
	 */
	public PackageFileServerCopy() {}
	/**
	 * @param bookPackage 包信息
	 * @param downloadDir 下载目录
	 * @param executor 线程
	 * @param downloader 下载器
	 * @param log 日志
	 * @param mancheckEqual 本地包版本是否与服务器一致
	 * @param flits 是否为zip整包
	 */
	public PackageFileServerCopy(BookPackage bookPackage, File downloadDir, ExecutorService executor,
								 DownloadManager downloader, UpdateLog log, boolean mancheckEqual, boolean flits) {
		// Configuration is checked first. A null bookPackage then throws NullPointerException, so
		// the guard below always passes.
		if (null == downloadDir || null == executor || null == downloader) {
			throw new RuntimeException("Please call confic first!");
		}

		if (null == bookPackage) {
			throw new NullPointerException("BookPackage is null!");
		}
		mBookPackge = bookPackage;
        if (null != mBookPackge) {
			String key = mBookPackge.getPackageName();
			init(key, new DotVersion(mBookPackge.getVersion()), mBookPackge.getPath(), new File(downloadDir,
					key + ".download"), executor, downloader, log, mBookPackge.getBookId(), mancheckEqual, flits);
        }
	}

	public BookPackage getmBookPackge() {
		return mBookPackge;
	}
}
