/*
 * Activity that lists books managed by a background download service, lets the user start, stop,
 * update or delete each one, and shows storage use. It starts and binds the download service,
 * registers a callback stub with it, and the service then pushes task maps and status codes into
 * that stub. The stub rebuilds the shared itemMap and items collections and posts numbered
 * messages to a main-thread Handler, which shows or dismisses a loading dialog and refreshes the
 * adapter. The adapter filters items by status, groups them by book name into rows, and drives
 * download actions through button tags that record which state each button is in.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.util.TextUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.elipcomlib.beans.BookLocalBean;
import com.zalvafen.tv189.elipcomlib.dialog.DeleteDialog;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.StorageUtils;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elipcomlib.views.MyImageView;
import com.zalvafen.tv189.elipcomlib.views.MyProgressBar;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.aidl.BackgroundDownload;
import com.zalvafen.tv189.elippadtm.aidl.BookManagerAIDL;
import com.zalvafen.tv189.elippadtm.aidl.LiteBookItem;
import com.zalvafen.tv189.elippadtm.service.BackgroudDownloadService;
import com.zalvafen.tv189.elippadtm.views.BookTipView;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.update.ilip.entity.DownLoadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookManagerActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Ids from the "bookIds" intent extra; those books are started automatically the first time
	 * their row is bound.
	 */
	private String[] showBookIds;
	private String showPosition;
	private ListView listView;

	/**
	 * Maps each requested book id to whether it has already been auto-started, so each id triggers
	 * at most one automatic download per activity instance.
	 */
	private Map<String, Boolean> showBook = new HashMap<>();
	private List<LiteBookItem> items = new ArrayList<LiteBookItem>();
	private BookAdapter adapter;
	private BackgroundDownload bgService;
	private Handler handler;
	private Typeface tf;
	private MyProgressBar mProgressBar;
	private RelativeLayout rlTip;
	/**
	 * Latest task map from the service, keyed by book id; items is rebuilt from its values after
	 * most callbacks, and countUpdating reads it.
	 */
	private Map<String, LiteBookItem> itemMap;
	private List<String> selectedBooks = new ArrayList<String>();
	private LoadingDialog loadingDialog;
	private SharedPreferences preferences;

	private TextView btnUpdate;
	private TextView btnEdit;
	private boolean isEdit;

	private Map<String, LiteBookItem> pendingRemove = new HashMap<String, LiteBookItem>();
	private boolean pressedFinish;
	private Gson gson = new Gson();
	private int pressedCount;
	private List<String> bookIds;
	/**
	 * True while "download all" mode is on; it makes downloadOrUpdate ignore requests to stop
	 * books that are already updating.
	 */
	private boolean isDownloadAll = false;
	private LruCache bitmapCache;

	/**
	 * Callback registered with the service in onServiceConnected; each method receives an item, a
	 * key and an int code, updates the shared collections and posts a Handler message so dialogs
	 * and the list are handled through the main-thread Handler.
	 */
	private BookManagerAIDL mCallback = new BookManagerAIDL.Stub() {

		// Loads the full task list: with no tasks it hides both buttons and shows the empty tip;
		// otherwise it appends all tasks to items without clearing it, collects distinct non-empty
		// book names and posts 4, which attaches the adapter.
		@Override
		public void stopAll() throws RemoteException {
			itemMap = bgService.getTasks();
			if (itemMap.size() == 0) {
				btnUpdate.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
				rlTip.setVisibility(View.VISIBLE);
			} else {
				btnUpdate.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				rlTip.setVisibility(View.GONE);
				for (Map.Entry<String, LiteBookItem> entry : itemMap.entrySet()) {
					items.add(entry.getValue());
				}

				if (bookIds == null) {
					bookIds = new ArrayList<>();
				} else {
					bookIds.clear();
				}
				Iterator<LiteBookItem> iterator = items.iterator();
				while (iterator.hasNext()) {
					LiteBookItem next = iterator.next();
					if (!bookIds.contains(next.getBookName()) && !TextUtils.isEmpty(next.getBookName())) {
						bookIds.add(next.getBookName());
					}
				}
				handler.sendEmptyMessage(4);
			}
		}

		@Override
		public void startDownload(LiteBookItem bookitem, final String bookId, int ex) throws RemoteException {
			Log.e("BookManagerActivity", "onExcute");
			switch (ex) {
			case 2:
				itemMap.put(bookId, bookitem);
				items.clear();
				for (Map.Entry<String, LiteBookItem> entry : itemMap.entrySet()) {
					items.add(entry.getValue());
				}
				handler.sendEmptyMessage(32);
				break;
			case 8:
				handler.sendEmptyMessage(64);
				break;
			case 16:
				handler.sendEmptyMessage(128);
				break;
			}
			refreshList();

		}

		@Override
		public void pauseDownload(LiteBookItem bookitem, final String bookId, int ex) throws RemoteException {
			Log.i("BookManagerActivity", "onSuccess pos" + bookId + "   type：" + ex);
			if (itemMap == null) {
				itemMap = new HashMap<>();
			}
			itemMap.put(bookId, bookitem);
			switch (ex) {
			// Code 2 handles a finished book: it writes status and flag files into the book's
			// folder and clears its first-download mark, which makes isNotDownloaded report it as
			// downloaded afterwards.
			case 2:

				ElipApp.getInstance().setAutoLaunch(true);
				saveStatus(itemMap.get(bookId), "book_finish");
				saveFlag(itemMap.get(bookId), false);
				bookitem.setFirstDownload(false);
				itemMap.put(bookId, bookitem);
				final int countUpdating = countUpdating();
				// When no task is still updating, download-all mode ends and the button and stored
				// preference return to the "download all" state.
				if (countUpdating == 0) {
					preferences.edit().putBoolean("isDownloadAll", true).commit();
					btnUpdate.setText(getResources().getString(R.string.book_download_all));
					isDownloadAll = false;
				}
				items.clear();
				Iterator<Map.Entry<String, LiteBookItem>> iterator = itemMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, LiteBookItem> entry = iterator.next();
					items.add(entry.getValue());
				}
				handler.sendEmptyMessage(16);
				
				break;
			case 4:
				handler.sendEmptyMessage(16);
				if (bookitem == null) {
					itemMap.remove(bookId);
				} else {
					itemMap.put(bookId, bookitem);
				}
				items.clear();
				Iterator<Map.Entry<String, LiteBookItem>> mapItem = itemMap.entrySet().iterator();
				while (mapItem.hasNext()) {
					Map.Entry<String, LiteBookItem> entry = mapItem.next();
					items.add(entry.getValue());
				}
				break;
			}
		}

		@Override
		public void resumeDownload(LiteBookItem bookitem, final String bookId, int ex) throws RemoteException {
			Log.e("BookManagerActivity", "onError");
			switch (ex) {
			case 2:
				finishOnPress();
				break;
			case 4:
				itemMap.put(bookId, bookitem);
				items.clear();
				for (Map.Entry<String, LiteBookItem> entry : itemMap.entrySet()) {
					items.add(entry.getValue());
				}
				handler.sendEmptyMessage(16);
				break;
			case 8:
				handler.sendEmptyMessage(128);
				break;
			}
		}

		@Override
		public void cancelDownload(String key, int type) throws RemoteException {
			Log.w("BookManagerActivity", "onFinish");
			switch (type) {
			case 8:
				handler.sendEmptyMessage(128);
				break;
			}
			refreshList();
		}

		@Override
		public void addToShelf(LiteBookItem bookItem, final String pos, int ex) throws RemoteException {
			Log.i("BookManagerActivity", "------onProgressUpdated" + bookItem);
			switch (ex) {
			case 2:
				if (bookItem == null || itemMap == null) {
					return;
				}
				itemMap.put(pos, bookItem);
				items.clear();
				for (Map.Entry<String, LiteBookItem> entry : itemMap.entrySet()) {
					items.add(entry.getValue());
				}
				final int countUpdating = countUpdating();
				if (countUpdating == 0) {
					preferences.edit().putBoolean("isDownloadAll", true).commit();
					btnUpdate.setText(getResources().getString(R.string.book_download_all));
					isDownloadAll = false;
				}
				Message msg = new Message();
				msg.obj = pos;
				msg.what = 8;
				handler.sendMessage(msg);
				break;
			}
		}

		// Refreshes first; code 2 then counts a finished task toward finishing, as in
		// resumeDownload.
		public void onStopped(LiteBookItem bookitem, final String bookId, int ex) throws RemoteException {
			refreshList();
			switch (ex) {
			case 2:
				finishOnPress();
				break;
			}
		}
	};
	private List<LiteBookItem> visibleItems = new ArrayList<LiteBookItem>();
	private TextView bookname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_manager_layout);
		pressedFinish = false;
		preferences = getSharedPreferences("btn_state", Context.MODE_PRIVATE);
		initViews();
		updateSDStatus();
		initHandler();
		startDownloadService();
		readIntent();
		showManagerTip();
	}

	/**
	 * 显示管理列表引导信息
	 */
	private void showManagerTip() {
		// Only when the intent asks for it, the tip is shown 500 ms later and anchored to the book
		// name view, placed two anchor widths from the left and just below the anchor's bottom
		// edge.
		if(getIntent().getBooleanExtra("showManagerTip", false)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new BookTipView(BookManagerActivity2.this)
						   .addTip(R.id.bookname, R.layout.tips_exit_book_manager, new BookTipView.TipLayoutCallback() {
						@Override
						public void layout(float w, float h, RectF rect, BookTipView.TipPosition tipPosition){
							tipPosition.left = 2*rect.width();
							tipPosition.top = rect.top + rect.height();
						}
					})
						.show();
				}
			}, 500);
		}
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so every message is handled there; 16 and 128
		// dismiss the dialog, 64 shows it, 4 attaches the adapter, and 4, 8, 16 and 32 refresh the
		// list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16:
					dismissDialog();
					refreshList();
					break;
				case 128:
					dismissDialog();
					break;
				case 64:
					loadDialog(R.string.loading);
					break;
				case 4:
					listView.setAdapter(adapter);
					refreshList();
					break;
				case 32:
					refreshList();
					break;
				case 8:
					Log.i("BookManagerActivity", "mHandler UPDATE_ITEM" + msg.obj);
					refreshList();
					break;
				}
			}
		};
	}

	/**
	 * 读取数据
	 */
	private void readIntent() {
		// Empty or missing "bookIds" leaves showBookIds null, which turns off automatic starting
		// in bindState.
		if (getIntent() != null) {
			String extra = getIntent().getStringExtra("bookIds");
			showPosition = getIntent().getStringExtra("showPosition");
			if (!TextUtils.isEmpty(extra)) {
				parseBookIds(extra);
			}
		}
	}

	private void parseBookIds(String extra) {
		// For example "b1,b2" marks b1 and b2 as not yet started; an empty segment such as in
		// "b1,,b2" becomes an empty id entry.
		showBookIds = extra.split(",");
		if (showBookIds != null && showBookIds.length > 0) {
			for (int i = 0; i < showBookIds.length; i++) {
				showBook.put(showBookIds[i], false);
			}
		}
		refreshList();
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared before unbinding so the service stops calling into this
		// finishing activity.
		dismissDialog();
		try {
			if (bgService != null) {
				bgService.registerListener(null);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(connection);
		Log.i("BookManagerActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Records how many tasks were updating so later callbacks can count down through
		// finishOnPress; both branches currently close the screen at once.
		pressedFinish = true;
		pressedCount = countUpdating();
		if (pressedCount <= 0) {
			dismissDialog();
			finish();
		} else {
			dismissDialog();
			finish();
		}
	}

	/**
	 * 按下完成按钮，dialog消失
	 */
	private void finishOnPress() {
		// Does nothing unless back was pressed; each call lowers the count recorded in
		// onBackPressed and closes the screen once it reaches zero or less.
		if (pressedFinish) {
			pressedCount--;
			if (pressedCount <= 0) {
				dismissDialog();
				finish();
			}
		}
	}

	private void initViews() {
		tf = ElipApp.getInstance().getTypeface();
		listView = (ListView) findViewById(R.id.lv_book_download);
		adapter = new BookAdapter();
		
		btnUpdate = (TextView) findViewById(R.id.tv_download_all);
		btnUpdate.setOnClickListener(this);
		
		// The preference is true when the button should offer "download all", and defaults to
		// true; the isDownloadAll field itself always starts false.
		if (preferences.getBoolean("isDownloadAll", true)) {
			btnUpdate.setText(getResources().getString(R.string.book_download_all));
		} else {
			btnUpdate.setText(getResources().getString(R.string.book_stop_download_all));
		}
		
		btnEdit = (TextView) findViewById(R.id.tv_download_edit);
		bookname = (TextView) findViewById(R.id.bookname);
		bookname.setOnClickListener(this);
		
		btnEdit.setOnClickListener(this);
	
		bookname.setTypeface(tf);
		btnUpdate.setTypeface(tf);
		btnEdit.setTypeface(tf);
		mProgressBar = (MyProgressBar) findViewById(R.id.book_manager_progress);
		rlTip = (RelativeLayout) findViewById(R.id.rl_none_book);
		findViewById(R.id.tv_book_store).setOnClickListener(this);
	}

	/**
	 * 保存书籍状态
	 */
	private void saveStatus(LiteBookItem libItem, String status) {
		// Writes a JSON bean holding only the book id and status to config.txt inside the book's
		// own folder.
		String path = libItem.getDir() + File.separator + "config.txt";
		BookLocalBean bean = new BookLocalBean();
		bean.setBookId(libItem.getBookId());
		bean.setStatus(status);
		FileUtils3.writeFile(path, gson.toJson(bean));
	}

	/**
	 * 保存书籍标记
	 */
	private void saveFlag(LiteBookItem libItem, boolean flag) {
		// Writing bookinfo.txt is what isNotDownloaded later checks, so calling this marks the
		// book as present locally.
		String path = libItem.getDir() + File.separator + "bookinfo.txt";
		BookLocalBean bean = new BookLocalBean();
		bean.setBookId(libItem.getBookId());
		bean.setFlag(flag);
		FileUtils3.writeFile(path, gson.toJson(bean));
	}

	private void updateSDStatus() {
		// Used space is total minus available, and the bar shows used times 100 divided by total;
		// for example total 64 and available 16 give used 48 and progress 75.
		long total_SpaceSize = StorageUtils.getInstance().getTotalSize();
		long available_SpaceSize = StorageUtils.getInstance().getAvailableSize();
		long try_use_Size = total_SpaceSize - available_SpaceSize;
		String available_SpaceSize1 = "" + String.format("%.1f", (available_SpaceSize * 1.0));
		String progress_Text = getString(R.string.remind_storage, "" + String.format("%.1f", (try_use_Size * 1.0)),
				available_SpaceSize1);
		mProgressBar.setText(progress_Text);
		int progress_int = (int) ((try_use_Size * 100) / total_SpaceSize);
		mProgressBar.setProgress(progress_int);
	}

	private void loadDialog(int res) {
		// Any open dialog is dismissed first so at most one loading dialog is kept in
		// loadingDialog.
		dismissDialog();
		loadingDialog = LoadingDialog.show(this, "", getString(res),
				false);
		loadingDialog.show();
	}

	private void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private Context getContextSelf() {
		return this;
	}

	/**
	 * The adapter's override also rebuilds its filtered lists before redrawing, and storage
	 * figures are recomputed on every refresh.
	 */
	private void refreshList() {
		if (adapter != null) {
			/** 添加完列表的选项刷新 */
			adapter.notifyDataSetChanged();
		}
		updateSDStatus();
	}

	/**
	 * Row adapter; the button, speed, progress and name fields point at the views of whichever
	 * item was bound or clicked last, and are reassigned before each use.
	 */
	public class BookAdapter extends BaseAdapter implements View.OnClickListener {

		private LiteBookItem mBookItem;
		private boolean binding;
		ImageView mButton;
		TextView mSpeed;
		ProgressBar progressBar;
		TextView bookName;
		DisplayImageOptions options;

		@Override
		public void notifyDataSetChanged() {
			visibleItems = new ArrayList<LiteBookItem>();
			if (bookIds == null) {
				bookIds = new ArrayList<String>();
			}
			bookIds.clear();
			  
			if (items != null) {
				Iterator<LiteBookItem> iterator = items.iterator();
				while (iterator.hasNext()) {
					LiteBookItem next = iterator.next();
					if ("S001".equals(next.getStatus()) || "S003".equals(next.getStatus())
							|| "S004".equals(next.getStatus())) {
						visibleItems.add(next);
						
						 if (!TextUtils.isEmpty(next.getBookName()) & !bookIds.contains(next.getBookName())) {
							bookIds.add(next.getBookName());
						}
					}
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return bookIds.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(BookManagerActivity2.this, R.layout.book_loading_item2, null);
				convertView.setTag(holder);
				holder.ll_bookinfo = (LinearLayout) convertView.findViewById(R.id.ll_bookinfo);
				holder.mBookvalidtme = (TextView) convertView.findViewById(R.id.downloading_validtime_tv);
				holder.iv_cover = (MyImageView) convertView.findViewById(R.id.book_cover);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row container is cleared because recycled rows still hold item views from their
			// previous position.
			holder.ll_bookinfo.removeAllViews();
			binding = true;
			String title = bookIds.get(position);
			
			boolean isFirst = false;

			if (visibleItems.isEmpty() || visibleItems == null) {
				return convertView;
			}
			Iterator<LiteBookItem> iterator = visibleItems.iterator();
			while (iterator.hasNext()) {
				LiteBookItem next = iterator.next();
				// Every visible item whose name matches this row's title gets its own inflated
				// item view inside the row.
				if(title.equals(next.getBookName())){
					View itemView = View.inflate(BookManagerActivity2.this, R.layout.books_item, null);
					mButton = (ImageView) itemView.findViewById(R.id.iv_downloadbtn);
					mSpeed = (TextView) itemView.findViewById(R.id.tv_download_speed);
					progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress);
					bookName = (TextView) itemView.findViewById(R.id.tv_bookname);
					bookName.setText(next.getBookName());

					mSpeed.setTypeface(tf);
					
					if(title.equals(next.getBookName())){
						// isFirst is set for every matching item, so each item view is inserted at
						// index 0 and matching items appear in reverse iteration order; the cover
						// is also set per item, so the last match decides it.
						isFirst = true;
						String url = next.getCoverPath();
						if(!TextUtils.isEmpty(url)){
							if (options == null) {
								// Remote covers go through the image loader, while local covers
								// are decoded from the book folder and cached by path.
								options = new DisplayImageOptions.Builder().showImageOnFail(0).showImageOnLoading(0).build();
							}
							ImageLoader.getInstance().displayImage(url, holder.iv_cover, options);
						}else{
							String path = next.getDir()+File.separator+next.getCoverName();
		                    if (!TextUtils.isEmpty(path)) {
		                    	if(bitmapCache == null){
		                    		// The raw LruCache counts each entry as size 1, so it holds up
		                    		// to ten decoded covers.
		                    		bitmapCache = new LruCache(10);
		                    	}
		                    	if(bitmapCache.get(path)==null){
		                    		Bitmap bitmap = BitmapFactory.decodeFile(path);
		                    		bitmapCache.put(path, bitmap);
		                    		if(bitmapCache.get(path)!=null){
		                    			holder.iv_cover.setImageBitmap(bitmap);
		                    		}else{
		                    			holder.iv_cover.setImageResource(R.drawable.book_download);
		                    		}
								}else{
									holder.iv_cover.setImageBitmap((Bitmap) bitmapCache.get(path));
								}
		                    }else{
		                    	holder.iv_cover.setImageResource(R.drawable.book_download);
		                    }
						}
					}
					
					// In edit mode, books already present locally show a delete button; books not
					// yet downloaded keep their normal download state.
					if (isEdit && !isNotDownloaded(next)) {
						mButton.setBackgroundResource(R.drawable.delete);
						mButton.setTag(R.drawable.delete);
						mButton.setTag(R.drawable.delete, next);
					} else {
						bindItem(next, holder, parent);
					}
					mButton.setOnClickListener(this);
					if(isFirst){
						holder.ll_bookinfo.addView(itemView, 0);
						isFirst = false;
					}else{
						holder.ll_bookinfo.addView(itemView);
					}
				}	
			}
			return convertView;
		}

		public void bindItem(LiteBookItem libItem, ViewHolder holder, ViewGroup parent) {
			mBookItem = libItem;
			bindState(holder, parent);
			bindSpeed(libItem);
		}

		/**
		 * Picks the button state in priority order: updating, not downloaded, needs update, then
		 * downloaded; the plain tag holds the drawable id that onClick switches on, and keyed tags
		 * carry the item and the views the click handler needs.
		 */
		private void bindState(ViewHolder holder, ViewGroup parent) {
			Log.i("BookManagerActivity", "mBookItem.isUpdating()" + mBookItem.getBookId() + mBookItem.isUpdating()+"BookManagerActivity");

			if (mBookItem.isUpdating()) {
				mButton.setBackgroundResource(R.drawable.green_circle_bg);
				mButton.setTag(R.drawable.green_circle_bg);
				mButton.setTag(R.drawable.green_circle_bg, mBookItem);
				mButton.setTag(R.id.bookmanage_download, mButton);
				mButton.setTag(R.id.bookmanage_progress, progressBar);
				mSpeed.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} else if (isNotDownloaded(mBookItem)) {
				mButton.setBackgroundResource(R.drawable.down_blue);
				mButton.setTag(R.drawable.down_blue);
				mButton.setTag(R.drawable.down_blue, mBookItem);
				mButton.setTag(R.id.bookmanage_download, mButton);
				mButton.setTag(R.id.bookmanage_progress, progressBar);
				mButton.setTag(R.id.tv_bookname,bookName );
				mSpeed.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			} else if (mBookItem.isNeedUpdate()) {
				mButton.setBackgroundResource(R.drawable.refresh);
				mButton.setTag(R.drawable.refresh);
				mButton.setTag(R.drawable.refresh, mBookItem);
				mButton.setTag(R.id.bookmanage_progress, progressBar);
				mButton.setTag(R.id.bookmanage_download, mButton);
				mButton.setTag(R.id.tv_bookname,bookName );
				mSpeed.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			} else if (!isNotDownloaded(mBookItem)) {
				mButton.setBackgroundResource(R.drawable.right);
				mButton.setTag(R.drawable.right);
				mSpeed.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
			
			// The validity line stays hidden when the period is empty, the literal text "null", or
			// the status is S002.
			if (TextUtils.isEmpty(mBookItem.getValidityPeriod()) || "null".equals(mBookItem.getValidityPeriod()) || "S002".equals(mBookItem.getStatus())) {
				holder.mBookvalidtme.setVisibility(View.INVISIBLE);
			}else{
				holder.mBookvalidtme.setVisibility(View.VISIBLE);
				holder.mBookvalidtme.setText(getString(R.string.valid_time_remind, mBookItem.getValidityPeriod()));
			}

			int progress = getProgressPercent(mBookItem);
			updateProgress(progress, mBookItem.isUpdating(), mBookItem);
			
			// Auto-start runs once per requested id: the id is marked as started before the check,
			// so a later rebind never starts it again.
			if (showBookIds != null && showBookIds.length > 0 && showBook.containsKey(mBookItem.getBookId())) {
				if (!(boolean) showBook.get(mBookItem.getBookId())) {
					showBook.put(mBookItem.getBookId(), true);
					for (int i = 0; i < showBookIds.length; i++) {
						String id = showBookIds[i];
						if (mBookItem.getBookId().equals(id) && isNotDownloaded(mBookItem) && !mBookItem.isUpdating()) {
							downloadOrUpdate(mBookItem);
						}

					}
				}
			}
		}
		
		private void bindSpeed(LiteBookItem libItem) {
			DownLoadInfo downLoadInfo = libItem.getDownLoadInfo();
			if (downLoadInfo != null) {
				try {
					if (TextUtils.isEmpty(downLoadInfo.getName())) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any empty speed, or one containing "null", is shown as "0 KB/s"; without
				// download info the speed view is hidden.
				String speed = "0 KB/s";
				try {
					speed = downLoadInfo.getSpeed();
					if (TextUtils.isEmpty(speed) || speed.contains("null")) {
						speed = "0 KB/s";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mSpeed.setText(speed);
			} else {
				mSpeed.setVisibility(View.GONE);
			}
		}

		private void updateProgress(int progress, boolean isUpdating, LiteBookItem libItem) {
			Log.i("BookManagerActivity", "percent=" + progress);
			progressBar.setProgress(progress);
			// A full bar is hidden only when the task is no longer updating, and any value
			// strictly between 0 and 100 makes the bar visible.
			if (progress == 100 && !isUpdating) {
				progressBar.setVisibility(View.GONE);
				mSpeed.setVisibility(View.GONE);
			}
			if (progress > 0 && progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} 
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_downloadbtn:
				// The plain tag set in bindState or getView selects the action, so clicks always
				// follow the state the row was last drawn in.
				switch ((int) v.getTag()) {
				case R.drawable.delete:
					LiteBookItem tag = (LiteBookItem) v.getTag(R.drawable.delete);
					if (isNotDownloaded(tag)) {
						return;
					}
					ElipApp.getInstance().setAutoLaunch(true);
					final String bookId = tag.getBookId();
					// After confirmation the loading dialog stays open until a service callback
					// posts 16 or 128, which dismiss it.
					new DeleteDialog.Builder(getContextSelf()).setSureListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadDialog(R.string.download_deleting);
							try {
								bgService.setPaused(bookId, false);
							} catch (RemoteException e) {
								e.printStackTrace();
							} finally {
								dialog.dismiss();
							}
						}
					}).create().show();
					break;
				case R.drawable.down_blue:
					mButton = (ImageView) v.getTag(R.id.bookmanage_download);
					progressBar = (ProgressBar) v.getTag(R.id.bookmanage_progress);
					bookName = (TextView) v.getTag(R.id.tv_bookname);
					LiteBookItem libItem = (LiteBookItem) v.getTag(R.drawable.down_blue);
					// The button turns to the updating look at once and the bar is sized to the
					// book name width before the request reaches the service.
					mButton.setBackgroundResource(R.drawable.green_circle_bg);

					ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
					layoutParams.width = bookName.getWidth();
					progressBar.setLayoutParams(layoutParams);
					mSpeed.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					downloadOrUpdate(libItem);
					
					break;
				case R.drawable.green_circle_bg:
					// Download-all mode is turned off first, because downloadOrUpdate ignores stop
					// requests for updating items while that mode is on.
					isDownloadAll = false;
					mButton = (ImageView) v.getTag(R.id.bookmanage_download);
					mButton.setBackgroundResource(R.drawable.down_green);
					LiteBookItem tag1 = (LiteBookItem) v.getTag(R.drawable.green_circle_bg);
					downloadOrUpdate(tag1);

					mSpeed.setVisibility(View.GONE);
					progressBar = (ProgressBar) v.getTag(R.id.bookmanage_progress);
					progressBar.setVisibility(View.GONE);
					break;
				case R.drawable.refresh:
					mButton = (ImageView) v.getTag(R.id.bookmanage_download);
					mButton.setBackgroundResource(R.drawable.green_circle_bg);
					LiteBookItem tag2 = (LiteBookItem) v.getTag(R.drawable.refresh);

					bookName = (TextView) v.getTag(R.id.tv_bookname);
					ViewGroup.LayoutParams layoutParams1 = progressBar.getLayoutParams();
					layoutParams1.width = bookName.getWidth();
					progressBar.setLayoutParams(layoutParams1);
					
					mSpeed.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					downloadOrUpdate(tag2);
					break;
				default:
					break;
				}
				break;
			}
		}

		class ViewHolder{
			LinearLayout ll_bookinfo;
			TextView mBookvalidtme;
			MyImageView iv_cover;
		}
	}

	/**
	 * 下载任务或者更新
	 */
	private void downloadOrUpdate(LiteBookItem libItem) {
		// Acts as a toggle: an updating book has its task removed, and the finally block returns
		// whether or not the remote call fails.
		if (isDownloadAll && libItem.isUpdating()) {
			return;
		}
		if (libItem.isUpdating()) {
			try {
				bgService.removeTask(libItem.getBookId());
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				return;
			}
		}
		final int countUpdating = countUpdating();
		// At most five tasks may update at once; with five already updating the user gets a toast
		// and no task is added.
		if (countUpdating >= 5) {
			Toast.makeText(getContextSelf(), String.format(getString(R.string.only_can_update), 5),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				bgService.addTask(libItem.getBookId());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开启下载服务
	 */
	private void startDownloadService() {
		// Forwards the same extras to the service; starting it before binding keeps it running
		// after this activity unbinds.
		Intent startServiceIntent = new Intent(this, BackgroudDownloadService.class);
		if (getIntent() != null) {
			if(!TextUtils.isEmpty(getIntent().getStringExtra("bookIds"))){
				startServiceIntent.putExtra("bookIds", getIntent().getStringExtra("bookIds"));
			}
			if(!TextUtils.isEmpty(getIntent().getStringExtra("showPosition"))){
				startServiceIntent.putExtra("showPosition", getIntent().getStringExtra("showPosition"));
			}
		}
		startService(startServiceIntent);
		bindService(startServiceIntent, connection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("BookManagerActivity", "onServiceConnected");
			// The binder is wrapped in the AIDL proxy and the callback is registered straight
			// away, so updates can arrive before readIntent finishes.
			bgService = BackgroundDownload.Stub.asInterface(service);
			try {
				bgService.registerListener(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("BookManagerActivity", "onServiceDisconnected");
			mCallback = null;
		}
	};

	/**
	 * 计算正在下载的任务数量
	 */
	private int countUpdating() {
		// Counts entries in itemMap whose item reports updating; returns 0 before the service has
		// sent any tasks.
		int count = 0;
		if (itemMap != null) {
			for (Map.Entry<String, LiteBookItem> entry : itemMap.entrySet()) {
				if (entry.getValue().isUpdating()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 若本地有数据则返回false
	 */
	private boolean isNotDownloaded(LiteBookItem libItem) {

		// A null item counts as not downloaded; an existing bookinfo.txt wins over the stored
		// first-download flag and also clears that flag.
		if (libItem != null) {
			String filePath = libItem.getDir() + File.separator + "bookinfo.txt";
			if (FileUtils3.isFileExists(filePath)) {
				libItem.setFirstDownload(false);
				return false;
			}
			return libItem.isFirstDownload();
		}
		return true;
	}
	
	/**
	 * 如果总大小为0，此时要显示停滞的状态
	 */
	private int getProgressPercent(LiteBookItem libItem) {
		int percent = 0;
		int[] progress = libItem.getProgress();
		// A first value of -1 with second 0 or 1 maps straight to 0 or 100; any other second value
		// falls through to the formula below.
		switch (progress[0]) {
		case -1:
			switch (progress[1]) {
			case 0:
				return 0;
			case 1:
				return 100;
			}
			break;
		default:
			break;
		}

		// Scales the second value against the first into 2 to 100; for example {200, 50} gives
		// 50*98/200 = 24, plus 2, which is 26, and {200, 200} gives 100; a first value of 0 gives
		// 0.
		percent = progress[0] != 0 ? progress[1] * 98 / progress[0] +2 : progress[0];
		return percent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bookname:
			onBackPressed();
			break;
		case R.id.tv_book_store:
			startActivity(new Intent(BookManagerActivity2.this, BookStoreActivity.class));
			break;
		case R.id.tv_download_all:
			// The mode is chosen by comparing the button's current label with a literal string;
			// any other label takes the stop branch.
			String string = btnUpdate.getText().toString().trim();
			if ("全部下载".equals(string)) {
				isDownloadAll = true;
				preferences.edit().putBoolean("isDownloadAll", false).commit();
				btnUpdate.setText(getResources().getString(R.string.book_stop_download_all));
				// Starts every visible book not yet present locally, so the five-task limit in
				// downloadOrUpdate can show a toast several times in one pass.
				for (LiteBookItem libItem : visibleItems) {
					if (isNotDownloaded(libItem)) {
						downloadOrUpdate(libItem);
					}
				}
			} else {
				preferences.edit().putBoolean("isDownloadAll", true).commit();
				// Download-all mode is cleared before the loop so downloadOrUpdate actually
				// removes each updating task.
				isDownloadAll = false;
				btnUpdate.setText(getResources().getString(R.string.book_download_all));

				for (LiteBookItem libItem : visibleItems) {
					if (libItem.isUpdating()) {
						downloadOrUpdate(libItem);
					}
				}

			}
			break;
		case R.id.tv_download_edit:
			// Toggling edit mode hides the download-all button while editing, and the refresh
			// redraws rows so downloaded books show the delete button.
			if (!isEdit) {
				isEdit = true;
				btnEdit.setText(getResources().getString(R.string.book_finish));
				btnUpdate.setVisibility(View.GONE);
				refreshList();
			} else {
				isEdit = false;
				btnEdit.setText(getResources().getString(R.string.book_edit));
				btnUpdate.setVisibility(View.VISIBLE);
				refreshList();
			}
			break;
		case R.id.rl_tip:
			startActivity(new Intent(BookManagerActivity2.this, BookStoreActivity.class));
			break;
		}
	}
}
