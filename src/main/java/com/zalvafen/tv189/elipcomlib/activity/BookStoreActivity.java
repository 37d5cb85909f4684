/*
 * Shows the user's purchasable goods in a grid and handles the free-trial and buy buttons on each
 * cell. Each resume fetches the goods list and fills the adapter. Each cell's buttons carry the
 * goods id, name and, for buy, the goods data as view tags. onClick reads those tags and
 * handleGoodsClick queries the goods' book resources. From the book statuses it shows a toast,
 * opens the trial dialog or starts the card-activation activity, using the three status flags
 * shared as fields.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.dialog.TryBookDialogFragment;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.goods.GoodsService;
import com.zalvafen.tv189.elipcomlib.e.resource.ResourceApi;
import com.zalvafen.tv189.elipcomlib.views.MyImageView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.utils.AppLogger;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.GoodResource;

import java.util.List;

public class BookStoreActivity extends BaseActivity implements View.OnClickListener {
	private GridView gridView;
	private GoodsAdapter goodsAdapter;
	private TextView returnView;
	private Typeface typeface;
	private GoodsService goodsLoader;
	private UserInfoBean userInfo;
	private String userId;
	private boolean showStoreTip;

	private ResourceApi resourceLoader;
	private boolean hasBought, hasFree, hasReserved;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
		showStoreTip = getIntent().getBooleanExtra("showStoreTip", false);
		typeface = ElipApp.getInstance().getTypeface();
		// userInfo is read once here, but userId is copied from it only in loadGoods, so
		// handleGoodsClick relies on onResume having run first.
		userInfo = TMInfoClient.newInstance(this).getUserInfo();
		initViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the goods are fetched again after another
		// activity or screen has been on top.
		loadGoods();
	}

	private void loadGoods() {
		userId = userInfo.getUserId();
		if (goodsLoader == null) {
			goodsLoader = new GoodsService();
		}
		// The success callback is the only place the adapter receives data. onError is empty, so a
		// failed load leaves the grid showing whatever it had before.
		goodsLoader.loadGoodsInfo(userId, 1, 40,
				new ResponseCallback<GoodsInfo<GoodsInfo.GoodsData>>() {

					@Override
					public void onSuccess(GoodsInfo<GoodsInfo.GoodsData> data) {
						if (data != null && data.getInfo() != null) {
							// A null list means the adapter has never been filled, so it is
							// attached only now; attaching it earlier would make getCount call
							// size() on null. Later loads swap the list and notify instead.
							if (goodsAdapter.getGoods2() == null) {
								goodsAdapter.setGoods(data.getInfo().getGoods());
								gridView.setAdapter(goodsAdapter);
							} else {
								goodsAdapter.setGoods(data.getInfo().getGoods());
								goodsAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onError(Response error) {
					}
				});
	}

	private void setListeners() {
		returnView.setOnClickListener(this);
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.gv_bookstore);
		goodsAdapter = new GoodsAdapter();
		returnView = ((TextView) findViewById(R.id.tv_return));
		returnView.setTypeface(typeface);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_return:
				finish();
				break;
			// The free path clears all three flags before the new query. The buy path leaves
			// hasFree as it was, because its branch never reads it.
			case R.id.btn_free:
				hasFree = false;
				hasBought = false;
				hasReserved = false;

				// The plain tag holds the goods id and the btn_free-keyed tag holds the goods
				// name, both set in getView. The free path passes null goods data because only the
				// buy path opens the activation screen.
				String trygoodsName = (String) v.getTag(R.id.btn_free);
				handleGoodsClick((String) v.getTag(), trygoodsName, null, "clickFree");
				break;
			case R.id.btn_buybook:
				hasBought = false;
				hasReserved = false;

				String goodsName = (String) v.getTag(R.id.btn_buybook);
				handleGoodsClick((String) v.getTag(), goodsName, (GoodsInfo.GoodsInfoData) v.getTag(R.id.iv_soldbook), "clickBuy");
				break;
		}
	}


	/**
	 * clickfree selects the outcome and is "clickFree" or "clickBuy". Any other value runs the
	 * query but then does nothing.
	 */
	private void handleGoodsClick(final String id, final String trygoodsName, final GoodsInfo.GoodsInfoData goodsInfoData, final String clickfree) {

		if (resourceLoader == null) {
			resourceLoader = new ResourceApi();
		}

		// Collects the book ids comma-joined without a trailing comma; books 11, 12 and 13 give
		// "11,12,13". It is only sent to the trial dialog.
		final StringBuilder booksId = new StringBuilder();

		resourceLoader.getGoodResource(id, "", userId, "0",
				new ResponseCallback<com.tv189.edu.update.ilip.entity.Response<GoodResource>>() {

					@Override
					public void onSuccess(com.tv189.edu.update.ilip.entity.Response<GoodResource> response) {
						// A missing or empty resource list ends the callback silently, with no
						// toast, dialog or activity.
						if (response != null && response.info != null && response.info.getGoodsResourcesList() != null && response.info.getGoodsResourcesList().size() > 0) {

							List<Book> books = response.info.getGoodsResourcesList();

							for (int i = 0; i < books.size(); i++) {


								if (i == books.size() - 1) {
									booksId.append(books.get(i).bookId);
								} else {
									booksId.append(books.get(i).bookId + ",");
								}

								// Each book sets at most one flag, but the flags accumulate over
								// all books, so a single bought book marks the whole goods as
								// bought.
								if ("S001".equals(books.get(i).status)) {
									hasBought = true;
								} else if ("S004".equals(books.get(i).status)) {
									hasFree = true;
								} else if ("S003".equals(books.get(i).status)) {
									hasReserved = true;
								}
							}

							if ("clickFree".equals(clickfree)) {
								// Any bought, free or reserved book blocks the trial. Bought gets
								// its own message, and free or reserved share the book_is_free
								// message.
								if (hasFree || hasBought || hasReserved) {

									if (hasBought) {
										Toast.makeText(BookStoreActivity.this, getResources().getString(R.string.book_is_bought), Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(BookStoreActivity.this, getResources().getString(R.string.book_is_free), Toast.LENGTH_LONG).show();
									}

								} else {

									// The dialog receives everything it needs through its
									// arguments bundle, including the comma-joined book ids and
									// the account number.
									String phone = userInfo.getAccountNo();
									TryBookDialogFragment trybookdialog = new TryBookDialogFragment();
									Bundle bundle = new Bundle();
									bundle.putString("booksId", booksId.toString());
									bundle.putString("goodId", id);
									bundle.putString("userId", userId);
									bundle.putString("accountNo", phone);
									bundle.putString("goodsName", trygoodsName);
									trybookdialog.setArguments(bundle);
									trybookdialog.show(getSupportFragmentManager(), "trybookdialog");
								}
							}


							if ("clickBuy".equals(clickfree)) {
								// Buying is refused only when something is bought and nothing is
								// reserved. With statuses S001 and S003 hasReserved is true, so
								// the activation screen still opens.
								if (hasBought && !hasReserved) {
									Toast.makeText(BookStoreActivity.this, getResources().getString(R.string.book_is_bought), Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent(BookStoreActivity.this, DialogCardActivationActivity.class);
									Bundle bundle = new Bundle();
									bundle.putParcelable("GoodsInfoData", goodsInfoData);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}

						}
					}

					@Override
					public void onError(Response response) {
						// Errors are only logged; the user gets no feedback and the tap appears to
						// do nothing.
						AppLogger.debug("BookStoreActivity", "error msg:", response.getMsg());
					}
				});
	}

	/**
	 * getCount requires setGoods to have been given a non-null list before the adapter is attached
	 * to the grid.
	 */
	public class GoodsAdapter extends BaseAdapter {
		private List<GoodsInfo.GoodsInfoData> goods;

		public List<GoodsInfo.GoodsInfoData> getGoods2() {
			return goods;
		}

		public void setGoods(List<GoodsInfo.GoodsInfoData> goods) {
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Inflates the cell only when there is no recycled view and keeps its child views in a
			// ViewHolder stored as the root tag, so later binds skip findViewById.
			if (contentView == null) {
				contentView = LayoutInflater.from(BookStoreActivity.this).inflate(R.layout.gridview_bookstore_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cover = (MyImageView) contentView.findViewById(R.id.iv_soldbook);
				viewHolder.buyButton = (Button) contentView.findViewById(R.id.btn_buybook);
				viewHolder.freeButton = (Button) contentView.findViewById(R.id.btn_free);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			GoodsInfo.GoodsInfoData data = goods.get(position);
			// A null or empty cover path shows book_download directly. Otherwise the image loader
			// caches in memory and on disk and shows book_default while loading or on failure.
			if (data.getGoodsTitlePath() != null && !"".equals(data.getGoodsTitlePath())) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
		                                                                 .cacheOnDisk(true)
																		.showImageOnLoading(R.drawable.book_default)
																		.showImageOnFail(R.drawable.book_default)
																		.build();
				ImageLoader.getInstance().displayImage(data.getGoodsTitlePath(), viewHolder.cover, options);
			} else {
				viewHolder.cover.setImageResource(R.drawable.book_download);
			}
			// Tags are rewritten on every bind because a recycled cell would otherwise still carry
			// the previous item's id and data. The buy button also carries the whole data object
			// under the iv_soldbook key for the activation screen.
			viewHolder.buyButton.setOnClickListener(BookStoreActivity.this);
			viewHolder.buyButton.setTag(data.getGoodsId());
			viewHolder.buyButton.setTag(R.id.btn_buybook, data.getGoodsName());
			viewHolder.buyButton.setTag(R.id.iv_soldbook, data);
			viewHolder.freeButton.setOnClickListener(BookStoreActivity.this);
			viewHolder.freeButton.setTag(data.getGoodsId());
			viewHolder.freeButton.setTag(R.id.btn_free, data.getGoodsName());
			return contentView;
		}

	}

	private class ViewHolder {
		MyImageView cover;
		Button buyButton;
		Button freeButton;
	}


}
