/*
 * Shows the same card and pay activation dialog for a resource, but finds its goods item over the
 * network instead of reading it from the intent. onCreate takes a resource id from the intent;
 * loadGoodsInfo asks for the goods list and keeps its first entry, and loadProducts then fetches
 * that item's products and splits them between the card and pay panels. On a fresh start
 * addFragments adds the two fragments; after recreation the fragments that the fragment manager
 * restored are looked up by tag instead. The radio listener is attached only at that point, and
 * any failed or empty load shows a toast and finishes the activity.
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

import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.GoodsListBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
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
import java.util.List;

/**
 * 激活码/支付
 */

public class DialogClickReadCardActivationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private CardActivationFragment cardFragment;
    private PayActivationFragment payFragment;
    private FragmentTransaction transaction;
    private Product payProduct, cardProduct;
    private GoodsService goodsService;
    private LoadingDialog loadingDialog;
    private RadioButton cardButton;
    private RadioButton payButton;
    private List<GoodsInfo.GoodsInfoData> goodsInfoList = null;
    /**
     * Public key under which callers put the resource id into the starting intent.
     */
    public static String resourceIdKey = "resourceId";
    private FragmentManager fragmentManager;
    private GoodsInfo.GoodsInfoData goodsInfo;
    private String  resourceId ,goodsId;
    /**
     * True when the activity is recreated from saved state; decides whether loadProducts adds new
     * fragments or reuses restored ones.
     */
    boolean restored;
    private static final String TAG=DialogClickReadCardActivationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is non-null only on recreation, when super.onCreate puts back the
        // previously added fragments under their tags.
        if(savedInstanceState!=null){
            restored=true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_card_activation);
        // Read under resourceIdKey; this value drives the goods-list request.
        resourceId=  getIntent().getStringExtra(resourceIdKey);

        fragmentManager= getSupportFragmentManager();
       // No listener is set here; it is attached once the fragment fields are filled, so a tab
       // change is not handled before then.
       radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        cardButton = (RadioButton) findViewById(R.id.card_activation);
        payButton = (RadioButton) findViewById(R.id.pay_activation);
        // Unlike the other activation dialog, both tabs are visible and clickable from the start.
        cardButton.setVisibility(View.VISIBLE);
        cardButton.setClickable(true);
        payButton.setVisibility(View.VISIBLE);
        Typeface typeface = ElipApp.getInstance().getTypeface();
        cardButton.setTypeface(typeface);
        payButton.setTypeface(typeface);
        // Even on recreation the goods list and products are requested again; only fragment
        // creation is skipped.
        loadGoodsInfo();

    }

    private void loadGoodsInfo() {
        // The dialog stays up across both chained requests and is dismissed by whichever callback
        // ends the chain.
        showLoading(getString(R.string.loading_goods_info_please_wait), this);
        if (goodsService == null) {
            goodsService = new GoodsService();
        }
        // The product request happens only from this success callback, so products always belong
        // to the first goods entry returned.
        goodsService.loadGoodsList(resourceId, new ResponseCallback<GoodsListBean>() {

            @Override
            public void onError(Response response) {
                if (response.getMsg() != null) {
                    showToast(response.getMsg());
                } else {
                    showToast(getResources().getString(R.string.noGoodsInfo));
                }
                dismissLoading();
                finish();
            }

            @Override
            public void onSuccess(GoodsListBean result) {
                if (result != null && result.getInfo().size() > 0) {
                    // All entries are kept, but only the first one feeds the goods data and the
                    // goods id for the product request.
                    goodsInfoList = result.getInfo();
                    goodsInfo=goodsInfoList.get(0);
                    goodsId= result.getInfo().get(0).getGoodsId();
                    loadProducts(goodsId);
                } else {
                    showToast(getResources().getString(R.string.noGoodsInfo));
                    dismissLoading();
                    finish();
                }
            }
        });
    }
    private void loadProducts(String goodsID) {
        if (goodsService == null) {
            goodsService = new GoodsService();
        }
        goodsService.loadProducts(goodsID, new ResponseCallback<ResponseInfo<ArrayList<Product>>>() {

            @Override
            public void onError(Response response) {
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
                // The reply may arrive after the activity is gone; returning here avoids using the
                // fragment manager of a destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                if (result != null && result.getInfo().size() > 0) {
                    // Products are matched by spec id; when several share an id, the last one in
                    // the list wins.
                    for (Product product : result.getInfo()) {
                        if (product.getSpecId().equals("1")) {
                            payProduct = product;
                            // Integer arithmetic, stored as text: price "120" with rebate "50"
                            // gives 6000 / 100 = 60, and any remainder of the division is dropped.
                            payProduct.setRealPrice(Integer.valueOf(product.getPrice()) * Integer.valueOf(product.getRebate()) / 100 + "");
                        }
                        if (product.getSpecId().equals("3")) {
                            cardProduct = product;
                        }
                    }

                    // On a fresh start the fragments are created; after recreation the restored
                    // instances are found by the same class-name tags addFragments uses, and they
                    // keep their saved arguments instead of ones built from this reply.
                    if(!restored) {
                        addFragments();
                    } else {
                        cardFragment = (CardActivationFragment) fragmentManager.findFragmentByTag(CardActivationFragment.class.getSimpleName());
                        payFragment = (PayActivationFragment) fragmentManager.findFragmentByTag(PayActivationFragment.class.getSimpleName());
                        // The listener is attached only now, after the fragment fields are set.
                        radioGroup.setOnCheckedChangeListener(DialogClickReadCardActivationActivity.this);
                    }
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
        // Both bundles carry the goods data and the isClickRead flag; the card product goes only
        // to the card panel and the pay product only to the pay panel.
        Bundle bundleCard = new Bundle();
        bundleCard.putParcelable("cardProduct", cardProduct);
        bundleCard.putParcelable("goodsInfoData", goodsInfo);
        bundleCard.putString("isClickRead", "1");// 1 表示点读卡
        Bundle bundle = new Bundle();
        bundle.putParcelable("payProduct", payProduct);
        bundle.putParcelable("goodsInfoData", goodsInfo);
        bundle.putString("isClickRead", "1");// 1 表示点读卡
        cardFragment = new CardActivationFragment();
        cardFragment.setArguments(bundleCard);
        payFragment = new PayActivationFragment();
        payFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        // Tags are the classes' simple names, so the restored branch and onCheckedChanged can find
        // these instances again.
        transaction.add(R.id.Dialog_content, cardFragment, cardFragment.getClass().getSimpleName());
        transaction.add(R.id.Dialog_content, payFragment, payFragment.getClass().getSimpleName());
        // Allowing state loss lets the add go through if the reply arrives after state has been
        // saved.
        transaction.commitAllowingStateLoss();
        // Attaching the listener after the commit means no tab change is handled before both
        // fragments are added.
        radioGroup.setOnCheckedChangeListener(this);
    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        transaction = fragmentManager.beginTransaction();
        switch (checkedId) {
            case R.id.card_activation:
                // The field can be null after recreation, so the fragment is fetched by tag before
                // it is hidden.
                if(payFragment ==null){
                    payFragment =(PayActivationFragment)fragmentManager.findFragmentByTag(PayActivationFragment.class.getSimpleName());
                }
                transaction.hide(payFragment);
                if (cardFragment != null) {
                    transaction.show(cardFragment);
                }
                break;
            case R.id.pay_activation:
                if(cardFragment ==null){
                    cardFragment =(CardActivationFragment)fragmentManager.findFragmentByTag(CardActivationFragment.class.getSimpleName());
                }
                transaction.hide(cardFragment);
                if (payFragment != null) {
                    transaction.show(payFragment);
                }
                break;
        }
        // Tab switches go on the back stack, so Back undoes them before it leaves the activity.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog is not left on the window of a finishing activity.
        dismissLoading();
        super.onDestroy();
    }
    private void showToast(String message) {
        // The application instance is the context, so the toast still shows when finish() follows
        // right after.
        ToastUtils.showToastWithBackground(ElipApp.getInstance(), message, Toast.LENGTH_SHORT, R.drawable.alert1_bg);
    }

    private void showLoading(String message, Context context) {
        // Created once and reused until dismissLoading clears the field.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(context, "", "");
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Guarded so a repeated call, or a call with nothing showing, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
