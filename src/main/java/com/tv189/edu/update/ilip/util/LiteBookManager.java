/*
 * Keeps a list of per-book update handlers built by comparing a locally cached book list with one
 * fetched through a ServerDataFetcher. The constructor creates a fixed thread pool and a download
 * manager of the same size and shares them, with the log, with the list builder; each wrapped
 * handler gets the pool and the log. prepare stops handlers still updating, rebuilds the list,
 * wraps each built handler, then prepares the wrapped handlers one after another and reports to
 * the caller's listener. mIsPreparing stays true from the start of prepare until success or an
 * error is reported.
 */
package com.tv189.edu.update.ilip.util;

import com.tv189.edu.update.DefaultListener;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.Listener;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.AbsBookListBuilder;
import com.tv189.edu.update.ilip.BookServerCopy;
import com.tv189.edu.update.ilip.BookUpdateHandler;
import com.tv189.edu.update.ilip.entity.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 轻量级图书缓存管理
 */
public class LiteBookManager {
	
	private MyBookListBuilder mBookListBuilder;

	private NetroidDownloadManager mDownloader;

	private ExecutorService mExecutor;
	
	private UpdateLog mLog;
	
	private ArrayList<LiteBookHandler> mBookHandlers;
	
	private boolean mIsPreparing;

	/**
	 * @throws RuntimeException
	 *             当图书列表缓存路径辅助为一般文件时
	 * */
	public LiteBookManager( File dir, int downloadThreadSize,
			ServerDataFetcher fetcher, UpdateLog log) {
		mExecutor = Executors.newFixedThreadPool(downloadThreadSize);
		mDownloader = new NetroidDownloadManager(downloadThreadSize);
		mLog = log;
		
		// A plain file at the cache path cannot hold the list cache, so construction fails; the
		// pool and downloader above are already created by then.
		if (dir.isFile()) {
			throw new RuntimeException(dir.getAbsolutePath() + " is a file!");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}

		mBookListBuilder = new MyBookListBuilder(dir, mExecutor, mDownloader,
				fetcher, mLog);
		mBookHandlers = new ArrayList<LiteBookHandler>();
		mIsPreparing = false;
	}
	
	public boolean isPreparing(){
		return mIsPreparing;
	}

	/**
	 * 异步读取本地缓存列表，和服务器缓存列表对比
	 * */
	public void prepare(final MainLooperListener listener) {
		if(listener != null) {
			listener.onPreExecute();
		}
		mIsPreparing = true;
		// Handlers from an earlier prepare are stopped before the list is cleared, so none is left
		// updating after it leaves the list.
		for (LiteBookHandler handler : mBookHandlers) {
			if(handler.isUpdating()){
				handler.stopUpdate();
			}
		}
		
		mBookHandlers.clear();
		
		mBookListBuilder.buildList(new DefaultListener() {

			@Override
			public void onExecute() {
				if (listener != null) {
					listener.onExecute();
				}
			}

			@Override
			public void onSuccess() {
				// An empty list skips per-handler preparation and reports success and finish at
				// once.
				List handlers = mBookListBuilder.getList();
				if(handlers.size() > 0){
					for(BookUpdateHandler h : (List<BookUpdateHandler>) handlers){
						mBookHandlers.add(new LiteBookHandler(h, mExecutor, mLog));
					}
					// A copy is passed because prepareHandler consumes its list by removing from
					// the front, while mBookHandlers must stay filled for getBookHandlers.
					prepareHandler(new LinkedList<LiteBookHandler>(mBookHandlers), listener);
					return;
				}
				mIsPreparing = false;
				if (listener != null) {
					listener.onSuccess();
				}
				if (listener != null) {
					listener.onFinish();
				}
			}

			@Override
			public void onError(Throwable t) {
				mIsPreparing = false;
				if (listener != null) {
					listener.onError(t);
				}
				if (listener != null) {
					listener.onFinish();
				}
			}
		});
	}
	
	/**
	 * Prepares the head of the list and, on its success, recurses on the rest; the first error
	 * ends the chain with onError then onFinish. With three handlers, onSuccess comes only after
	 * the third prepare succeeds.
	 */
	private void prepareHandler(final List<LiteBookHandler> handlers, final Listener listener){
		if(handlers.size() > 0){
			handlers.remove(0).prepare(new DefaultListener(){
				@Override
				public void onSuccess() {
					prepareHandler(handlers, listener);
				}
				
				@Override
				public void onError(Throwable error) {
					mIsPreparing = false;
					if (listener != null) {
						listener.onError(error);
					}
					if (listener != null) {
						listener.onFinish();
					}
				}
			}, false);
		}else{
			mIsPreparing = false;
			if(listener != null){
				listener.onSuccess();
			}
			if(listener != null){
				listener.onFinish();
			}
		}
	}
	
	/**
	 * 获取图书处理器集合
	 * */
	public List<LiteBookHandler> getBookHandlers(){
		// Returns the live list, which the next prepare clears and refills.
		return mBookHandlers;
	}

	private class MyBookListBuilder extends AbsBookListBuilder {

		private ServerDataFetcher mFecther;

		public MyBookListBuilder(File cacheDir, ExecutorService executor,
				DownloadManager downloader, ServerDataFetcher fecther, UpdateLog log) {
			super(cacheDir, executor, downloader, log);
			mFecther = fecther;
		}

		@Override
		protected void getServerCopys(final Listener listener) {

			// Without a fetcher the builder's listener gets an error and finish instead of a
			// fetch.
			if (mFecther == null && listener != null) {
				listener.onError(new NullPointerException("fecther is null"));
				listener.onFinish();
				return;
			}

			if (listener != null) {
				listener.onPreExecute();
			}

			mFecther.fetch(new FetcherCallBack() {

				@Override
				public void onStart() {
					if (listener != null) {
						listener.onExecute();
					}
				}

				@Override
				public void onSuccess(List<Book> bookList) {
					// A null book list from the fetcher leaves no server copies but is still
					// reported as success.
					if (bookList == null) {
						mServerCopyList = null;
					} else {
						// Each Book is wrapped in a BookServerCopy sharing the builder's cache
						// dir, executor, downloader and log.
						mServerCopyList = new ArrayList<>(
								bookList.size());
						for (Book book : bookList) {
							mServerCopyList.add(new BookServerCopy(book,
									mCacheDir, mExecutor, mDownloader, mLog));
						}
					}

					if (listener != null) {
						listener.onSuccess();
					}
					if (listener != null) {
						listener.onFinish();
					}
				}

				@Override
				public void onError(Throwable t) {
					// Drops server copies from an earlier fetch so a failed fetch leaves none
					// behind.
					mServerCopyList = null;
					if (listener != null) {
						listener.onError(t);
					}
					if (listener != null) {
						listener.onFinish();
					}
				}

			});
		}

	}

	/**
	 * Supplies the server's book list; implementations report through the given callback's start,
	 * success and error.
	 */
	public interface ServerDataFetcher {
		public void fetch(final FetcherCallBack callBack);
	}

	public interface FetcherCallBack {
		public void onStart();

		public void onSuccess(List<Book> bookList);

		public void onError(Throwable t);
	}
}
