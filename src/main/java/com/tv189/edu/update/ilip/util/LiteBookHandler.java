/*
 * Drives the update of one book in two phases: the book itself through a BookUpdateHandler, then
 * its package list through a ZipListUpdateHelper that is built only once the book is UP_TO_DATE.
 * The isUpdating field is shared with the asynchronous callbacks: startUpdate sets it, stopUpdate,
 * the failure, pause and cancel callbacks and the final package success clear it, and the
 * book-phase success callbacks report onPause when they find it cleared. A marker file in the
 * book's local directory records the local version whose packages were completed; cached in
 * mPackageUpdatedVersion, it lets prepare, startUpdatePackages and getState skip package work.
 */
package com.tv189.edu.update.ilip.util;

import android.text.TextUtils;
import android.util.Log;

import com.tv189.edu.update.DefaultListener;
import com.tv189.edu.update.DotVersion;
import com.tv189.edu.update.Listener;
import com.tv189.edu.update.UpdateHandler;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.Version;
import com.tv189.edu.update.ilip.BookUpdateHandler;
import com.tv189.edu.update.ilip.PackageUpdateHandler;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.DownLoadInfo;
import com.tv189.edu.update.zip.ZipListUpdateHelper;
import com.tv189.edu.util.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class LiteBookHandler {

	public static final int UPDATE_PACKAGE = 1;
	
	public static final int BOOK_OK = 1;
	public static final int BOOK_EMPTY= 0;
	
	
	public static final int PHASE_BOOK = -1;
		
	private boolean isFirstDownload = true;



	public boolean isFirstDownload() {
		return isFirstDownload;
	}

	public void setFirstDownload(boolean isFirstDownload) {
		this.isFirstDownload = isFirstDownload;
	}

	public enum State {
		NO_UPDATE, NEED_UPDATE, UPDATING, TRY_AGAIN,NEW
	}

	private static final String TAG = "LiteBookHandler";

	/**
	 * Marker file kept in the book's local dir; its text is the local version for which packages
	 * were completed.
	 */
	private static final String PACKAGE_UPDATED_FLAG_FILE = "package_updated.config";

	private BookUpdateHandler mBookUpdateItem;
	/**
	 * Stays null until preparePackageList succeeds; getState, canDelete, getProgress and
	 * startUpdatePackages each check it for null.
	 */
	private ZipListUpdateHelper<PackageUpdateHandler> mPackageListUpdateHelper;
	private ExecutorService mExecutor;
	private UpdateLog mLog;
	/**
	 * Set at the start of startUpdate; the asynchronous callbacks read and clear it, so it doubles
	 * as the stop signal from stopUpdate.
	 */
	private boolean isUpdating = false;
	/**
	 * Cache of the marker file's version; null means not read yet, and delete resets it to null
	 * once cache deletion succeeds.
	 */
	private Version mPackageUpdatedVersion;
	public int updateFlag=0;
	private UpdateHandler.StateChangeListener mChangeListener;
	/**
	 * Only the first startUpdate stores these, so continueUpdate resumes with the original
	 * listener and user id.
	 */
	private MainLooperListener mListener;
	private String mUserId;
	private String mLoadName;
	private long mLastSize;
	private long mLastTime;
	private DownLoadInfo mDownLoadInfo;
	

	
	public LiteBookHandler(BookUpdateHandler bookUpdateItem,ExecutorService executor, UpdateLog log) {
		this.mBookUpdateItem = bookUpdateItem;
		this.mExecutor = executor;
		this.mLog = log;

	}
	
	/**
	 * Registers the listener on the book handler, and on the package helper if it already exists;
	 * a helper created later gets it from mChangeListener in preparePackageList.
	 */
	public void setStateChangerListener (UpdateHandler.StateChangeListener listener){
		this.mChangeListener = listener;
		if(mPackageListUpdateHelper != null){
			mPackageListUpdateHelper.setStateChangedListener(listener);
		}
		mBookUpdateItem.addListener(listener);
	}

	/**************************************************************************
	 * <<<<<<<<<<<<<<<<<<<<<<<<< 本地状态 ：准备预处理 >>>>>>>>>>>>>>>>>>>>>>>>>
	 *************************************************************************/
	synchronized void prepare(final Listener listener, boolean preCheckBook) {
		// Sends onPreExecute and onExecute, then builds the package list only for an UP_TO_DATE
		// book: always when preCheckBook is true, otherwise only when the marker does not match
		// the local version. Every other case falls through to onSuccess and onFinish at once.
		Log.e("LiteBookHandler", "prepare");
		if (listener != null) {
			listener.onPreExecute();
		}

		if (listener != null) {
			listener.onExecute();
		}
		Log.i("LiteBookHandler", "mBookUpdateItem.getState()"+mBookUpdateItem.getState());
		switch (mBookUpdateItem.getState()) {
		case UP_TO_DATE:

			// startUpdate passes true so the package list is rebuilt right after a book download
			// even when the marker already matches.
			if (preCheckBook){
				preparePackageList(listener);
				return;
			}
			
			
			if (!isPackageUpdatedByFlag()) { // 需要预处理JGP
				
				preparePackageList(listener);
				return;
			}
			// 其他情况默认就是成功 ， 返回
		default:
			if (listener != null) {
				listener.onSuccess();
			}
			if (listener != null) {
				listener.onFinish();
			}
		}
	}

	/**
	 * Builds the package list asynchronously; on success wraps it in a new helper, replacing any
	 * previous one, and writes the marker at once if nothing needs downloading. onFinish is
	 * forwarded only from the builder's own onFinish, not from onSuccess.
	 */
	private void preparePackageList(final Listener listener) {
		mBookUpdateItem.getPackageListBuilder().buildList(
				new DefaultListener() {

					@Override
					public void onSuccess() {
						mPackageListUpdateHelper = new ZipListUpdateHelper<PackageUpdateHandler>(
								mBookUpdateItem.getPackageListBuilder()
										.getList(), mExecutor, mLog);
						// Attach the saved listener here because setStateChangerListener may have
						// run before this helper existed.
						mPackageListUpdateHelper.setStateChangedListener(mChangeListener);
						if (!mPackageListUpdateHelper.needUpdate()) { // 不需要更新包
							savePackageUpdatedFlag();
						}
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onError(Throwable e) {
						if (listener != null) {
							listener.onError(e);
						}
					}

					@Override
					public void onFinish() {
						if (listener != null) {
							listener.onFinish();
						}
					}
				});
	}

	/**************************************************************************
	 * <<<<<<<<<<<<<<<<<<<<<<<<< 删除资源 >>>>>>>>>>>>>>>>>>>>>>>>>
	 *************************************************************************/
	public boolean canDelete() { // 可删除的状态
		if (isUpdating()) { // 正在更新中不能删除
			return false;
		}
		boolean flag = false;

		// Book states DISCARD, NEED_UPDATE and STANDALONE allow deletion; UP_TO_DATE allows it
		// unless the package helper exists and is downloading; any other state gives false.
		switch (mBookUpdateItem.getState()) {
		case DISCARD:
		case NEED_UPDATE:
		case STANDALONE:
			flag = true;
			break;
			
		case UP_TO_DATE:
			if (mPackageListUpdateHelper == null) {
				flag = true;
			} else if (!mPackageListUpdateHelper.isUpdating()) {
				flag = true;
			}
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * Branches on getState, not the raw book state: NO_UPDATE and NEED_UPDATE delete local data
	 * then cache, TRY_AGAIN and UPDATING fail, and NEW reaches default, so nothing follows
	 * onExecute.
	 */
	public synchronized void delete(final Listener listener) { // 需要检查本地状态是否允许删除
		if (listener != null) {
			listener.onPreExecute();
		}

		if (listener != null) {
			listener.onExecute();
		}

		switch (getState()) {
		case NO_UPDATE:
		case NEED_UPDATE:
			// 删除本地数据
			mBookUpdateItem.deleteLocalData(new DefaultListener() {
				@Override
				public void onSuccess() {
					// 删除缓存
					mBookUpdateItem.deleteCacheData(new DefaultListener() {
						@Override
						public void onSuccess() {
							// 删除版本记录
							mPackageUpdatedVersion = null;
						}

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
						}

						// The caller's success and finish come from the cache step's onFinish, so
						// they are sent even when cache deletion fails; that error is only
						// printed, and the cached version stays set.
						@Override
						public void onFinish() {
							// 删除成功
							if (listener != null) {
								listener.onSuccess();
							}
							if (listener != null) {
								listener.onFinish();
							}
						}
					});
				}

				@Override
				public void onError(Throwable e) {
					// 删除失败
					if (listener != null) {
						listener.onError(e);
					}
					if (listener != null) {
						listener.onFinish();
					}
				}
			});
			break;
		case TRY_AGAIN:
		case UPDATING:
			// 不让删除
			if (listener != null) {
				listener.onError(new RuntimeException(
						"State Illegal! Can not delete when TRY_AGAIN or UPDATEING"));
			}
			if (listener != null) {
				listener.onFinish();
			}
			break;
		default:
			break;
		}
	}

	/**************************************************************************
	 * <<<<<<<<<<<<<<<<<<<<<<<<< 更新状态 : 更新内容，暂停更新 >>>>>>>>>>>>>>>>>>>>>>>>>
	 *************************************************************************/
	public boolean isUpdating() {
		return isUpdating;
	}

	public void setmIsUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}

	/**
	 * Sets isUpdating before branching on the book state: DELETING, OVERRIDING, DISCARD and
	 * STANDALONE fail, NEED_UPDATE, DOWNLOAD_PAUSE and NEW download the book first, UP_TO_DATE
	 * goes straight to the package phase, and DOWNLOADING reports an error.
	 */
	public synchronized void startUpdate(final String uuid,
			final MainLooperListener listener) {
		// 保存监听器，避免暂停更新后重新更新造成的无监听状态
		if (mListener == null) {
			this.mListener = listener;
			this.mUserId = uuid;
		}
		isUpdating = true;
		if (listener != null) {
			listener.onPreExecute();
		}

		if (listener != null) {
			listener.onExecute();
		}

		switch (mBookUpdateItem.getState()) {
		case DELETING:
		case OVERRIDING:
		case DISCARD:
		case STANDALONE:
			isUpdating = false;
			if (listener != null) {
				listener.onError(new RuntimeException("State Illegal!"));
			}
			if (listener != null) {
				listener.onFinish();
			}
			break;
		case NEED_UPDATE:
		case DOWNLOAD_PAUSE:
		case NEW:
			Log.i("zmf", "startUpdate litebookhandler" + " " + "state:" + mBookUpdateItem.getState());
			mBookUpdateItem.startUpdate(new DefaultListener() {
				
				@Override
				public void onError(Throwable e) {
					isUpdating = false;
					if (listener != null) {
						listener.onError(e);
					}
					if (listener != null) {
						listener.onFinish();
					}
				}
				
				@Override
				public void onSuccess() {
					// stopUpdate clears the flag during the download; report pause here instead of
					// starting packages.
					if (!isUpdating) { // 更新过程中已经被取消
						if (listener != null) {
							listener.onPause();
						}
						return;
					} 
					// With true, prepare rebuilds the package list if the book is now UP_TO_DATE;
					// in any other state it succeeds at once and startUpdatePackages decides what
					// to report.
					prepare(new DefaultListener() {
						@Override
						public void onSuccess() {
							Log.i("LiteBookHandler", "onSuccess"+isUpdating);
							if (!isUpdating) { // 更新过程中已经被取消
								if (listener != null) {
									listener.onPause();
								}
								return;
							} 
							
							startUpdatePackages(listener);
						}

						@Override
						public void onError(Throwable e) {
							isUpdating = false;
							if (listener != null) {
								listener.onError(e);
							}
							if (listener != null) {
								listener.onFinish();
							}
						}
					}, true);
					
				}
				
				@Override
				public void onPause() {
					isUpdating = false;
					if (listener != null) {
						listener.onPause();
					}
				}
				
				@Override
				public void onCancel() {
					isUpdating = false;
					if (listener != null) {
						listener.onCancel();
					}
				}
				
				@Override
				public void onExecute() {
					if (listener != null) {
						// Reports progress -1 with total 0, the same pair getProgress gives while
						// the book is not UP_TO_DATE.
						listener.onProgressUpdated(-1, 0);
					}
				}
			});
			break;
		case UP_TO_DATE:
			startUpdatePackages(listener);
			break;
		case DOWNLOADING:
			if (listener != null) {
				listener.onError(new RuntimeException("Already Updating!"));
			}
			if (listener != null) {
				listener.onFinish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the listener and uuid stored by the first startUpdate; before any startUpdate both are
	 * null.
	 */
	public void continueUpdate() {
		startUpdate(mUserId, mListener);
	}


	/**
	 * Package phase: after reporting progress it ends early with success if the marker matches, an
	 * error if no helper was prepared, success after writing the marker if nothing needs
	 * downloading, or an error if the helper is already running; only otherwise does it start the
	 * helper.
	 */
	private synchronized void startUpdatePackages(final Listener listener) {
		

		updateFlag = UPDATE_PACKAGE;
		
		{
			int[] progress = getProgress();
			if (listener != null) {
				listener.onProgressUpdated(progress[0], progress[1]);
			}
		}

		if (isPackageUpdatedByFlag()) {
			isUpdating = false;
			if (listener != null) {
				listener.onSuccess();
			}

			if (listener != null) {
				listener.onFinish();
			}
			return;
		}else{
			// 还没更新过
			if (mPackageListUpdateHelper == null) {
				isUpdating = false;
				if (listener != null) {
					listener.onError(new RuntimeException("prepare error!"));
				}
				if (listener != null) {
					listener.onFinish();
				}
				return;
			} else if (!mPackageListUpdateHelper.needUpdate()) {
				savePackageUpdatedFlag();
				// TODO 是否需要 成功？
				isUpdating = false;
				if (listener != null) {
					listener.onSuccess();
				}
				if (listener != null) {
					listener.onFinish();
				}
				return;
			} else if (mPackageListUpdateHelper.isUpdating()) {
				if (listener != null) {
					listener.onError(new RuntimeException("Already Updating!"));
				}
				if (listener != null) {
					listener.onFinish();
				}
				return;
			} 
		}

		
		Log.i("LiteBookHandler", "mPackageListUpdateHelper.startUpdate");
		
		mPackageListUpdateHelper.startUpdate(new DefaultListener() {
			@Override
			public void onSuccess() {
				// Writing the marker before clearing the flag means later getState and startUpdate
				// calls see the packages as done for this local version.
				savePackageUpdatedFlag();
				isUpdating = false;
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.onFinish();
				}
			}

			@Override
			public void onError(Throwable e) {
				isUpdating = false;
				if (listener != null) {
					listener.onError(e);
				}
			}

			@Override
			public void onPause() {
				isUpdating = false;
				if (listener != null) {
					listener.onPause();
				}
			}

			@Override
			public void onProgressUpdated(long progress, long total) {
				if (listener != null) {
					listener.onProgressUpdated(progress, total);
				}
			}

			@Override
			public void onCancel() {
				isUpdating = false;
				if (listener != null) {
					listener.onCancel();
				}
			}

		});
	}

	/**
	 * Clears the flag first so pending callbacks see the stop; the book download is paused only
	 * while DOWNLOADING, and the package helper only while it is updating.
	 */
	public synchronized void stopUpdate() {
		isUpdating = false;
		switch (mBookUpdateItem.getState()) {
		case DOWNLOADING:
			mBookUpdateItem.pasueUpdate();
			break;
		case DELETING:
		case NEED_UPDATE:
		case DOWNLOAD_PAUSE:
		case DISCARD:
		case STANDALONE:
		case NEW:
		default:
			break;
		}
		if (mPackageListUpdateHelper != null
				&& mPackageListUpdateHelper.isUpdating()) {
			mPackageListUpdateHelper.pasueUpdate();
		}
	}

	/**************************************************************************
	 * <<<<<<<<<<<<<<<<<<<<<<<<< 状态结果 : 状态结果，内容结果>>>>>>>>>>>>>>>>>>>>>>>>>
	 *************************************************************************/

	public State getState() {
		Log.i("LiteBookHandler", "mBookUpdateItem.getKey():"+mBookUpdateItem.getKey()
				+ "getState:"+mBookUpdateItem.getState()
				+ "isUpdating:"+isUpdating());
		
		if (isUpdating()) {
			return State.UPDATING;
		}
		
		State state = null;
		// For example DOWNLOAD_PAUSE maps to NEED_UPDATE and DELETING or any unlisted state to
		// TRY_AGAIN; UP_TO_DATE is refined by the marker and the package helper, and a missing
		// helper gives TRY_AGAIN so the caller refreshes.
		switch (mBookUpdateItem.getState()) {
		case UP_TO_DATE:
			// TODO 检查包状态
			
			if (isPackageUpdatedByFlag()) { // 初始只更新了书籍，此时先不要做包请求
				// 本地包是好的 ， 就表明是包是好的
				state = State.NO_UPDATE;
			} else {
				// 包需要初始化
				if (mPackageListUpdateHelper == null) {
					// "刷新状态"，调用此方法
					state = State.TRY_AGAIN; // 暂时要他刷新状态
				} else if (!mPackageListUpdateHelper.needUpdate()) {
					// 包不需要更新
					state = State.NO_UPDATE;
				} else if (mPackageListUpdateHelper.isUpdating()) {
					// 正在更新中
					state = State.UPDATING;
				} else {
					// 包需要更新 ， 且不是更新状态 (更新被暂停)
					state = State.NEED_UPDATE;
				}
			}
			break;
		case DISCARD:
		case STANDALONE:
			// 不显示
			state = State.NO_UPDATE;
			break;
		case DELETING: 
		default:
			// 刷新状态
			state = State.TRY_AGAIN;
			break;
		case NEW:
			state = State.NEW;
			break;
		case DOWNLOADING:
		case OVERRIDING:
			state = State.UPDATING;
			break;
		case DOWNLOAD_PAUSE:
		case NEED_UPDATE: // 资源需要更新
			state = State.NEED_UPDATE;
			break;
		}
		
		
		return state;
	}

	public Book getBook() {
		final Book local = mBookUpdateItem.getLocalBook();
		return local == null ? mBookUpdateItem.getServerBook() : local;
	}

	public Book getServerBook() {
		return mBookUpdateItem.getServerBook();
	}
	
	public String getLocalBookVersion() {
		final Book local = mBookUpdateItem.getLocalBook();
		if (local != null && !TextUtils.isEmpty(local.version)) {
			return local.version;
		}
		return null;
	}
	
	public String getServerBookVersion() {
		return mBookUpdateItem.getServerBook().version;
	}
	
	public String getBookId() {
		return mBookUpdateItem.getKey();
	}

	/**
	 * Returns {progress, total}: {-1, 0} unless the book is UP_TO_DATE, {-1, 1} when up to date
	 * with no helper or nothing to download, else the helper's own pair.
	 */
	public int[] getProgress() {
		int[] progress;
		switch (mBookUpdateItem.getState()) {
		case UP_TO_DATE:
			// 先下资源包，资源包下好再下包
			if (mPackageListUpdateHelper == null
					|| !mPackageListUpdateHelper.needUpdate()) {
				progress = new int[] { -1, 1 };
			} else {
				progress = mPackageListUpdateHelper != null ? mPackageListUpdateHelper.getProgress() : new int[] { -1, 1 };
			}
			break;
		default:
			progress = new int[] { -1, 0 };
			break;
		}
		return progress;
	}

	public BookUpdateHandler getmBookUpdateItem() {
		return mBookUpdateItem;
	}
	
	public File getDir () {
		return mBookUpdateItem.getLocalDir();
	}

	/**
	 * 保存包已按当前本地版本更新的标记
	 */
	private void savePackageUpdatedFlag() {
		// Stores the current local version as the marker's text and in the cache, so
		// isPackageUpdatedByFlag matches without reading the file again.
		File markFile = new File(mBookUpdateItem.getLocalDir(),
				PACKAGE_UPDATED_FLAG_FILE);
		FileUtils.writeFile(markFile, mBookUpdateItem.getLocalVersion()
				.toString());
		mPackageUpdatedVersion = mBookUpdateItem.getLocalVersion();
	}

	/**
	 * 读取标记，判断包是否已按当前本地版本更新
	 */
	private boolean isPackageUpdatedByFlag() {
		// The file is read only while the cache is null; a missing or empty file is treated as
		// version -1. The result is whether the cached version equals the current local version,
		// so a changed local version makes it false.
		if (mPackageUpdatedVersion == null) {
			File markFile = new File(mBookUpdateItem.getLocalDir(),
					PACKAGE_UPDATED_FLAG_FILE);
			String version = FileUtils.readFile(markFile);
			if (TextUtils.isEmpty(version)) {
				version = "-1";
			}
			mPackageUpdatedVersion = new DotVersion(version);
		}
		return mPackageUpdatedVersion.equals(mBookUpdateItem.getLocalVersion());
	}
	
		public void setDownLoadInfo (DownLoadInfo downLoadInfo){
			this.mDownLoadInfo = downLoadInfo;
		}
		
		public DownLoadInfo getDownLoadInfo (){
			return this.mDownLoadInfo;
		}
	

}
