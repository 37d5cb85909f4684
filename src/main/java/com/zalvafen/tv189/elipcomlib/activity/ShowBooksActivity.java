/*
 * Shows the books of one goods package: one large cover for a type-4 book and a grid for type-5
 * and type-6 books. Each onResume starts BookLoadTask, which reads local books off the UI thread.
 * Unless the user is coming back from a cover click, loadResources also fetches the package's
 * resource list, caches the response as a file named userId+goodsId+".txt", and on error reads
 * that file instead. The flags refreshBooks and resourceLoaded join these two asynchronous paths,
 * so updateBooks runs once both results are present. updateBooks matches resources to local books
 * by book id. Tapping a cover checks the dates before opening BookUnitListActivity.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.GoodsResourse;
import com.zalvafen.tv189.elipcomlib.beans.GoodsResourse.ResourceInfo;
import com.zalvafen.tv189.elipcomlib.beans.GoodsResourse.ResourceList;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.resource.ResourceApi;
import com.zalvafen.tv189.elipcomlib.utils.BookLoader;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowBooksActivity extends BaseActivity implements OnClickListener{

	private GridView booksGrid;
	private BookAdapter adapter;
	private List<BookBean> books;
	private String goodsId;
	private String goodsName;
	private Bundle extras;
	private TextView returnText;
	private List<ResourceList> resourceList;
	private ResourceApi resourceRequest;
	private ImageView coverImage;
	/**
	 * Keys are the book type digit followed by the book id; a type-5 book with id 123 is stored as
	 * "5123".
	 */
	private Map<String,ResourceList> resourceMap;
	/**
	 * Maps each matched book id to its local book, so onClick can pass the book to
	 * BookUnitListActivity.
	 */
	private Map<Integer,BookBean> bookMap;
	/**
	 * Holds the grid's entries: type-5 resources first, then type-6.
	 */
	private List<ResourceList> displayList;
	private String userId;
	private Typeface typeface;
	private UserInfoBean userInfo;
	private String lastLoginTime;
	/**
	 * Set when a cover is tapped so the next onResume skips the resource request.
	 */
	private boolean bookClicked;
	/**
	 * Set by BookLoadTask once local books are loaded; the resource callbacks check it to decide
	 * whether updateBooks can run yet.
	 */
	private boolean refreshBooks;
	/**
	 * Set when the resource request ends, whether it succeeds or fails; onBooksLoaded checks it
	 * and then clears it.
	 */
	private boolean resourceLoaded;
	private LoadingDialog loadingDialog;
	/**
	 * Used only to test whether the cache file exists; reading and writing the file use the bare
	 * file name.
	 */
	private final String dataDir="data/data/com.zalvafen.tv189.pearson/files/";
	/**
	 * A tag value of 0 on a cover means there is no book to open.
	 */
	private final int noBookId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_books);
		typeface = ElipApp.getInstance().getTypeface();
		userInfo = UserInfoManager.getInstance(this).getUserInfo();
		initViews();
		bindEvents();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// userId is read again on every resume from the user info fetched in onCreate.
		userId = userInfo.getUserId();
		//读取图书并且根据资源列表更新数据
		new BookLoadTask().execute("");
		// The flag is cleared after the check, so only the one resume right after a cover click
		// skips the request.
		if(!bookClicked){
			loadResources();
		}
		bookClicked=false;
	}

	private void loadResources() {
		if(resourceRequest==null)
			resourceRequest = new ResourceApi();
		resourceRequest.loadResource(userId, goodsId
				, new ResponseCallback<GoodsResourse<ResourceInfo>>() {
					@Override
					public void onSuccess(
							GoodsResourse<ResourceInfo> resourseInfo) {
						// Set before the null check, so even an empty response counts as finished
						// for onBooksLoaded.
						resourceLoaded=true;
						if(resourseInfo!=null&&resourseInfo.getInfo()!=null){
							//获取GoodsResourse<ResourceInfo相关信息>
							setResourceList(resourseInfo.getInfo().getGoodsResourcesList());
							
							// The whole response is cached, so the error path has to pull its
							// "info" member back out.
							FileUtils3.saveToFile(ShowBooksActivity.this, new Gson().toJson(resourseInfo),userId+goodsId+".txt");
							
							if(refreshBooks)
							{
								updateBooks(resourseInfo.getInfo().getGoodsResourcesList());
								refreshBooks = false;
							}
							else{
								// Local books are not loaded yet, so every cell gets the
								// placeholder cover; onBooksLoaded calls updateBooks later because
								// resourceLoaded is now true.
								coverImage.setImageResource(R.drawable.book_download);
								adapter.setBookList(null);
								booksGrid.setAdapter(adapter);
							}
						}
					}

					@Override
					public void onError(Response errorInfo) {
						resourceLoaded=true;
						// Without a cached file the failure changes nothing on screen except the
						// resourceLoaded flag.
						if(FileUtils3.fileExists(dataDir+userId+goodsId+".txt")){
							String jsonString = FileUtils3.readFromFile(ShowBooksActivity.this, userId+goodsId+".txt");
							
							//获取GoodsResourse<ResourceInfo相关信息>
							JSONObject jo;
							String str=null;
							// str stays null if the cached JSON has no "info" member or does not
							// parse.
							try {
								jo = new JSONObject(jsonString);
								if(jo.has("info"))
									str = jo.getString("info");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ResourceInfo resourceInfo = new Gson().fromJson(str, ResourceInfo.class);
							setResourceList(resourceInfo.getGoodsResourcesList());
							
							if(refreshBooks)
							{
								updateBooks(resourceInfo.getGoodsResourcesList());
								refreshBooks = false;
							}
							else{
								coverImage.setImageResource(R.drawable.book_download);
								adapter.setBookList(null);
								booksGrid.setAdapter(adapter);
							}
						}
					}
				});
	}

	/**
	 * The given list is stored as is; updateBooks loops over it, so it must be non-null by then.
	 */
	public void setBooks(List<BookBean> books) {
		if(this.books==null)
			this.books=new ArrayList<BookBean>();
		this.books=books;
	}

	/**
	 * A null list becomes an empty one because BookAdapter.getCount calls size() on it.
	 */
	public void setResourceList(List<ResourceList> resourceList) {
		//资源列表为空的情况
		if(resourceList==null){
			this.resourceList = new ArrayList<ResourceList>();
		}
		else {
			this.resourceList = resourceList;
		}
	}

	public void updateBooks(List<ResourceList> resourceList) {

		// The three collections are reused and cleared, so each call rebuilds them from scratch.
		if(displayList==null){
			displayList=new ArrayList<ResourceList>();
		}else{
			displayList.clear();
		}
		
		
		if(bookMap==null)
			bookMap = new HashMap<Integer,BookBean>();
		else
			bookMap.clear();
		
		if(resourceMap==null)
			resourceMap = new HashMap<String,ResourceList>();
		else
			resourceMap.clear();
		
		if(resourceList!=null){
			//资源列表，和书籍列表共同的资源数据
			for(ResourceList mResourceList:resourceList){
				for(BookBean mBook:books){
					// The local book id is a String and is parsed here; non-numeric text throws
					// NumberFormatException.
					if(mResourceList.getBookId()==Integer.parseInt(mBook.getBookId())){
						// When two entries produce the same key, the later one replaces the
						// earlier.
						resourceMap.put(String.valueOf(mBook.getType())+String.valueOf(mResourceList.getBookId()), mResourceList);
						bookMap.put(mResourceList.getBookId(), mBook);
					}
				}
			}
			
			//先排类型5，再排类型6
			for (String s4:resourceMap.keySet()) {
				String sub = s4.substring(0, 1);
				if("5".equals(sub)){
					displayList.add(resourceMap.get(s4));
				}
			}
			
			for (String s4:resourceMap.keySet()) {
				String sub = s4.substring(0, 1);
				if("6".equals(sub)){
					displayList.add(resourceMap.get(s4));
				}
			}
			//是否有类型4的图书
			boolean numE2=false;
			
			if(resourceMap.size()>0){
				// Each type-4 entry overwrites the cover image and its tags, so with several the
				// last one in iteration order wins.
				for (String s3:resourceMap.keySet()) {
					String sub = s3.substring(0, 1);
					if("4".equals(sub)){
						numE2=true;
						DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.build();
							ImageLoader.getInstance().displayImage(resourceMap.get(s3).getCoverPath(), coverImage,options);
						//绑定不同类型的bookId，或者将其他数据放到TAG中
						coverImage.setTag(resourceMap.get(s3).getBookId());
						// The validity period is stored under a second tag key, so onClick can
						// read the id and the date from the same view.
						coverImage.setTag(R.id.iv_showbook, resourceMap.get(s3).getValidityPeriod());
					}
				}
				//没有类型4的图书
				if(!numE2){
					coverImage.setImageResource(R.drawable.book_download);
					coverImage.setTag(noBookId);
				}
				coverImage.setOnClickListener(this);
			}
			else{
				//没有匹配的资源
				coverImage.setImageResource(R.drawable.book_download);
				coverImage.setOnClickListener(this);
				coverImage.setTag(noBookId);
			}
			
			//利用displayList加载图书
			if(adapter.getBookList()==null){
				adapter.setBookList(displayList);
				booksGrid.setAdapter(adapter);
			}else{
				adapter.setBookList(displayList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void bindEvents() {
		returnText.setOnClickListener(this);
	}

	private void initViews() {
		extras = getIntent().getExtras();
		// The starting intent must carry "goodsid", "goodsName" and "lastLoginTime".
		goodsId = extras.getString("goodsid");
		goodsName = extras.getString("goodsName");
		lastLoginTime = extras.getString("lastLoginTime");
		booksGrid = (GridView) findViewById(R.id.gv_showbooks);
		adapter = new BookAdapter();
		returnText = (TextView) findViewById(R.id.tv_return);
		returnText.setText(goodsName);
		returnText.setTypeface(typeface);
		coverImage = (ImageView) findViewById(R.id.iv_showbook);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			ShowBooksActivity.this.finish();
			break;
			
		case R.id.iv_showbook:
				
			// Grid cells use the same view id as the main cover, so taps on either reach this
			// branch.
			bookClicked=true;
			int bookId =(Integer) v.getTag();
			String strValidityPeriod =(String) v.getTag(R.id.iv_showbook);
			// Today is reduced to a yyyy-MM-dd string and then parsed, so endDate is midnight of
			// the current day.
			String endDateNow =  DateUtils.getInstance().formatNow("yyyy-MM-dd");
			if(bookId!=noBookId){
				long end = 0;
				if (!TextUtils.isEmpty(strValidityPeriod)) {
					end = DateUtils.getInstance().toMillis(strValidityPeriod);
				}
				long loginDate=0;
				if(!TextUtils.isEmpty(lastLoginTime)){
					loginDate = DateUtils.getInstance().toMillis(lastLoginTime);
				}
				long endDate = DateUtils.getInstance().toMillis(endDateNow);
				//判断时间否超过最后一次登录的日期
				if(endDate>loginDate){
					//判断是否超过有效期
					if(end>=endDate){
						if(bookMap!=null&&bookMap.get(bookId)!=null){
							Intent intent = new Intent(ShowBooksActivity.this,BookUnitListActivity.class);
							Bundle mBundle = new Bundle();
							// The book is marked through BookLoader before it is handed on as a
							// Parcelable.
							BookLoader.markRelatedDownloaded(bookMap.get(bookId));
							mBundle.putParcelable("Book", bookMap.get(bookId));
							intent.putExtras(mBundle);
							startActivity(intent);
						}
					}else{
						Toast.makeText(ShowBooksActivity.this,getString(R.string.book_expire),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ShowBooksActivity.this,getString(R.string.book_auth_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(ShowBooksActivity.this,getString(R.string.there_is_no_book),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Shows covers from bookList, but the cell count comes from resourceList; cells beyond
	 * bookList's size show the placeholder and tag 0.
	 */
	public class BookAdapter extends BaseAdapter {
		private List<ResourceList> bookList;

		public List<ResourceList> getBookList() {
			return bookList;
		}

		public void setBookList(List<ResourceList> bookList) {
			if(this.bookList==null){
				this.bookList=new ArrayList<ResourceList>();
			}
			this.bookList = bookList;
		}

		@Override
		public int getCount() {
			// getCount relies on setResourceList having run; with 5 resources the grid has 4
			// cells.
			return resourceList.size()-1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder bookHolder = null;

			// Recycled views reuse their ViewHolder, so the ImageView is looked up only once per
			// cell view.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShowBooksActivity.this).inflate(
						R.layout.gridview_showbooks_item, null);

				bookHolder = new ViewHolder();

				
				bookHolder.coverImage = (ImageView) convertView
						.findViewById(R.id.iv_showbook);
				convertView.setTag(bookHolder);
			} else {
				bookHolder = (ViewHolder) convertView.getTag();
			}
			
			//通过ResourceList对象来加载图书
			if(bookList==null){
				bookHolder.coverImage.setImageResource(R.drawable.book_download);
			}
			else{
				
				if(position<bookList.size()){
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnLoading(R.drawable.book_download)
					.showImageForEmptyUri(R.drawable.book_download)
					.showImageOnFail(R.drawable.book_download)
					.build();
					ImageLoader.getInstance().displayImage(bookList.get(position).getCoverPath(), bookHolder.coverImage,options);
					// These are the same two tags the main cover uses, so onClick reads grid cells
					// the same way.
					bookHolder.coverImage.setTag(bookList.get(position).getBookId());
					bookHolder.coverImage.setTag(R.id.iv_showbook, bookList.get(position).getValidityPeriod());
				}else{
					bookHolder.coverImage.setImageResource(R.drawable.book_download);
					bookHolder.coverImage.setTag(noBookId);
				}
				bookHolder.coverImage.setOnClickListener(ShowBooksActivity.this);
			}
			
			return convertView;
		}
	}
	
	private static class ViewHolder {
		ImageView coverImage;
	}
	
	private void showLoading(int string) {
		// Any open dialog is dismissed first, so repeated calls never stack dialogs.
		dismissLoading();
		loadingDialog = LoadingDialog.show(this, "", "", false);
		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * The loading dialog appears only for the first BookLoadTask; later resumes reload silently.
	 */
	private boolean firstLoad=true;
	public class BookLoadTask extends AsyncTask<String, Void, ArrayList<BookBean>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (firstLoad) {
				showLoading(R.string.load_book);
				firstLoad = false;
			}
		}
		
		@Override
		protected ArrayList<BookBean> doInBackground(String... params) {
			return loadBooks(params);
		}
		
		@Override
		protected void onPostExecute(ArrayList<BookBean> result) {
			onBooksLoaded(result);
		}
		
		protected ArrayList<BookBean> loadBooks(String... params) {
			// Runs on a background thread, so local book reading does not block the UI.
			return BookLoader.getLocalBooks();
		}
		
		
		/**
		 * Runs on the UI thread after loading; it sets refreshBooks before storing the books so a
		 * resource callback that arrives later will call updateBooks.
		 */
		protected void onBooksLoaded(ArrayList<BookBean> bookList) {
			refreshBooks=true;
			setBooks(bookList);
			dismissLoading();
			// If the resources arrived first, this call does the merge; resourceLoaded is then
			// cleared for the next resume.
			if(resourceLoaded)
				updateBooks(resourceList);
			resourceLoaded=false;
		}
	}

}
