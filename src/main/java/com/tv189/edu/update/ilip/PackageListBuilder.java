/*
 * Builds package update handlers for one book, using the book folder as its zips directory. Local
 * copies come from the folder's "book.txt", written by BookLocalCopy.saveConfig. Server copies
 * come from the book's package list, re-read through buildListAfterDownloadBook. The base class
 * pairs them into PackageUpdateHandlers. getServerCopysInBg reads mLocalCopyList, so it relies on
 * the local copies being loaded first.
 */
package com.tv189.edu.update.ilip;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tv189.edu.update.CopiesPairHelper;
import com.tv189.edu.update.DotVersion;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.BookPackage;
import com.tv189.edu.update.zip.AbsZipListBuilder;
import com.tv189.edu.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PackageListBuilder extends AbsZipListBuilder<PackageUpdateHandler, PackageFileServerCopy, PackageFileLocalCopy>{
	
	protected BookLocalCopy mBookLocalCopy; // Book的本地副本

	/**
	 * 构造方法
	 * @param bookLocalCopy   bookLocalCopy
	 * @param executor ExecutorService
	 * @param downloader DownloadManager
	 * @param log UpdateLog
	 */
	public PackageListBuilder(BookLocalCopy bookLocalCopy, ExecutorService executor, DownloadManager downloader,
                              UpdateLog log) {
		// Takes the book's folder, which BookLocalCopy sets before it creates this builder.
		super(bookLocalCopy.getDir(), executor, downloader, log);
		mBookLocalCopy = bookLocalCopy;
	}
	
	@Override
	protected PackageFileServerCopy genEmptyServerCopy(PackageFileLocalCopy local) {
		return new PackageFileServerCopy();
	}

	@Override
	protected PackageFileLocalCopy genEmptyLocalCopy(PackageFileServerCopy server) {
		// An empty local copy gets version "0.0" for comparison with the server version.
		return new PackageFileLocalCopy(server.getKey(), mZipsDir, mExecutor, mLog, new DotVersion("0.0"));
	}

	@Override
	protected PackageUpdateHandler newItemFromPair(CopiesPairHelper.Pair<PackageFileServerCopy, PackageFileLocalCopy> pair) {
		return new PackageUpdateHandler(pair.serverCopy, pair.localCopy, mLog);
	}

	@Override
	protected void getServerCopysInBg() {
		mServerCopyList = new ArrayList<>();
		mBookLocalCopy.buildListAfterDownloadBook();
		// Without a package list, the server list stays empty.
		if (mBookLocalCopy.getBook().getPackageList() == null) {
			Log.i(TAG, "mBookLocalCopy.getBook().getPackageList() == null" + (mBookLocalCopy.getBook().getPackageList() == null) + mBookLocalCopy.getKey());
			return;
		}
		for (BookPackage b : mBookLocalCopy.getBook().getPackageList()) {
			// A type "2" package whose name contains "zip" is always added as a whole zip (last
			// flag true), whatever the local state.
			if ("2".equals(b.getType()) && b.getPackageName().contains("zip")) {
				// zip
				Log.i(TAG, "\"2\".equals(b.getType() ： b.getPackageName()" + b.getPackageName() + "b.getPackageName().contains(\"zip\")" + b.getPackageName().contains("zip") + "mLocalCopyList.size():" + mLocalCopyList.size() + "b.getType():" + b.getType());
				mServerCopyList.add(new PackageFileServerCopy(b, mCacheDir, mExecutor, mDownloader, mLog, false, true));
				continue;
			}
			// 非zip
			if (isContainMp4AndZip(mLocalCopyList)) {
				if (!b.getPackageName().contains("zip")) {
					boolean versionIsEqf = versionIsEqual(b);
					mServerCopyList.add(new PackageFileServerCopy(b, mCacheDir, mExecutor, mDownloader, mLog, versionIsEqf, false));
				}
			} else {
				if (b.getPackageName().contains("zip") || b.getPackageName().contains("mp4")) {
					mServerCopyList.add(new PackageFileServerCopy(b, mCacheDir, mExecutor, mDownloader, mLog, false, false));
				}
			}
		}
	}

	@Override
	protected void getLocalCopysInBg() throws Exception {
		Book book = null;
		// 从配置文件读取本地包列表。
		File configFile = new File(mZipsDir, "book.txt");
		String jsonStr = FileUtils.readFile(configFile, "UTF-8");
		Log.i(TAG, "book.config : " + jsonStr + "mZipsDir.toString(): " + new File(mZipsDir, "book.txt").toString());
		// An empty or missing "book.txt" gives an empty local list. Otherwise each saved entry's
		// version becomes its local version.
		if (!TextUtils.isEmpty(jsonStr)) {
			Gson gson = new Gson();
			book = gson.fromJson(jsonStr, Book.class);
			mLocalCopyList = new ArrayList<>(book.packageList.size());
			Log.i(TAG, "book.packageList.size():: " + book.packageList.size());
		} else {
			mLocalCopyList = new ArrayList<>();
		}
		if (book != null) {
			for (BookPackage b : book.packageList) {
				Log.i(TAG, "b.getPackageName()" + b.getPackageName() + "b.getVersion()" + b.getVersion() + "b.getPackageName().contains(\"zip\")" + b.getPackageName().contains("zip"));
				mLocalCopyList.add(new PackageFileLocalCopy(b.getPackageName(), mZipsDir, mExecutor, mLog, new DotVersion(b.getVersion())));
			}
		}
	}

	/**
	 * 判断本地list中是否包含zip或mp4包
	 * @param localList 本地副本列表
	 * @return 包含返回true
	 */
	private boolean isContainMp4AndZip(List<PackageFileLocalCopy> localList) {
		boolean isContain = false;
		for (PackageFileLocalCopy p: localList) {
			// Plain substring checks, so a key such as "lesson.zip" or "clip.mp4" matches.
			if(p.getKey().contains("zip") || p.getKey().contains("mp4")){
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	private boolean versionIsEqual(BookPackage b) {
		boolean versionIsEqual = false;
		// The first local entry with the same key decides the result; with no such entry the
		// result is false.
		for (int i = 0; i < mLocalCopyList.size(); i++) {
			if (mLocalCopyList.get(i).getKey().equals(b.getPackageName())) {
				versionIsEqual = mLocalCopyList.get(i).getVersion().equals(new DotVersion(b.getVersion()));
				break;
			}
		}
		return versionIsEqual;
	}
}
