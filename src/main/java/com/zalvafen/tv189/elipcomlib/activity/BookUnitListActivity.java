/*
 * Shows the units of one book passed in the launching intent and sends a tapped unit to the next
 * screen according to the user's role. onCreate first runs initViews, which reads the book and a
 * numeric type from the extras, caches every unit id and builds the unit click listener. Only when
 * the book has units does buildUnitModels pack them into rows of three, and a BookUnitFragment is
 * added with those rows, the book, the type and that listener. Teachers (user type "2") go to
 * BookUnitModelActivity for the unit; other users go to ClickReadActivity with the book id, unit
 * id, all unit ids and the type.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.UnitBean;
import com.zalvafen.tv189.elipcomlib.beans.UnitModelBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.BookUnitFragment;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

import java.util.ArrayList;

/** 
 * Title: BookUnitListActivity
 * Description: 课文单元页
 */
public class BookUnitListActivity extends BaseActivity implements OnClickListener {

	private ImageButton menuButton;

	private RelativeLayout menuLayout;

	private TextView bookNameView;

	private Bundle extras = null;

	private BookBean book;

	private ArrayList<UnitBean> unitList;

	private ArrayList<UnitModelBean> unitModelList = new ArrayList<UnitModelBean>();

	private OnClickListener unitClickListener;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookunit_main);

		initViews();
		if (unitList != null && unitList.size() > 0) {// 判断是否有单元
			// initViews must run first because it fills unitList, book, type and
			// unitClickListener, which are all handed to the fragment below.
			buildUnitModels();

			// The session key is set to the book id only when the book has at least one unit.
			ElipApp.getInstance().setSessionKey(book.getBookId());

			// 加载单元列表
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			BookUnitFragment bookUnitFragment = new BookUnitFragment();
			bookUnitFragment.setUnitModels(unitModelList);
			bookUnitFragment.setBook(book);
			Bundle args = new Bundle();
			args.putInt("type", type);
			bookUnitFragment.setArguments(args);

			bookUnitFragment.setOnUnitClickListener(unitClickListener);// 添加单元点击事件监听

			transaction.add(R.id.rigth_area_lay, bookUnitFragment);
			// commitAllowingStateLoss does not throw if the activity state has already been saved,
			// but the added fragment may then be missing after a restore.
			transaction.commitAllowingStateLoss();
		} else {
			ToastUtils.showToast(BookUnitListActivity.this, getResources().getString(R.string.no_unit_remind));
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * Description: 初始化页面
	 */
	private void initViews() {

		extras = getIntent().getExtras();
		book = (BookBean) extras.getParcelable("Book");
		// The type arrives as a string and is trimmed before parsing, so " 2 " becomes 2.
		type = Integer.valueOf(extras.getString("type").toString().trim());

		unitList = book.getUnitList();

		// Computed once here and captured by the listener below, so every student launch carries
		// the ids of all units of the book; it is null when the book has no units.
		final int[] unitIds = getUnitIds();

		bookNameView = (TextView) findViewById(R.id.bookname);
		bookNameView.setTypeface(Typeface.createFromAsset(getAssets(), "fronts/Arial.ttf"));

		menuButton = (ImageButton) findViewById(R.id.menu_bt);
		menuLayout = (RelativeLayout) findViewById(R.id.lay_menu);

		bookNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		menuLayout.setOnClickListener(this);
		bookNameView.setText(book != null && !TextUtils.isEmpty(book.getBookName()) ? book.getBookName() : "");// 设置课文名称

		unitClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitBean unitBean = (UnitBean) v.getTag();

				// A unit with no sections cannot be opened in either target screen, so only a
				// toast is shown.
				if (unitBean == null || unitBean.getSectionList() == null || unitBean.getSectionList().size() < 1) {
					Toast.makeText(BookUnitListActivity.this, getString(R.string.section_list_is_null), Toast.LENGTH_SHORT).show();
				} else if ("2".equals(UserInfoManager.getInstance(BookUnitListActivity.this).getUserInfo().getUserType())) {
					// 教师：单元的小节与步骤，可向班级推送
					Intent intent = new Intent(BookUnitListActivity.this, BookUnitModelActivity.class);
					intent.putExtra("Book", book);
					intent.putExtra("Unit", unitBean);
					startActivity(intent);
				} else {
					Intent intent = new Intent(BookUnitListActivity.this, ClickReadActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("bookId", book.getBookId());
					bundle.putString("unitId", unitBean.getUnitId());
					bundle.putIntArray("unitIds", unitIds);
					// The type goes out as a string, in the same form this screen received it.
					bundle.putString("type", String.valueOf(type));

					intent.putExtras(bundle);
					BookUnitListActivity.this.startActivity(intent);
				}
			}
		};

		loadUserHead();
	}

	private int[] getUnitIds() {
		int[] unitIds = null;
		if (unitList != null && unitList.size() > 0) {
			unitIds = new int[unitList.size()];
			for (int i = 0; i < unitList.size(); i++) {
				// Each unit id must be a decimal integer string, otherwise Integer.valueOf throws
				// NumberFormatException.
				unitIds[i] = Integer.valueOf(unitList.get(i).getUnitId());
			}
		}
		return unitIds;
	}

	private void loadUserHead() {
		UserInfoBean userInfo = UserInfoManager.getInstance(this).getUserInfo();
		if (userInfo != null) {
			String headUrl = userInfo.getHeadUrl();
			ImageView userHeadIv = (ImageView) findViewById(R.id.user_head_iv);
			// A null or empty head URL falls back to the bundled default image.
			if (!TextUtils.isEmpty(headUrl)) {
				Netroid.displayImage(headUrl, userHeadIv);
			} else {
				userHeadIv.setImageResource(R.drawable.noheadphoto);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Description: 实例化UnitModelBean
	 */
	private void buildUnitModels() {
		UnitModelBean unitModel = null;
		// Example with 5 units: i=0 starts row A with u0, i=1 and i=2 fill A and add it, i=3
		// starts row B with u3, i=4 fills B's second slot, and because it is last, the third slot
		// is set to null and B is added, giving 2 rows.
		for (int i = 0; i < unitList.size(); i++) {
			// The index modulo 3 picks the slot: 0 starts a new row, 1 and 2 fill its second and
			// third places. A row is added when it is full or when the list ends.
			if (i % 3 == 0) {
				unitModel = new UnitModelBean();
				unitModel.setmUnitBean1(unitList.get(i));
				if (i == unitList.size() - 1) {
					unitModel.setmUnitBean2(null);
					unitModel.setmUnitBean3(null);
					unitModelList.add(unitModel);
				}
			} else if (i % 3 == 1) {
				unitModel.setmUnitBean2(unitList.get(i));
				if (i == unitList.size() - 1) {
					unitModel.setmUnitBean3(null);
					unitModelList.add(unitModel);
				}
			} else if (i % 3 == 2) {
				unitModel.setmUnitBean3(unitList.get(i));
				unitModelList.add(unitModel);
			}
		}
	}
}
