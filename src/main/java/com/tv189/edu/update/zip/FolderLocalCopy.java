/*
 * Treats a directory as the local copy of a zip package. override unzips a ZipPackage into the
 * directory on the executor, then records the package as downloaded in a book.txt JSON file inside
 * it. delete removes that directory and also a second path formed from ZipPackage.RESOURCE_PACKAGE
 * and the key. Both operations are gated by mState: they start only from IDLE and switch to a busy
 * state under the lock before queuing work. The worker thread returns the state to IDLE whether
 * the work succeeds or fails. A call made in any other state gets onError and onFinish at once and
 * does no work.
 */
package com.tv189.edu.update.zip;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tv189.edu.update.Listener;
import com.tv189.edu.update.LocalCopy;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.Version;
import com.tv189.edu.update.ilip.PackageFileLocalCopy;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.BookPackage;
import com.tv189.edu.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class FolderLocalCopy implements LocalCopy<ZipPackage> {
	public static final String DOWNLOADED_CONFIG = "book.txt";
	protected static final String TXT_SUFFIX = ".txt";
	protected static final String TAG = FolderLocalCopy.class.getSimpleName();
	protected static Gson sGson = new Gson();
	protected String mKey;
	protected Version mVersion;
	protected File mDir;
	protected ExecutorService mExecutor;
	protected UpdateLog mLog;
	protected State mState;
	/**
	 * Returned by getOverrideProgress; this class never writes to it, so it stays {0, 0} unless a
	 * subclass does.
	 */
	protected long[] mOverrideProgress = new long[2];

	/**
	 * After this constructor, init must run before any other method, since mDir, mExecutor and
	 * mState stay null until then.
	 */
	public FolderLocalCopy() {}

	public FolderLocalCopy(String key,Version version,File destinDir,ExecutorService executor,UpdateLog log){
		init(key,version,destinDir,executor,log);
	}

	public void init(final String key,final Version version, final File destinDir,
			final ExecutorService executor,final UpdateLog log){
		mExecutor = executor;
		mLog = log;

		mKey = key;
		mVersion = version;
		mDir = destinDir;
		// A path held by a regular file is rejected, but a missing directory is accepted and is
		// created later in overrideInBg.
		if(mDir.isFile()){
			throw new RuntimeException(mDir.getAbsolutePath() + " is a file");
		}
		mState = State.IDLE;
	}

	public File getDir(){
		return mDir;
	}

	@Override
	public String getKey() {
		return mKey;
	}

	@Override
	public Version getVersion() {
		return mVersion;
	}

	@Override
	public void setVersion(Version version) {
		mVersion = version;
	}

	@Override
	public boolean isEmpty() {
		// Only existence counts, so an existing but empty directory is reported as not empty.
		return !mDir.exists();
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public synchronized void override(final ZipPackage data,final Listener listener) {
		// The state moves to OVERRIDEING under the lock before the work is queued, so a second
		// concurrent call sees a non-IDLE state and is rejected.
		switch(mState){
		case IDLE:
			mState = State.OVERRIDEING;
			if (listener != null) {
				listener.onPreExecute();
			}
			mExecutor.execute(new Runnable(){

				@Override
				public void run(){
					if (listener != null) {
						listener.onExecute();
					}
					try {
						overrideInBg(data);
						// The state is reset before onSuccess, so a listener may start another
						// operation from inside the callback.
						mState = State.IDLE;
						if (listener != null) {
							listener.onSuccess();
						}
					} catch (Exception e) {
						mState = State.IDLE;
						e.printStackTrace();
						if (listener != null) {
							listener.onError(e);
						}
					}
					if (listener != null) {
						listener.onFinish();
					}
				}
			});
			break;
		default:
			if (listener != null) {
				listener.onError(new RuntimeException("State Illegal!"));
				listener.onFinish();
			}
			break;
		}
	}

	/**
	 * Steps run in this order: create the directory, unzip, and only after unzip succeeds take the
	 * package's version and write the config. A failed unzip therefore leaves mVersion unchanged.
	 */
	protected void overrideInBg(final ZipPackage zp) throws Exception{
		if(!mDir.exists()){
			if(!mDir.mkdirs()){
				throw new RuntimeException(mDir.getAbsolutePath() + " can not be created." );
			}
		}
		if(!zp.unzip(mDir)){
			throw new RuntimeException(zp.getAbsolutePath() + 
					" can not be unzip to " + mDir.getAbsolutePath() );
		}
		mVersion = zp.getmVersion();
		saveHasDownloadConfig();
	}

	/**
	 * Reads book.txt, removes every entry whose package name equals mKey, and then, only for
	 * PackageFileLocalCopy instances, appends a fresh entry with hasDownload set to true and
	 * writes the file back. For other instances the file is read but never written. Both key
	 * branches build the same entry and differ only in the log message.
	 */
	private void saveHasDownloadConfig(){
		//加载已下载的包
		File file= new File(mDir,DOWNLOADED_CONFIG);
		//取得文件的全部内容
		String jsonStr = FileUtils.readFile(file,"UTF-8");
		Log.i(TAG,"============jsonStr:"+ jsonStr+ "file.exists()"+file.exists()+"file.isFile()"+file.isFile());
		Book book=null;
		// A null or empty read is handled by starting a new Book instead of parsing.
		if(!TextUtils.isEmpty(jsonStr)) {
			book = sGson.fromJson(jsonStr, Book.class);
		}else{
			book = new Book();
		}
		if(book.packageList != null){
			// The loop walks backwards so that removals do not shift entries it has not visited
			// yet: with [A, key, key], index 2 and then index 1 are removed.
			for(int i = book.packageList.size() - 1; i >= 0; i--){
				if(TextUtils.equals(mKey, book.packageList.get(i).getPackageName())){
					book.packageList.remove(i);
				}
			}
		}
		if(this instanceof PackageFileLocalCopy){
			if(mKey.contains("zip")){
				//本地配置文件：book.txt内容
				BookPackage bp = new BookPackage();
				bp.setPackageName(mKey);
				bp.setVersion(getVersion().toString());
				bp.setHasDownload(true);
				if(book.packageList == null){
					book.packageList = new ArrayList<BookPackage>();
				}
				book.packageList.add(bp);
				String json = sGson.toJson(book);
				// A failed write throws, and override reports it through onError; by that point
				// mVersion has already been updated.
				if(!FileUtils.writeFile(new File(mDir,DOWNLOADED_CONFIG), json)){
					throw new RuntimeException("write package" + mKey + "error!");
				}
				Log.i(TAG, "package download config has been write down!");
			}else{
				BookPackage bp = new BookPackage();
				bp.setPackageName(mKey);
				bp.setVersion(getVersion().toString());
				bp.setHasDownload(true);
				if(book.packageList == null){
					book.packageList = new ArrayList<BookPackage>();
				}
				book.packageList.add(bp);
				String json = sGson.toJson(book);
				if(!FileUtils.writeFile(new File(mDir,DOWNLOADED_CONFIG), json)){
					throw new RuntimeException("write package" + mKey + "error!");
				}
				Log.i(TAG, "video download config has been write down!");
			}
		}
	}

	@Override
	public long[] getOverrideProgress() {
		return mOverrideProgress;
	}

	@Override
	public synchronized void delete(final Listener listener) {
		switch(mState){
		case IDLE:
			mState = State.DELETING;
			if (listener != null) {
				listener.onPreExecute();
			}
			mExecutor.execute(new Runnable(){

				@Override
				public void run(){
					if (listener != null) {
						listener.onExecute();
					}
					try {
						deleteInBg();
						mState = State.IDLE;
						if (listener != null) {
							listener.onSuccess();
						}
					} catch (Exception e) {
						mState = State.IDLE;
						e.printStackTrace();
						if (listener != null) {
							listener.onError(e);
						}
					}
					if (listener != null) {
						listener.onFinish();
					}
				}
			});
			break;
		default:
			if (listener != null) {
				listener.onError(new RuntimeException("State Illegal!"));
				listener.onFinish();
			}
			break;
		}
	}

	/**
	 * Directory contents are cleaned before each delete, because File.delete fails on a non-empty
	 * directory. Paths that do not exist are skipped without error.
	 */
	protected void deleteInBg() throws Exception{
		Log.i(TAG,"mdir:"+mDir);
		if(mDir.isDirectory() && !FileUtils.cleanDir(mDir)){
			throw new RuntimeException(mDir.getAbsolutePath() + " can not be cleaned." );
		}
		if(mDir.exists() && !mDir.delete()){
			throw new RuntimeException(mDir.getAbsolutePath() + " can not be deleted." );
		}

		// The path is built by plain string concatenation, so no separator is inserted between
		// RESOURCE_PACKAGE and the key.
		File file = new File(ZipPackage.RESOURCE_PACKAGE +getKey());
		Log.i(TAG,"file:"+file);
		if(file.isDirectory() && !FileUtils.cleanDir(file)){
			throw new RuntimeException(file.getAbsolutePath() + " can not be cleaned." );
		}
		if(file.exists() && !file.delete()){
			throw new RuntimeException(file.getAbsolutePath() + " can not be deleted." );
		}
	}
}
