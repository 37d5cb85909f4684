/*
 * Shows a purchase-confirmation panel whose text comes from the goods, book and product objects
 * passed in the intent, then returns the user to MainActivity. onCreate reads the extras and user
 * info before it builds the views, because the coupon, name and validity texts all read them. Two
 * seconds after the panel appears, a permission request runs for the current user. On success the
 * permission list goes into the app object and is saved as JSON keyed by the Wi-Fi MAC address,
 * and MainActivity starts.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.OutlinePermission;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.data.request.PermissionOrderService;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipstudent.MainActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 获取权限等数据
 * 然后跳转到 MainActivity
 */
public class PaySuccessActivity extends Activity implements OnClickListener {
	/**
	 * goodsInfo, book and p are read once from the intent in initData and stay fixed for the
	 * activity's life.
	 */
	private GoodsInfoBean goodsInfo;
	private BookBean book;
	private Product p;
	private Context context;
	
	private Handler mHandler;
	private UserInfoBean mUserInfo;
	private PermissionOrderService mPermissionInfoRequest;
	
	private View payView;
	private ViewGroup contentView;
	
	private Button closeButton, couponsButton;
	private TextView lockRemindText, bookNameText, validTimeText, couponsText, couponsRemindText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent_bg);
		// initData must run first: initViews reads goodsInfo, book and p and would fail on nulls
		// otherwise.
		initData();
		initViews();
	}
	
	private void initData() {
		context = this;
		Intent i = getIntent();
		// The caller must put a Bundle under "bundle" holding "goodsInfoBean", "mBook" and
		// "product"; if the Bundle is missing, b is null and the next line throws.
		Bundle b = i.getBundleExtra("bundle");
		goodsInfo = b.getParcelable("goodsInfoBean");
		book = b.getParcelable("mBook");
		p = b.getParcelable("product");
		
        mPermissionInfoRequest = new PermissionOrderService();
        // The user id used by the delayed permission request comes from this object.
        mUserInfo = TMInfoClient.newInstance(this).getUserInfo();
	}
	
	private void initViews() {
		contentView = (ViewGroup) findViewById(R.id.main_cotent);
		payView = LayoutInflater.from(this).inflate(R.layout.activity_pay_success, null);
        
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // The panel takes two thirds of the screen width and four fifths of its height, using
        // integer math; a 1920x1080 display gives 1280x864.
        payView.setLayoutParams(new LinearLayout.LayoutParams(w*2/3, h*4/5));
        
		contentView.addView(payView);
		
		closeButton = (Button) payView.findViewById(R.id.close_btn);
		couponsButton = (Button) payView.findViewById(R.id.coupons_btn);
		lockRemindText = (TextView) payView.findViewById(R.id.lock_remind_tv);
		bookNameText = (TextView) payView.findViewById(R.id.bookname_tv);
		validTimeText = (TextView) payView.findViewById(R.id.valid_time_tv);
		couponsText = (TextView) payView.findViewById(R.id.coupons_tv);
		couponsRemindText = (TextView) payView.findViewById(R.id.coupons_remind_tv);
		
		// 是否有代金券
		if (goodsInfo.getCouIsPresent() == 1 && goodsInfo.getActionType() == 1) {// 0:不赠送代金券1：赠送代金券
			if (!TextUtils.isEmpty(p.getUsedCoupons())) {
				couponsButton.setVisibility(View.VISIBLE);
				couponsText.setVisibility(View.VISIBLE);
				couponsRemindText.setVisibility(View.VISIBLE);
				
				DecimalFormat fnum = new DecimalFormat("0.00");
				// The custom coupon text is parsed as an integer count of hundredths, so "1500"
				// shows as "15.00"; non-numeric text makes Integer.valueOf throw.
				String couponsValue = fnum.format(Integer.valueOf(p.getCustomCoupons())*0.01);
				couponsButton.setText(String.format(getString(R.string.coupon), couponsValue));
				couponsText.setText(String.format(getString(R.string.coupons_remind), couponsValue));
			}
		} else {
			couponsButton.setVisibility(View.INVISIBLE);
			couponsText.setVisibility(View.INVISIBLE);
			couponsRemindText.setVisibility(View.INVISIBLE);
		}
		bookNameText.setText(String.format(getString(R.string.pay_success_dialog_name_remind_buy) , book.getBookName()));
		if (!TextUtils.isEmpty(p.getAuthorizeLimits())) {
			// The limit is read as days and divided by 30 with integer division, so 365 shows 12
			// months and 29 shows 0.
			int months = Integer.valueOf(p.getAuthorizeLimits())/30;
			validTimeText.setText(String.format(getString(R.string.valid_time), "" + months));
		}
		closeButton.setOnClickListener(this);
		couponsButton.setOnClickListener(this);
		
        ToastUtils.showToast(this, "2s后，回到主页面，书本即可使用");
        
        mHandler = new Handler();
        // The request is delayed 2000 ms so the toast and panel stay visible first; the Handler is
        // bound to the main thread's looper.
        mHandler.postDelayed(new Runnable() {  

            @Override  
            public void run() {  
            	// 请求权限
            	mPermissionInfoRequest.requestPermissions(mUserInfo.getUserId(), ElipApp.getInstance().getToken(), new HttpRequest.OnResponseListener() {
            		@Override
            		public void responseSuccess(Object successInfo) {
            			// The listener gives an untyped Object, so it is cast to the permission
            			// response type here.
            			handleResponse((ResponseInfo<ArrayList<PermissionBean>>) successInfo);
            		}

            		@Override
            		public void responseError(Response errorInfo) {
            			
            		}
            		
            		private void handleResponse(ResponseInfo<ArrayList<PermissionBean>> response) {
            			// The app-wide permission list is replaced before it is saved, so code
            			// started from MainActivity sees the new list.
            			ElipApp.getInstance().setPermissions(response.getInfo());
            			// 持久化权限保存
            			OutlinePermission outlinePermission = new OutlinePermission(response.getInfo(), getMacAddress2());
            			Gson gson = new Gson();
            			String p = gson.toJson(outlinePermission);
            			FileUtils3.savePermission(getMacAddress2(), p, PaySuccessActivity.this);
            			// This activity is not finished here, so it stays on the back stack under
            			// MainActivity.
            			Intent intent = new Intent(context, MainActivity.class);
            			startActivity(intent);
            		}
            	});
            }  
        }, 2000);  
	}
	
	/**
	 * Returns the MAC string from the current Wi-Fi connection info.
	 */
	private String getMacAddress2() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		WifiInfo info = wifi.getConnectionInfo();  
		return info.getMacAddress();  
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled; a click on the coupon button reaches the default
		// branch and does nothing.
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
