/*
 * Hosts a dialog-style screen where the user activates goods either with a code or by paying.
 * onCreate reads the GoodsInfoData extra and closes the screen if it is missing or has an empty
 * goods id. Otherwise it asks GoodsService for the goods' products, and the success callback keeps
 * the spec "1" product for paying and the spec "3" product for the card. It then stacks three
 * fragments in one container, and the radio group and showCardPage later switch which fragment is
 * visible. One shared loading dialog is opened before the request and dismissed on every outcome
 * and in onDestroy.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.util.TextUtils;

import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.fragment.BookActivationFragment;
import com.zalvafen.tv189.elipcomlib.fragment.CardActivationFragment;
import com.zalvafen.tv189.elipcomlib.fragment.PayActivationFragment;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.goods.GoodsService;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

/**
 * 激活码/支付
 */

public class DialogCardActivationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private CardActivationFragment cardFragment;
    private PayActivationFragment payFragment;
    private BookActivationFragment bookFragment;
    private FragmentTransaction transaction;
    private Product payProduct, cardProduct;
    private GoodsService goodsService;
    private LoadingDialog loadingDialog;
    private RadioButton cardButton;
    private RadioButton payButton;
    private GoodsInfo.GoodsInfoData goodsInfo;
    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_card_activation);
        fragmentManager = getSupportFragmentManager();
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        cardButton = (RadioButton) findViewById(R.id.card_activation);
        payButton = (RadioButton) findViewById(R.id.pay_activation);
        Typeface typeface = ElipApp.getInstance().getTypeface();
        cardButton.setTypeface(typeface);
        payButton.setTypeface(typeface);

        loadGoodsInfo();
        // loadGoodsInfo may already have called finish(); this check keeps loadProducts from
        // reading a null goodsInfo.
        if (!isFinishing()) {
            loadProducts();
        }
    }

    private void loadGoodsInfo() {
        goodsInfo = getIntent().getParcelableExtra("GoodsInfoData");
        if (goodsInfo == null || TextUtils.isEmpty(goodsInfo.getGoodsId())) {
            ToastUtils.showToast(this, getString(R.string.get_goods_info_failed));
            finish();
        }

    }

    /**
     * Since fragments are never restored from a bundle, a recreated activity starts again from
     * onCreate and reloads the products.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no instance state is saved
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void loadProducts() {
        showLoading(getString(R.string.loading_goods_info_please_wait), this);
        if (goodsService == null) {
            goodsService = new GoodsService();
        }
        goodsService.loadProducts(goodsInfo.getGoodsId(), new ResponseCallback<ResponseInfo<ArrayList<Product>>>() {

            @Override
            public void onError(Response response) {
                // Prefers the server's message and falls back to the generic no-goods text; either
                // way the screen then closes.
                if (response.getMsg() != null) {
                    showToast(response.getMsg());
                } else {
                    showToast(getResources().getString(R.string.noGoodsInfo));
                }
                dismissLoading();
                finish();
            }

            @Override
            public void onSuccess(ResponseInfo<ArrayList<Product>> result) {
                // The request can finish after the activity is gone, so the callback stops before
                // touching fragments or dialogs.
                if (isDestroyed()) {
                    return;
                }
                // Only a non-empty product list builds the fragments; an empty or null result
                // closes the screen like an error.
                if (result != null && result.getInfo().size() > 0) {
                    for (Product product : result.getInfo()) {
                        // When several products share a spec id, the last one in the list wins; a
                        // spec that never appears leaves its field null.
                        if (product.getSpecId().equals("1")) {
                            payProduct = product;
                            // Real price is price times rebate percent with integer division, e.g.
                            // price 999 and rebate 85 give 84915 / 100 = 849, stored as a string.
                            payProduct.setRealPrice(Integer.valueOf(product.getPrice()) * Integer.valueOf(product.getRebate()) / 100 + "");
                        }
                        if (product.getSpecId().equals("3")) {
                            cardProduct = product;
                        }
                    }

                    addFragments();
                    dismissLoading();
                } else {
                    showToast(getResources().getString(R.string.noGoodsInfo));
                    dismissLoading();
                    finish();
                }
            }
        });
    }

    /**
     * 创建可换及支付Fragment
     */
    private void addFragments() {
        // The book and card fragments receive the same card product and goods info, while the pay
        // fragment receives the pay product.
        Bundle bundleBook = new Bundle();
        bundleBook.putParcelable("cardProduct", cardProduct);
        bundleBook.putParcelable("goodsInfoData", goodsInfo);

        Bundle bundleCard = new Bundle();
        bundleCard.putParcelable("cardProduct", cardProduct);
        bundleCard.putParcelable("goodsInfoData", goodsInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("payProduct", payProduct);
        bundle.putParcelable("goodsInfoData", goodsInfo);

        bookFragment = new BookActivationFragment();
        bookFragment.setArguments(bundleBook);

        cardFragment = new CardActivationFragment();

        cardFragment.setArguments(bundleCard);
        payFragment = new PayActivationFragment();

        payFragment.setArguments(bundle);
        // All three fragments go into the same container in a single transaction and none is
        // hidden, so their views overlap until a radio selection hides the others.
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.Dialog_content, bookFragment, bookFragment.getClass().getSimpleName());
        transaction.add(R.id.Dialog_content, cardFragment, cardFragment.getClass().getSimpleName());
        transaction.add(R.id.Dialog_content, payFragment, payFragment.getClass().getSimpleName());
        transaction.commit();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab change hides the other two fragments and shows the chosen one.
        transaction = fragmentManager.beginTransaction();
        switch (checkedId) {

            case R.id.card_activation:
                transaction.hide(bookFragment);
                transaction.hide(payFragment);
                if (cardFragment != null) {

                    transaction.show(cardFragment);
                }

                break;
            case R.id.pay_activation:

                transaction.hide(bookFragment);
                transaction.hide(cardFragment);
                if (payFragment != null) {

                    transaction.show(payFragment);
                }

                break;
        }
        // Putting every switch on the back stack means Back first undoes the last tab change
        // before it leaves the activity.
        transaction.addToBackStack(null);
        // Allowing state loss lets the switch commit even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 移除Book界面并显示激活码界面
     */
    public void showCardPage() {
        // The book fragment is removed rather than hidden, and unlike tab switches this
        // transaction is not put on the back stack.
        transaction = fragmentManager.beginTransaction();
        transaction.remove(bookFragment);
        transaction.hide(payFragment);
        if (cardFragment != null) {
            transaction.show(cardFragment);
            // Makes both radio buttons visible and the card button clickable, so the user can
            // switch tabs after the book page is gone.
            cardButton.setVisibility(View.VISIBLE);
            cardButton.setClickable(true);
            payButton.setVisibility(View.VISIBLE);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing when the activity is destroyed, for example if the
        // screen closes while products are loading.
        dismissLoading();
        super.onDestroy();
    }

    private void showToast(String message) {
        // Uses the application context so the toast can still appear after this activity has
        // called finish().
        ToastUtils.showToastWithBackground(ElipApp.getInstance(), message, Toast.LENGTH_SHORT, R.drawable.alert1_bg);
    }

    private void showLoading(String message, Context context) {
        // An existing dialog is reused; a new one is built only after dismissLoading has cleared
        // the field.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(context, "", "");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the reference makes the next showLoading build a fresh dialog for the
            // current context.
            loadingDialog = null;
        }
    }

}
