/*
 * Checks and extracts one downloaded package. The constructor requires an existing regular file.
 * unzip then either treats media-type keys as already usable, or expands the archive entry by
 * entry into a target folder, with keys containing "zip" sent to the per-book resource folder.
 * delete and both unzip overloads synchronize on the instance.
 */
package com.tv189.edu.update.zip;

import android.os.Environment;
import android.util.Log;

import com.tv189.edu.update.UpdateItem;
import com.tv189.edu.update.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipPackage implements UpdateItem {

	/**
	 * The book id is appended with no separator, so book "42" maps to ".../.TYSXBOOK/resource/42".
	 */
	public static final String RESOURCE_PACKAGE =
			Environment.getExternalStorageDirectory().getPath() +"/" + ".TYSXBOOK/resource/";
	private File mZipFile;
	private String mKey;
	private Version mVersion;
	private String mBookId;

	public Version getmVersion() {
		return mVersion;
	}

	public ZipPackage(File zipFile,String key,Version version,String bookId){
		Log.i("zmf","ZipPackage zipFile:"+zipFile+">>>>key:"+key);
		this.mKey = key;
		this.mVersion = version;
		this.mBookId = bookId;
		init(zipFile);
	}
	
	/**
	 * Throws when the path is missing or is a directory, so later methods can assume mZipFile
	 * names a real file.
	 */
	private void init(File zipFile){
		if(!zipFile.isFile()){
			throw new RuntimeException(zipFile.getAbsolutePath() +" is not file.");
		}
		this.mZipFile = zipFile;
	}

	@Override
	public String getAbsolutePath() {
		return mZipFile.getAbsolutePath();
	}

	@Override
	public synchronized void delete() {
		if(mZipFile.exists()){
			mZipFile.delete();
		}
	}

	@Override
	public synchronized boolean unzip(String outputDir) {
		return unzip(new File(outputDir));
	}

	@Override
	public synchronized boolean unzip(File outputDir) {
			Log.i("yaoyao", "mkey:" + mKey + "mZipFile" + mZipFile + "mVersion" + mVersion);
		// Keys containing any of these markers, anywhere in the key, report success without
		// opening the file.
		if (mKey.contains("mp4") || mKey.contains("mp3") || mKey.contains("jpg") || mKey.contains("png") || mKey.contains(".txt") || mKey.contains("flv") || mKey.contains("swf")) {
				return true;
		} else if (mKey.contains("zip")) {
				// Keys with "zip" ignore the caller's directory and extract under RESOURCE_PACKAGE
				// plus the book id.
				outputDir = new File(RESOURCE_PACKAGE + mBookId);
		}

		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		ZipFile zip = null;
		try {
			zip = new ZipFile(mZipFile);

			//遍历
			Enumeration<? extends ZipEntry> enumeration = zip.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = enumeration.nextElement();
				if (entry.isDirectory()) {
					String name = entry.getName();
					// Directory entry names end with "/", so "img/" becomes "img".
					name = name.substring(0, name.length() - 1);//去掉最后的"/"
					File fv = new File(outputDir.getPath() + File.separator + name);
					// Entries whose canonical location falls outside outputDir are skipped.
					if (!isInside(outputDir, fv)) {
						continue;
					}
					fv.mkdirs();
					continue;
				}
				String strFilePath = outputDir.getPath() + File.separator + entry.getName();
				File targetFile = new File(strFilePath);
				if (!isInside(outputDir, targetFile)) {
					continue;
				}
				// Builds the parent folders from the entry name: "a/b/c.png" drops its last part,
				// giving outputDir/a/b/.
				if (!targetFile.exists()) {
					String[] names = entry.getName().split("/");
					String temp = "";
					for (int i = 0; i < names.length - 1; i++) {
						temp = temp + names[i] + File.separator;
					}
					String newNames = outputDir.getPath() + File.separator + temp;//获取最后一个目录名，并在物理路径中查找，若无，则新建
					new File(newNames).mkdirs();
				}
				//输入流
				InputStream input = zip.getInputStream(entry);
				FileOutputStream output = new FileOutputStream(targetFile);

				try {
					byte[] buffer = new byte[BUFFEREDSIZE];
					int len = 0;
					while ((len = input.read(buffer)) != -1) {
						output.write(buffer, 0, len);
					}
					output.flush();
				} catch (IOException e) {
					throw e;
				} finally {
					output.close();
					input.close();
				}
			}
			// Any IOException, including one from isInside, yields false, and the archive is
			// closed either way.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	/**
	 * Canonical paths resolve ".." and links first. The separator-ended prefix stops sibling
	 * matches: base "/r/b" accepts "/r/b/x" but rejects "/r/bc/x".
	 */
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	private static final int BUFFEREDSIZE = 1024;
}
