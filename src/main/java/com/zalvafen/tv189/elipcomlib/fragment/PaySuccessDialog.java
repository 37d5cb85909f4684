/*
 * Shows a post-purchase dialog filled from the book, goods info and product fields: the book name,
 * the validity in months and, when the goods carry coupons, the coupon amount. onCreateView reads
 * all three fields, so they must be set before the dialog's view is created. Only the close button
 * acts, by dismissing the dialog.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.pearson.R;

@SuppressLint("ValidFragment")
public class PaySuccessDialog extends DialogFragment implements
	View.OnClickListener {
    private BookBean book;
    private GoodsInfoBean goodsInfo;
    private Button closeButton;
    private Button couponsButton;
    private TextView lockRemindText;
    private TextView bookNameText;
    private TextView validTimeText;
    private TextView couponsText;
    private TextView couponsRemindText;
    private Product product;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setStyle(R.style.dialog, R.style.dialog);
	// setCancelable(true) lets the back key dismiss the dialog.
	setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.pay_success_dialog_layout, null, false);
	closeButton = (Button) v.findViewById(R.id.close_btn);
	couponsButton = (Button) v.findViewById(R.id.coupons_btn);
	lockRemindText = (TextView) v.findViewById(R.id.lock_remind_tv);
	bookNameText = (TextView) v.findViewById(R.id.bookname_tv);
	validTimeText = (TextView) v.findViewById(R.id.valid_time_tv);
	couponsText = (TextView) v.findViewById(R.id.coupons_tv);
	couponsRemindText = (TextView) v.findViewById(R.id.coupons_remind_tv);
	
	// A getCouIsPresent() value of 1 keeps the coupon views; any other value hides all three.
	if(goodsInfo.getCouIsPresent() == 1){
		// Coupon texts are filled only when getUsedCoupons is non-empty, but the amount comes from
		// getCustomCoupons. The amount is in hundredths: "500" becomes 5.0 in both texts.
		if(!TextUtils.isEmpty(product.getUsedCoupons())){
			int customCoupons = Integer.valueOf(product.getCustomCoupons());
			couponsButton.setText(String.format(getString(R.string.coupon), (float)customCoupons * 0.01f));
			couponsText.setText(String.format(getString(R.string.coupons_remind), (float)customCoupons * 0.01f));
		}
	}else{
		couponsButton.setVisibility(View.INVISIBLE);
		couponsText.setVisibility(View.INVISIBLE);
		couponsRemindText.setVisibility(View.INVISIBLE);
	}
	
	bookNameText.setText(String.format(getString(R.string.pay_success_dialog_name_remind_buy), book.getBookName()));
	
	if(!TextUtils.isEmpty(product.getAuthorizeLimits())){
		// Months are authorize days divided by UNIT_DAYS with integer division, so 365 gives 12.
		// Present days are not added here.
		int validTime = (int)((Integer.valueOf(product.getAuthorizeLimits())) / (UNIT_DAYS));
		validTimeText.setText(String.format(getString(R.string.valid_time), validTime));
	}
	
	closeButton.setOnClickListener(this);
	couponsButton.setOnClickListener(this);
	return v;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// coupons_btn shares this listener but falls through to default, so tapping it does nothing.
	case R.id.close_btn:
	    dismiss();
	    break;

	default:
	    break;
	}
    }
    
    /**
     * Days counted as one month in the validity text.
     */
    private static final int UNIT_DAYS = 30;

}
